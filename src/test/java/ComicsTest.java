/*
 * Buys a comic from a local server and scrolls it. It goes back to the shop and opens the comic
 * again, then restarts to check what was kept. The server log, read as one string, records the
 * order of requests. The restart checks the coins, slot 39 and stats 5 and 6 after reloading.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Buy a new comic from the server, scroll it, view it again for free; coins and counters kept. */
public class ComicsTest {

    static int[] vars() throws Exception {
        return Phone.screenSlots("vars");
    }

    @Test
    public void buysANewComicAndViewsItAgainFromTheServer() throws Exception {
        Phone.start();
        Phone.startServer();
        Phone.toMainMenu(false);
        Phone.pressAction(Canvas.DOWN);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("the comic shop", () -> vars()[0] == 22 && vars()[1] == 1);
        // Two dials of 09902 come before the purchase, and the coins read 1000 afterwards.
        Phone.dial("0990209902");
        // Waits for the server to report that it is listening before FIRE, so the purchase does
        // not meet a closed port.
        Phone.waitFor("the comic server", () -> Phone.serverLog().contains("listening"));
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("the new comic", () -> vars()[0] == 17 && vars()[1] == 2);
        assertEquals(1000, GameData.globals[41]);
        assertEquals(0, GameData.globals[38]);
        // The bought comic is loaded as three images, and the first is 150 pixels wide.
        assertEquals(3, Phone.engine.images.length);
        assertEquals(150, Phone.engine.images[0].getWidth());
        Phone.pressAction(Canvas.RIGHT);
        // RIGHT scrolls the strip, which drives vars slot 60 below zero.
        Phone.waitFor("the strip scrolled", () -> vars()[60] < 0);

        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the comic shop", () -> vars()[0] == 22 && vars()[1] == 1);
        // RIGHT moves to the next comic in the shop, and opening it leaves the coins at 1000, with
        // nothing charged.
        Phone.pressAction(Canvas.RIGHT);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("the comic again", () -> vars()[0] == 17 && vars()[1] == 2);
        assertEquals(1000, GameData.globals[41]);
        String log = Phone.serverLog();
        // The (?s) flag lets the pattern span lines. It requires, in this order: stats, a request
        // for the next comic with id -1, stats again with cp=1, and then the comic with id 0.
        assertTrue(log, log.matches("(?s).*fn=poststat.*fn=getnextcomic&id=-1&.*fn=poststat.*&cp=1.*fn=getcomicbyid&id=0&.*"));
        // The server's short answer to the first stats accepted them, so the version went only once.
        assertEquals(log, 2, log.split("&v=").length);

        // After a restart the coins, slot 39 and stats 5 and 6 must match what the session left.
        Phone.restart();
        Phone.waitFor("the front end", () -> Phone.engine.screen instanceof GameScreen);
        assertEquals(1000, GameData.globals[41]);
        assertEquals(0, GameData.globals[39]);
        assertEquals(1, GameData.getStat(5));
        assertEquals(1, GameData.getStat(6));
    }
}
