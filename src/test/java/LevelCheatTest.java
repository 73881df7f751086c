import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class LevelCheatTest {

    static void dial(String code, int[] state, int... counts) throws Exception {
        Phone.dial(code);
        // collected targets, specials, target objects, type 5 and extras
        assertArrayEquals(code, counts, new int[] {state[76], state[77], state[79], state[80], state[81]});
    }

    @Test
    public void codesThreeToNineCollectItemsOrJumpToTheEnd() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        Phone.toFlight();
        int[] state = Phone.screenSlots("state");
        dial("09903", state, 5, 0, 0, 0, 0);
        dial("09905", state, 5, 1, 0, 0, 0);
        dial("09906", state, 5, 1, 0, 1, 0);
        dial("09907", state, 5, 1, 1, 1, 0);
        dial("09908", state, 5, 1, 1, 1, 1);
        dial("09909", state, 5, 1, 2, 2, 2);
        Phone.takeOff();
        Phone.finishLevel();
    }
}
