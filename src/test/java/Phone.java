import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless device, with an in-memory record store, and
 * presses keys through the engine's Canvas key methods.
 */
class Phone {
    static SnoopyRedBaron midlet;
    static GameData engine;

    static void start() throws Exception {
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system",
                "SnoopyRedBaron", "--propertiesjad", "app.jad"});
        midlet = (SnoopyRedBaron) MIDletBridge.getCurrentMIDlet();
        Field field = SnoopyRedBaron.class.getDeclaredField("engine");
        field.setAccessible(true);
        engine = (GameData) field.get(midlet);
    }

    /** Presses and releases a key, giving the engine a few ticks to see it. */
    static void press(int keyCode) throws Exception {
        engine.keyPressed(keyCode);
        Thread.sleep(60);
        engine.keyReleased(keyCode);
        Thread.sleep(140);
    }

    static void pressAction(int gameAction) throws Exception {
        press(engine.getKeyCode(gameAction));
    }

    /** Waits up to ten seconds for the condition, failing the test when it never holds. */
    static void waitFor(String what, Condition condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.holds(); Thread.sleep(20))
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** A private int array of the current screen, such as GameScreen.vars or GameController.state. */
    static int[] screenSlots(String name) throws Exception {
        Field field = engine.screen.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (int[]) field.get(engine.screen);
    }

    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = Canvas.FIRE, UP = Canvas.UP, DOWN = Canvas.DOWN;
}
