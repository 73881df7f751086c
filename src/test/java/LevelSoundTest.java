/*
 * Wraps the emulator device in a proxy that counts vibrate calls and forwards every call. It
 * enters a level with sound on, changes one option in the level menu, and waits for music and a
 * crash with clip 8 and vibration. After the pound and star keys, a later crash plays no clip and
 * vibrates no more.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

public class LevelSoundTest {

    /**
     * Static, so the proxy's lambda can add to it; it is never reset, so it counts across the
     * whole run.
     */
    static int vibrations;

    @Test
    public void musicCrashSoundAndVibrationFollowTheSettings() throws Exception {
        Phone.start();
        Device device = DeviceFactory.getDevice();
        // The proxy must be installed before the level starts, so vibrations from the first crash
        // are counted.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("vibrate"))
                        vibrations++;
                    return method.invoke(device, args);
                }));
        Phone.toMainMenu(true);
        Phone.toFlight();
        int[] state = Phone.screenSlots("state");
        // Left soft, two DOWNs and FIRE open the options, FIRE changes the first option, and two
        // right softs return to play.
        Phone.press(Phone.LEFT_SOFT);
        Phone.pressAction(Canvas.DOWN);
        Phone.pressAction(Canvas.DOWN);
        Phone.pressAction(Canvas.FIRE);
        Phone.pressAction(Canvas.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the level music", () -> GameData.globals[29] == 15);
        Phone.takeOff();
        Phone.waitFor("a crash", () -> state[94] > 0 && GameData.globals[29] == 8);
        int shaken = vibrations;
        assertTrue(shaken > 0);
        // After pound then star, slot 29 reads -1 at once.
        Phone.press(Canvas.KEY_POUND);
        Phone.press(Canvas.KEY_STAR);
        assertEquals(-1, GameData.globals[29]);
        int crashes = state[95];
        Phone.waitFor("another crash", () -> state[95] > crashes);
        assertEquals(-1, GameData.globals[29]);
        // The vibration count equals the earlier one, so the second crash did not vibrate.
        assertEquals(shaken, vibrations);
    }
}
