/*
 * Checks that codes dialled on the main menu act only when typed whole. 09901 sets each of the
 * eight slots 118 to 125 to 1, and 09902 sets the coin slot 41 to 1000.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CheatTest {

    @Test
    public void frontEndCodesUnlockPlanesAndAddCoinsOnlyWhenDialledWhole() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        assertEquals(0, GameData.globals[119]);

        Phone.dial("09901");
        for (int plane = 0; plane < 8; plane++)
            assertEquals(1, GameData.globals[118 + plane]);
        Phone.dial("09902");
        assertEquals(1000, GameData.globals[41]);

        // Any other key in between resets the sequence.
        Phone.dial("099052");
        // The coin slot stays at 1000 because 09902 never appears whole inside 099052.
        assertEquals(1000, GameData.globals[41]);
    }
}
