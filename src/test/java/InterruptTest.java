/*
 * Switches the sound to music in the options and enters a level, then waits for clip 15. It checks
 * that the status popup opened by the right soft key, and a pauseApp call, both show screen 40 and
 * stop the clip. Only the right soft key resumes play and music.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class InterruptTest {

    @Test
    public void statusPopupAndPauseStopPlayUntilClosed() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        Phone.choose(1 + Phone.comicsRow());
        Phone.waitFor("the options", () -> Phone.screenSlots("vars")[7] == 31);
        Phone.pressAction(Canvas.LEFT);   // sound off -> music: the level's clip 15 plays in flight
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the main menu", () -> Phone.screenSlots("vars")[7] == 30);
        // Presses UP once for each row that choose went down, returning to the first row.
        for (int i = 0; i < 1 + Phone.comicsRow(); i++)
            Phone.pressAction(Canvas.UP);
        Phone.toFlight();
        int[] state = Phone.screenSlots("state");
        Phone.waitFor("the level music", () -> GameData.globals[29] == 15);
        Phone.press(Phone.RIGHT_SOFT);
        // Checked without waiting: the popup and the stopped clip take effect within the same key
        // press.
        assertEquals(40, state[7]);
        assertEquals(-1, GameData.globals[29]);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the music again", () -> state[7] == -1 && GameData.globals[29] == 15);
        Phone.midlet.pauseApp();
        assertEquals(40, state[7]);
        assertEquals(-1, GameData.globals[29]);
        // startApp alone keeps popup 40 open, so the right soft key is still needed to resume.
        Phone.midlet.startApp();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("play and music after the pause", () -> state[7] == -1 && GameData.globals[29] == 15);
    }
}
