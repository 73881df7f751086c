/*
 * Flies the first level with sound on. It climbs to the limit, loops and crashes, each step seen
 * through state slots and the clip in global slot 29. It then dials 09904 and waits for the level
 * end and the results screen.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class FlightTest {

    @Test
    public void climbLoopCrashAndReachTheEnd() throws Exception {
        Phone.start();
        Phone.toMainMenu(true);
        Phone.toFlight();
        int[] state = Phone.screenSlots("state");
        // Key 5 is pressed by raw code, while FIRE is looked up through getKeyCode so that it
        // matches the emulated device's mapping.
        int five = Canvas.KEY_NUM5, fire = Phone.engine.getKeyCode(Canvas.FIRE);
        Phone.engine.keyPressed(five);
        // The climb stops at 60 << 8, which is 15360.
        Phone.waitFor("the steepest climb", () -> state[23] == 60 << 8);
        Phone.engine.keyReleased(five);
        Phone.engine.keyPressed(fire);
        // FIRE is held for about 100 ms and then pressed once more, and a loop follows with clip
        // 17 playing.
        Thread.sleep(100);
        Phone.press(fire);
        Phone.waitFor("a loop", () -> state[96] == 1 && GameData.globals[29] == 17);
        Phone.waitFor("a crash on the ground", () -> state[94] > 0 && GameData.globals[29] == 8);
        Phone.dial("09904");
        Phone.waitFor("the level's end", () -> state[109] >= 0);
        Phone.waitFor("the results", () -> state[0] == 19);
    }
}
