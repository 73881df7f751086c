/*
 * Flies into a type-10 object until state[19] reads 2, then into a type-0 object, and checks that
 * its points were doubled. It then reads the result tables to see the score row match and the
 * no-items bonus row absent.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PowerUpTest {

    @Test
    public void theMultiplierDoublesTheItemsAfterItInTheScoreTable() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        Phone.toFlight();
        Phone.takeOff();
        // The array returned is the screen's field itself, so the conditions below see its later
        // values.
        int[] state = Phone.screenSlots("state");
        Phone.flyInto(10, () -> state[19] == 2);
        assertTrue(state[37] > 0);                            // running: its icon shows in the HUD
        int points = state[82], items = state[49];
        Phone.flyInto(0, () -> state[49] > items);
        assertEquals(points + 20, state[82]);                 // 10 points x 2
        Phone.finishLevel();
        // Fetched once and read after each table shows, this same array holds the score rows and
        // later the bonus rows.
        String[][] rows = (String[][]) Phone.screenField("tableRows");
        Phone.pressAction(Canvas.DOWN);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("the score table", () -> state[0] == 23 && state[1] == 1);
        assertEquals("" + state[82], rows[0][2]);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.pressAction(Canvas.DOWN);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("the bonus table", () -> state[0] == 24 && state[1] == 1);
        for (int i = 0; i < state[99]; i++)
            assertFalse(Resources.strings[70].equals(rows[i][0]));   // no "no items taken" bonus
    }
}
