/*
 * Starts the first plane with sound on and steps through its first tutorial and then the intro. It
 * checks the slots that Fire and the intro's music set, until the level state is reached.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ScriptTest {

    @Test
    public void tutorialsEndByKeyAndTheIntroByItselfThenTheLevelIsSetUp() throws Exception {
        Phone.start();
        Phone.toMainMenu(true);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("the plane select", () -> Phone.screenSlots("vars")[0] == 18);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("the first tutorial", () -> Phone.screenSlots("state")[0] == 14);
        int[] state = Phone.screenSlots("state");
        Phone.waitFor("its text and its second step", () -> state[130] == 2);
        Phone.pressAction(Canvas.FIRE);
        assertEquals(1, GameData.globals[45]);
        Phone.pressAction(Canvas.FIRE);
        // The music slot reads 21 only because toMainMenu(true) answered the sound prompt with
        // yes.
        Phone.waitFor("the intro with its music", () -> state[0] == 12 && GameData.globals[29] == 21);
        Phone.waitFor("the end of the intro", () -> state[0] == 15);
        assertTrue(state[7] == 44);
    }
}
