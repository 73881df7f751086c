/*
 * Finishes the first level with the cheat and checks that the coins earned equal the score table
 * total plus the bonus table total. It also checks that the level's best equals the items counted,
 * and that coins, best and percent survive a restart.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ResultTest {

    @Test
    public void resultsBecomeCoinsBestsAndStatusAreSavedAndTabled() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        Phone.toFlight();
        Phone.takeOff();
        Phone.finishLevel();
        int[] state = Phone.screenSlots("state");
        String[][] rows = (String[][]) Phone.screenField("tableRows");
        // Read as soon as the result menu shows; the sum checked below shows the coins had already
        // been added by then.
        int coins = GameData.globals[41], best = GameData.globals[54], percent = GameData.globals[133];
        assertEquals(state[49], best);
        Phone.pressAction(Canvas.DOWN);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("the score table", () -> state[0] == 23 && state[1] == 1);
        // The total is the last row, index state[99] - 1, in its third column.
        int score = Integer.parseInt(rows[state[99] - 1][2]);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.pressAction(Canvas.DOWN);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("the bonus table", () -> state[0] == 24 && state[1] == 1);
        assertEquals(coins, score + Integer.parseInt(rows[state[99] - 1][1]));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.pressAction(Canvas.UP);
        Phone.pressAction(Canvas.UP);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("the next level", () -> GameData.globals[42] == 1 && Phone.engine.screen instanceof GameController);
        Phone.restart();
        Phone.waitFor("the second splash", () -> Phone.screenSlots("vars")[0] == 7);
        assertEquals(coins, GameData.globals[41]);
        assertEquals(best, GameData.globals[54]);
        assertEquals(percent, GameData.globals[133]);
    }
}
