/*
 * Counts the level's items by their first value and dials codes 09903 and 09905 to 09909 before
 * take-off. Each code is checked against five state counters; the level must still take off and
 * finish afterwards.
 */
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class LevelCheatTest {

    /**
     * Compares state slots 76, 77, 79, 80 and 81 with the expected counts right after the dial
     * returns.
     */
    static void dial(String code, int[] state, int... counts) throws Exception {
        Phone.dial(code);
        // collected targets, specials, target objects, type 5 and extras
        assertArrayEquals(code, counts, new int[] {state[76], state[77], state[79], state[80], state[81]});
    }

    @Test
    public void codesThreeToNineCollectItemsOrJumpToTheEnd() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        Phone.toPlane(5);
        int[] state = Phone.screenSlots("state"), n = new int[26];
        // Counts items by type, with indices 0 to 25 covering every type the sums below read.
        for (short[] item : (short[][]) Phone.screenField("items"))
            n[item[0]]++;
        // Targets are types 0 to 2, specials types 3 and 4, and hits types 6 to 9; type 5 and type
        // 25 are counted alone.
        int targets = n[0] + n[1] + n[2], specials = n[3] + n[4], hits = n[6] + n[7] + n[8] + n[9];
        dial("09903", state, targets, 0, 0, 0, 0);
        dial("09905", state, targets, specials, 0, 0, 0);
        dial("09906", state, targets, specials, 0, n[5], 0);
        dial("09907", state, targets, specials, hits, n[5], 0);
        dial("09908", state, targets, specials, hits, n[5], n[25]);
        // 09909 doubles the last three counts but leaves targets and specials as they were.
        dial("09909", state, targets, specials, 2 * hits, 2 * n[5], 2 * n[25]);
        Phone.takeOff();
        Phone.finishLevel();
    }
}
