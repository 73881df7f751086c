/*
 * Uses the 09902 and 09901 cheats and the hash key on a first run, restarts, and checks that
 * coins, open planes, the toggled setting and the first-launch values read back unchanged.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SaveTest {

    @Test
    public void progressAndSettingsAreTheSameAfterARestart() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        Phone.dial("09902");
        Phone.dial("09901");
        Phone.press(Canvas.KEY_POUND);
        int firstLaunchHigh = GameData.globals[127], firstLaunchLow = GameData.globals[128];

        Phone.restart();
        Phone.waitFor("the second splash", () -> Phone.screenSlots("vars")[0] == 7);
        assertEquals(1000, GameData.globals[41]);
        // Slots 118 to 125 hold one flag per plane, and the 09901 cheat set all eight of them to
        // 1.
        for (int plane = 0; plane < 8; plane++)
            assertEquals(1, GameData.globals[118 + plane]);
        assertEquals(0, GameData.globals[19]);
        assertEquals(1, GameData.globals[53]);
        assertEquals(firstLaunchHigh, GameData.globals[127]);
        assertEquals(firstLaunchLow, GameData.globals[128]);
        assertEquals(2, GameData.getStat(3));
    }
}
