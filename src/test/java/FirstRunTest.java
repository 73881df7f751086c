/*
 * Runs a first start: it picks the second language, answers the sound prompt and reaches the main
 * menu. A restart then shows that the language choice persisted and that no prompt comes up again.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class FirstRunTest {

    @Test
    public void theFirstRunAsksLanguageAndSoundThenShowsTheMainMenu() throws Exception {
        Phone.start();
        Phone.waitFor("the language list", () -> Phone.screenSlots("vars")[7] == 59);
        // DOWN then FIRE picks the second entry, which stores 2 in slot 53.
        Phone.pressAction(Canvas.DOWN);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("the second splash", () -> Phone.screenSlots("vars")[0] == 7);
        assertEquals(2, GameData.globals[53]);
        Phone.waitFor("the sound prompt", () -> Phone.screenSlots("vars")[7] == 37);
        // UP then FIRE answers the sound prompt and leaves slot 17 at 1.
        Phone.pressAction(Canvas.UP);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("the title", () -> Phone.screenSlots("vars")[0] == 10);
        assertEquals(1, GameData.globals[17]);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("the main menu", () -> Phone.screenSlots("vars")[7] == 30);

        // The next start keeps the language and goes straight to the second splash.
        Phone.restart();
        Phone.waitFor("the second splash", () -> Phone.screenSlots("vars")[0] == 7);
        assertEquals(2, GameData.globals[53]);
        // Slot 7 at -1 means no prompt is showing, the same value the shop tests wait for when a
        // notice closes.
        assertEquals(-1, Phone.screenSlots("vars")[7]);
    }
}
