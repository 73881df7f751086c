import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LevelStartTest {

    @Test
    public void playAndFireOnPlaneOneStartsItsFirstLevel() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("the plane select", () -> Phone.screenSlots("vars")[0] == 18);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("the level screen", () -> Phone.engine.screen instanceof GameController);
        assertEquals(0, GameData.globals[42]);
        // Plane 1's levels start with the tutorial script.
        Phone.waitFor("the tutorial", () -> Phone.screenSlots("state")[0] == 14);
    }
}
