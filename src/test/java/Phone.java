import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless device, with an in-memory record store, and
 * presses keys through the engine's Canvas key methods.
 */
class Phone {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static SnoopyRedBaron midlet;
    static GameData engine;

    static void start() throws Exception {
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system",
                "SnoopyRedBaron", "--propertiesjad", "app.jad"});
        attach();
    }

    /**
     * Exits the MIDlet and launches it again in the same emulator, which keeps the record stores.
     * The engine's static slots start afresh, as in a new process, and Resources drops its texts
     * so that the new start loads them again, in the language kept in the record store.
     */
    static void restart() throws Exception {
        midlet.destroyApp(true);
        Thread.sleep(300);
        GameData.globals = new int[151];
        Resources.releaseResources();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        attach();
    }

    private static void attach() throws Exception {
        midlet = (SnoopyRedBaron) MIDletBridge.getCurrentMIDlet();
        Field field = SnoopyRedBaron.class.getDeclaredField("engine");
        field.setAccessible(true);
        waitFor("the engine", () -> field.get(midlet) != null);
        engine = (GameData) field.get(midlet);
    }

    /** Presses and releases a key, giving the engine a few ticks to see it. */
    static void press(int keyCode) throws Exception {
        engine.keyPressed(keyCode);
        Thread.sleep(60);
        engine.keyReleased(keyCode);
        Thread.sleep(140);
    }

    /** Presses the key of a game action: Canvas.UP, DOWN, LEFT, RIGHT or FIRE. */
    static void pressAction(int gameAction) throws Exception {
        press(engine.getKeyCode(gameAction));
    }

    /** Presses digit keys one after another, e.g. "09901". */
    static void dial(String digits) throws Exception {
        for (int i = 0; i < digits.length(); i++)
            press(Canvas.KEY_NUM0 + digits.charAt(i) - '0');
    }

    /**
     * Waits up to ten seconds for the condition, failing the test when it never holds. A condition
     * that throws, e.g. while the engine switches screens, does not hold yet.
     */
    static void waitFor(String what, Condition condition) throws Exception {
        waitFor(what, 10, condition);
    }

    static void waitFor(String what, int seconds, Condition condition) throws Exception {
        for (long end = System.currentTimeMillis() + seconds * 1000; !holds(condition); Thread.sleep(20))
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
    }

    private static boolean holds(Condition condition) {
        try {
            return condition.holds();
        } catch (Exception e) {
            return false;
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** A private field of the current screen, such as GameScreen.vars or GameController.state. */
    static Object screenField(String name) throws Exception {
        Field field = engine.screen.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(engine.screen);
    }

    static int[] screenSlots(String name) throws Exception {
        return (int[]) screenField(name);
    }

    /** From a first start: the language list, the second splash skipped, the sound prompt (answered yes or no), the title, the main menu. */
    static void toMainMenu(boolean sound) throws Exception {
        waitFor("the language list", () -> screenSlots("vars")[7] == 59);
        pressAction(Canvas.FIRE);
        waitFor("the second splash", () -> screenSlots("vars")[0] == 7);
        pressAction(Canvas.FIRE);
        waitFor("the sound prompt", () -> screenSlots("vars")[7] == 37);
        if (sound)
            pressAction(Canvas.UP);
        pressAction(Canvas.FIRE);
        waitFor("the title", () -> screenSlots("vars")[0] == 10);
        pressAction(Canvas.FIRE);
        waitFor("the main menu", () -> screenSlots("vars")[7] == 30);
    }

    /** Moves a menu's selection down from the top row to the given row and confirms it. */
    static void choose(int row) throws Exception {
        for (int i = 0; i < row; i++)
            pressAction(Canvas.DOWN);
        pressAction(Canvas.FIRE);
    }

    /** The main menu's optional rows: comics after Play, more games before Exit. */
    static int comicsRow() {
        return engine.comicsEnabled ? 1 : 0;
    }

    static int moreGamesRow() {
        return engine.moreGamesEnabled ? 1 : 0;
    }

    static final String SERVER_LOG = "target/comic-server.log";

    /** Starts stubs/ComicServer.java on the port of the MIDlet's comic URL until this JVM ends; its log says when it listens. */
    static void startServer() throws Exception {
        int port = new java.net.URL(midlet.getAppProperty("NAMCO-COMIC-URL")).getPort();
        java.nio.file.Path log = java.nio.file.Paths.get(SERVER_LOG);
        java.nio.file.Files.deleteIfExists(log);
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ComicServer.java",
                "" + port, SERVER_LOG).redirectErrorStream(true).redirectOutput(new java.io.File("target/comic-server.out")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                server.destroyForcibly().waitFor();
            } catch (InterruptedException e) {}
        }));
    }

    static String serverLog() throws Exception {
        java.nio.file.Path log = java.nio.file.Paths.get(SERVER_LOG);
        return java.nio.file.Files.exists(log) ? new String(java.nio.file.Files.readAllBytes(log)) : "";
    }

    /** From the main menu: Play, Fire on the plane shown, then on to its flight. */
    static void toFlight() throws Exception {
        pressAction(Canvas.FIRE);
        waitFor("the plane select", () -> screenSlots("vars")[0] == 18);
        pressAction(Canvas.FIRE);
        skipToFlight();
    }

    /** From the main menu: the cheat that opens all planes, Play, plane n (from 0), on to its flight. */
    static void toPlane(int n) throws Exception {
        dial("09901");
        pressAction(Canvas.FIRE);
        waitFor("the plane select", () -> screenSlots("vars")[0] == 18);
        for (int i = 0; i < n; i++)
            pressAction(Canvas.DOWN);
        pressAction(Canvas.FIRE);
        skipToFlight();
    }

    /** Fire on every script step and notice of the level starting, until the plane flies. */
    static void skipToFlight() throws Exception {
        waitFor("the plane in flight", () -> {
            int[] state = screenSlots("state");
            if (state[0] == 15 && state[7] == -1)
                return true;
            pressAction(Canvas.FIRE);
            return false;
        });
    }

    /** Holds Fire until the plane has left its take-off path (if it is on one), then lets a tick pass so the next key is seen alone. */
    static void takeOff() throws Exception {
        Condition off = () -> ((Sprite[]) screenField("sprites"))[screenSlots("state")[245]].data[29] < 0;
        if (holds(off))
            return;
        int fire = engine.getKeyCode(Canvas.FIRE);
        engine.keyPressed(fire);
        waitFor("the take-off", off);
        engine.keyReleased(fire);
        Thread.sleep(100);
    }

    /** The cheat that moves the plane to the level's end, then the result menu (a third level lands first). */
    static void finishLevel() throws Exception {
        dial("09904");
        waitFor("the result menu", 30, () -> screenSlots("state")[7] == 45);
    }

    /**
     * Flies into the nearest live object of the given type ahead, as a player would: Fire is held
     * to climb and let go to dive until the plane's heading points at the object's top, and not
     * pressed again while a second press would start a loop (heading 0..60 within 250 ms of the
     * last press, state[36]). Stops when the condition holds.
     */
    static void flyInto(int type, Condition done) throws Exception {
        int fire = engine.getKeyCode(Canvas.FIRE);
        boolean held = false;
        try {
            for (long end = System.currentTimeMillis() + 30000; !holds(done); Thread.sleep(20)) {
                if (System.currentTimeMillis() > end)
                    throw new AssertionError("timed out flying into an object of type " + type);
                int[] state = screenSlots("state");
                Sprite[] sprites = (Sprite[]) screenField("sprites");
                Sprite plane = sprites[state[245]], aim = plane;
                for (int i = state[214 + type]; i < state[214 + type] + state[131 + type]; i++)
                    if (sprites[i].data[7] != 0 && sprites[i].x > plane.x && (aim == plane || sprites[i].x < aim.x))
                        aim = sprites[i];
                int error = (plane.y - aim.y >> 8) + aim.data[3] / 2 - 4, heading = (state[23] >> 8) - (state[23] >> 8 > 180 ? 360 : 0);
                boolean climb = heading < Math.max(-45, Math.min(45, error / 2));
                if (climb && !held && (state[36] <= 0 || heading < 0 || heading > 60)) {
                    engine.keyPressed(fire);
                    held = true;
                } else if (!climb && held) {
                    engine.keyReleased(fire);
                    held = false;
                }
            }
        } finally {
            if (held)
                engine.keyReleased(fire);
        }
    }
}
