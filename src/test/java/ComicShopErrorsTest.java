/*
 * Drives the comic purchase with no server answering. It first buys with too few coins and closes
 * that notice. It then dials coins, buys again, reaches the retry screen, retries and cancels.
 * Each waitFor polls the screen's vars slots, so the asserts run only after the screen has reached
 * the awaited step.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The comic purchase's other branches, with no server on the comic URL: too few coins, retry screen, cancel. */
public class ComicShopErrorsTest {

    /**
     * Reads the current screen's vars array again on each call, so the waitFor conditions see a
     * screen that has replaced the previous one.
     */
    static int[] vars() throws Exception {
        return Phone.screenSlots("vars");
    }

    @Test
    public void tooFewCoinsThenServerDownOffersRetryAndCancelReturnsToTheShop() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        Phone.pressAction(Canvas.DOWN);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("the comic shop", () -> vars()[0] == 22 && vars()[1] == 1);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("the notice of too few coins", () -> vars()[7] == 52);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("the notice closed", () -> vars()[7] == -1);

        // Dialling 09902 gives 1000 coins, so the next purchase gets past the coin check and tries
        // the server.
        Phone.dial("09902");
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("the retry screen", () -> vars()[7] == 50);
        // The left soft key on the retry screen connects again, and vars slot 7 becomes 49.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("connecting again", () -> vars()[7] == 49);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the comic shop", () -> vars()[0] == 22 && vars()[7] == -1);
        // Cancelling spends nothing: the coins are still 1000 and slot 38 is still -1.
        assertEquals(1000, GameData.globals[41]);
        assertEquals(-1, GameData.globals[38]);
    }
}
