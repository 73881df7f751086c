/*
 * Walks the options screen from the main menu and checks the global slots each key sets. It then
 * uses the star and hash hot keys and restarts the MIDlet, expecting the hot-key values and the
 * French texts to come back from the record store.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class OptionsTest {

    @Test
    public void optionsAndHotKeysChangeTheSettingsAndKeepThem() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        // Options follows Play and, when it is shown, the comics row.
        Phone.choose(1 + Phone.comicsRow());
        Phone.waitFor("the options", () -> Phone.screenSlots("vars")[7] == 31);

        Phone.pressAction(Canvas.RIGHT);
        assertEquals(1, GameData.globals[17]);
        assertEquals(23, GameData.globals[29]);
        Phone.pressAction(Canvas.DOWN);
        Phone.pressAction(Canvas.FIRE);
        assertEquals(0, GameData.globals[19]);
        Phone.pressAction(Canvas.DOWN);
        Phone.pressAction(Canvas.RIGHT);
        assertEquals(2, GameData.globals[53]);

        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the main menu", () -> Phone.screenSlots("vars")[7] == 30);
        assertFrench();

        // Star undoes the 17 and 29 that Right set, and hash undoes the 0 that Fire left in 19.
        Phone.press(Canvas.KEY_STAR);
        assertEquals(0, GameData.globals[17]);
        assertEquals(-1, GameData.globals[29]);
        Phone.press(Canvas.KEY_POUND);
        assertEquals(1, GameData.globals[19]);

        // restart() replaces GameData.globals and drops the texts, so every value asserted after
        // it was read back from storage.
        Phone.restart();
        Phone.waitFor("the second splash", () -> Phone.screenSlots("vars")[0] == 7);
        assertEquals(0, GameData.globals[17]);
        assertEquals(17, GameData.globals[20]);
        assertEquals(1, GameData.globals[19]);
        assertEquals(2, GameData.globals[53]);
        assertFrench();
    }

    /** A text from each of the three French files: other texts, texts and help. */
    private static void assertFrench() {
        assertEquals("Jouer", Resources.strings[2]);
        assertEquals("Biplan", Resources.text[29]);
        assertEquals("Pilotez", Resources.helpText[0][0].split(" ")[0]);
    }
}
