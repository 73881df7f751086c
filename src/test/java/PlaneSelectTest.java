/*
 * Tries a locked plane, then opens all planes with the 09901 cheat and starts one, checking the
 * global slots along the way.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlaneSelectTest {

    @Test
    public void aLockedPlaneOnlySoundsAnOpenOneStartsItsFirstLevel() throws Exception {
        Phone.start();
        Phone.toMainMenu(true);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("the plane select", () -> Phone.screenSlots("vars")[0] == 18);
        Phone.pressAction(Canvas.DOWN);
        Phone.pressAction(Canvas.FIRE);
        assertEquals(1, GameData.globals[43]);
        assertEquals(8, GameData.globals[29]);
        assertEquals(1, Phone.screenSlots("vars")[1]);
        Phone.dial("09901");
        // The cursor stays on row 1 through the cheat, so one more Down reaches row 2, the third
        // plane.
        Phone.pressAction(Canvas.DOWN);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("plane 3's first level", () -> Phone.engine.screen instanceof GameController);
        // The level number is 3 times the plane index plus the level entry, so plane 3's first
        // level is 6.
        assertEquals(6, GameData.globals[42]);
        Phone.waitFor("its intro", () -> Phone.screenSlots("state")[0] == 12);
    }
}
