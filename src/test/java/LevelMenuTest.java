/*
 * Walks the in-level menu opened by the left soft key. It visits options, help and about, restarts
 * the level on a new screen object, resumes, and quits to the title. Each step is checked through
 * state slot 7.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LevelMenuTest {

    /**
     * Moves down the given number of rows, fires, and checks slot 7 at once, with no waiting.
     */
    static void select(int down, int screen) throws Exception {
        for (int i = 0; i < down; i++)
            Phone.pressAction(Canvas.DOWN);
        Phone.pressAction(Canvas.FIRE);
        assertEquals(screen, Phone.screenSlots("state")[7]);
    }

    @Test
    public void optionsHelpRestartResumeAndQuit() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        Phone.toFlight();
        Object level = Phone.engine.screen;
        Phone.press(Phone.LEFT_SOFT);
        select(2, 31);
        // Firing the second options row keeps the options open and sets slot 19 to 0.
        select(1, 31);
        assertEquals(0, GameData.globals[19]);
        Phone.press(Phone.RIGHT_SOFT);
        select(1, 33);
        select(0, 34);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.pressAction(Canvas.UP);
        Phone.pressAction(Canvas.UP);
        // After two backs and two UPs, the first row opens prompt 54, and UP then FIRE restarts
        // the level.
        select(0, 54);
        Phone.pressAction(Canvas.UP);
        Phone.pressAction(Canvas.FIRE);
        // A restart builds a new screen, so the check compares object identity and waits for
        // prompt 44.
        Phone.waitFor("the restarted level", () -> Phone.engine.screen != level && Phone.screenSlots("state")[7] == 44);
        Phone.pressAction(Canvas.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        // The first row of the level menu closes it, and slot 7 goes back to -1.
        select(0, -1);
        Phone.press(Phone.LEFT_SOFT);
        // UP from the first row reaches the row whose prompt is 36, and confirming it shows the
        // title.
        Phone.pressAction(Canvas.UP);
        select(0, 36);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("the title", () -> Phone.screenSlots("vars")[0] == 10);
    }
}
