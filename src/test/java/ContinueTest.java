/*
 * Finishes the first level, restarts, and walks from the second splash to the continue prompt. It
 * checks that continuing opens the level screen with slot 42 at 1; slot 48 reads 1 once the level
 * is finished.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ContinueTest {

    @Test
    public void aFinishedLevelIsTheResumePointAlsoAfterARestart() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        Phone.toFlight();
        Phone.takeOff();
        Phone.finishLevel();
        assertEquals(1, GameData.globals[48]);
        // The restart skips the language list and starts at the second splash, as FirstRunTest
        // shows.
        Phone.restart();
        Phone.waitFor("the second splash", () -> Phone.screenSlots("vars")[0] == 7);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("the sound prompt", () -> Phone.screenSlots("vars")[7] == 37);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("the title", () -> Phone.screenSlots("vars")[0] == 10);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("the main menu", () -> Phone.screenSlots("vars")[7] == 30);
        // The first main-menu row opens prompt 53 because a level has been finished. FIRE there
        // takes its first answer.
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("continue or new game", () -> Phone.screenSlots("vars")[7] == 53);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("the level screen", () -> Phone.engine.screen instanceof GameController);
        assertEquals(1, GameData.globals[42]);
    }
}
