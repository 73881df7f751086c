/*
 * Checks that the star key stops the title music, whose slot stays -1 after a pause, and that a
 * second star starts track 23 again.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SoundTest {

    @Test
    public void theTitleMusicPlaysOnlyWhileSoundIsOn() throws Exception {
        Phone.start();
        Phone.toMainMenu(true);
        Phone.waitFor("the title music", () -> GameData.globals[29] == 23);

        Phone.press(Canvas.KEY_STAR);
        assertEquals(-1, GameData.globals[29]);
        Thread.sleep(300);
        assertEquals(-1, GameData.globals[29]);

        Phone.press(Canvas.KEY_STAR);
        assertEquals(23, GameData.globals[29]);
    }
}
