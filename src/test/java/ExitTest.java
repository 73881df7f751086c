/*
 * Picks the exit row, confirms, and waits for the global end flag and for the launcher to replace
 * the midlet. It then checks that each of the two record stores holds exactly one record.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitConfirmedSavesBothStoresAndEndsTheMidlet() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        // The exit row is 3 plus one extra row each for the comics and more-games entries when the
        // menu shows them.
        Phone.choose(3 + Phone.comicsRow() + Phone.moreGamesRow());
        Phone.waitFor("the exit prompt", () -> Phone.screenSlots("vars")[7] == 38);
        // UP before FIRE selects the other answer of the exit prompt.
        Phone.pressAction(Canvas.UP);
        Phone.pressAction(Canvas.FIRE);

        Phone.waitFor("the end", () -> GameData.globals[15] == 1);
        Phone.waitFor("the launcher", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
        // Opening with false does not create a store, so a store that was never saved makes this
        // open fail.
        for (String name : new String[] {"redGMD", "redSTA"}) {
            RecordStore store = RecordStore.openRecordStore(name, false);
            assertEquals(name, 1, store.getNumRecords());
            store.closeRecordStore();
        }
    }
}
