import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class UnlockTest {

    @Test
    public void aPlaneDoneOverItsThresholdOpensTheNextWithANotice() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        Phone.toFlight();
        for (int level = 0; level < 3; level++) {
            if (level > 0) {
                Phone.pressAction(Canvas.FIRE);
                Phone.skipToFlight();
            }
            Phone.dial("09903");
            Phone.takeOff();
            Phone.finishLevel();
        }
        assertEquals(1, GameData.globals[119]);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("the end-of-plane script", () -> Phone.screenSlots("state")[0] == 13);
        assertEquals(1, GameData.globals[46]);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("the plane select with the notice", () -> Phone.screenSlots("vars")[7] == 55);
        assertEquals(1, GameData.globals[43]);
        Phone.pressAction(Canvas.FIRE);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("plane 2's first level", () -> Phone.engine.screen instanceof GameController);
        assertEquals(3, GameData.globals[42]);
    }
}
