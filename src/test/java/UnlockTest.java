/*
 * Plays plane 1's three levels with cheats and lands the third. It checks that finishing over the
 * threshold opens plane 2, shows the end script and a notice, and lets plane 2's first level
 * start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class UnlockTest {

    @Test
    public void aPlaneEndsByLandingAndDoneOverItsThresholdOpensTheNextWithANotice() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        Phone.toFlight();
        // Each pass dials 09903 before take-off; from the second level on, Fire first leaves the
        // result menu and skipToFlight clears the script.
        for (int level = 0; level < 2; level++) {
            if (level > 0) {
                Phone.pressAction(Canvas.FIRE);
                Phone.skipToFlight();
            }
            Phone.dial("09903");
            Phone.takeOff();
            Phone.finishLevel();
        }
        Phone.pressAction(Canvas.FIRE);
        Phone.skipToFlight();
        int[] state = Phone.screenSlots("state");
        Sprite plane = ((Sprite[]) Phone.screenField("sprites"))[state[245]];
        // The bounds check that a landing point is set and lies more than 160 before state[8].
        assertTrue(state[51] > 0 && state[51] < state[8] - 160);   // the third level's landing x
        Phone.dial("09903");
        Phone.dial("09904");
        Phone.waitFor("the glide", () -> plane.data[7] == 14);
        // The glide and the roll each get 15 seconds, longer than the default wait.
        Phone.waitFor("the touch-down and the roll", 15, () -> plane.data[7] == 13);
        Phone.waitFor("the stop and the result menu", 15, () -> state[7] == 45);
        assertTrue(state[22] <= 0);
        assertEquals(0, GameData.globals[48]);                   // no resume point: the plane is done
        assertEquals(GameData.globals[44], GameData.globals[78]); // its best, over its three levels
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
        // Plane 2's first level is 3, at three levels per plane.
        assertEquals(3, GameData.globals[42]);
    }
}
