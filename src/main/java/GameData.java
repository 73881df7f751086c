import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The engine: the full-screen Canvas the screens draw on and the thread that runs them, one tick
 * every 50 ms. It keeps the shared slots in globals, turns keys into bit masks, saves and loads
 * the two record stores and plays sounds through SoundManager.
 */
public final class GameData extends Canvas implements Runnable {

    /**
     * Shared slots: 6 keys held, 7 keys pressed since the last tick, 15 app ending, 17..20 sound
     * and vibration, 21 suspended, 22 pending command (-1 none), 29 current clip (-1 none), 30
     * suspended clip, 35..150 game data, progress and statistics.
     */
    public static int[] globals = new int[151];

    /** Slots kept in redGMD as from..to pairs: settings, comics, coins, progress, language, bests, planes. */
    private static final int[] GAME_SLOTS = {17, 20, 28, 28, 38, 44, 48, 49, 51, 51, 53, 85, 118, 125};
    /** Slots kept in redSTA: the statistics the comic server is sent, followed by statFlags. */
    private static final int[] STAT_SLOTS = {126, 140};

    public boolean comicsEnabled, moreGamesEnabled;
    /** Flag i set: statistic getStat(i) is to be sent with the next stats post. */
    public int[] statFlags = new int[15];
    public Screen screen;
    /** The downloaded comic strip. */
    public Image[] images;

    private SnoopyRedBaron midlet;
    private String leftLabel, rightLabel;
    /** Loading progress in percent while the loading frame shows, else -1. */
    private int progress = -1;
    private int nextType = -1, nextMode;
    private int pressed, held;
    private boolean busy;
    private Random rng = new Random();

    public GameData(SnoopyRedBaron midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        globals[22] = -1;
        globals[29] = -1;
        globals[30] = -1;
        globals[47] = -1;
    }

    public void run() {
        Display.getDisplay(midlet).setCurrent(this);
        setProgress(0);
        SoundManager.setMidlet(midlet);
        loadStore("redSTA");
        // A first launch stamps the time the statistics are sent with and asks to send the version.
        if (globals[127] == 0 && globals[128] == 0) {
            long time = System.currentTimeMillis();
            globals[127] = (int) (time >>> 32);
            globals[128] = (int) time;
            statFlags[0] = 1;
        }
        globals[129]++;
        statFlags[3] = 1;
        loadStore("redGMD");
        setProgress(10);
        new Resources();
        Resources.loadGroup(0);
        setProgress(20);
        String[] clips = new String[24];
        for (int i = 0; i < 24; i++)
            clips[i] = "snd" + i;
        SoundManager.loadClips(clips, 24);
        SoundManager.setSoundEnabled(true);
        screen = new GameScreen(this, midlet, 0);

        while (globals[15] == 0) {
            long start = System.currentTimeMillis();
            try {
                synchronized (this) {
                    globals[7] = pressed;
                    globals[6] = held;
                    pressed = 0;
                }
                if (globals[22] >= 0) {
                    int command = globals[22];
                    screen.processCommand();
                    if (globals[22] == command)
                        globals[22] = -1;
                }
                screen.update();
                globals[7] = 0;
                if (nextType >= 0) {
                    int type = nextType;
                    nextType = -1;
                    screen = null;
                    System.gc();
                    setProgress(0);
                    if (type == 0)
                        screen = new GameScreen(this, midlet, nextMode);
                    else
                        screen = new GameController(this, midlet, nextMode);
                    endLoading();
                }
                repaint();
                serviceRepaints();
                Thread.sleep(Math.max(1, 50 - (System.currentTimeMillis() - start)));
            } catch (Exception e) {}
        }
    }

    public void pause() {
        if (globals[21] == 0) {
            globals[21] = 1;
            pressed = held = 0;
            if (screen != null)
                screen.hideNotify();
        }
    }

    public void resume() {
        // Setting the current canvas again makes the emulator hide it right after showing it.
        if (Display.getDisplay(midlet).getCurrent() != this)
            Display.getDisplay(midlet).setCurrent(this);
        showNotify();
    }

    protected void hideNotify() {
        pause();
    }

    protected void showNotify() {
        if (globals[21] != 0) {
            globals[21] = 0;
            if (screen != null)
                screen.showNotify();
        }
    }

    protected synchronized void keyPressed(int keyCode) {
        int mask = keyMask(keyCode);
        pressed |= mask;
        held |= mask;
    }

    protected synchronized void keyReleased(int keyCode) {
        held &= ~keyMask(keyCode);
    }

    /** Digits give 0x100 << n, '*' 0x40000, '#' 0x80000, the soft keys 0x20 and 0x40, and the game actions 1, 2, 4, 8, 0x10. */
    private int keyMask(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
            return 0x100 << (keyCode - KEY_NUM0);
        if (keyCode == KEY_STAR)
            return 0x40000;
        if (keyCode == KEY_POUND)
            return 0x80000;
        if (keyCode == -6)
            return 0x20;
        if (keyCode == -7)
            return 0x40;
        try {
            switch (getGameAction(keyCode)) {
                case UP: return 0x01;
                case DOWN: return 0x02;
                case LEFT: return 0x04;
                case RIGHT: return 0x08;
                case FIRE: return 0x10;
            }
        } catch (Exception e) {}
        return 0;
    }

    protected void paint(Graphics g) {
        Screen current = screen;
        if (progress >= 0 || busy || current == null) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xFFFFFF);
            g.drawRect(40, 155, 160, 10);
            g.fillRect(42, 157, Math.max(progress, 0) * 157 / 100, 7);
            return;
        }
        current.paint(g);
        g.setClip(0, 0, 240, 320);
        g.setColor(0xFFFFFF);
        if (leftLabel != null)
            Resources.drawText(g, -3, leftLabel, 3, 319, Graphics.LEFT | Graphics.BOTTOM);
        if (rightLabel != null)
            Resources.drawText(g, -3, rightLabel, 237, 319, Graphics.RIGHT | Graphics.BOTTOM);
    }

    public void setProgress(int percent) {
        progress = percent;
        repaint();
        serviceRepaints();
    }

    /** Ends the loading frame and forgets the keys pressed while loading. */
    public void endLoading() {
        progress = -1;
        pressed = held = 0;
    }

    public void setLabels(String left, String right) {
        leftLabel = left;
        rightLabel = right;
    }

    /** Type 0 opens the front end, type 1 the level screen, in the given mode after this tick. */
    public void changeScreen(int type, int mode) {
        nextType = type;
        nextMode = mode;
    }

    public void beginCommand() {
        busy = true;
    }

    public void endCommand() {
        busy = false;
    }

    /**
     * Clip 0..23 plays once, music (15, 21..23) loops, while a sound mode is on and the clip is
     * not already current; -1 stops, -2 stops and keeps the clip for -3, which plays it again.
     */
    public void playSound(int clip) {
        if (clip == -3) {
            clip = globals[30];
            globals[30] = -1;
            if (clip < 0)
                return;
        } else if (clip < 0) {
            globals[30] = clip == -2 ? globals[29] : -1;
            SoundManager.stopCurrent();
            globals[29] = -1;
            return;
        }
        if ((globals[17] == 0 && globals[18] == 0) || globals[29] == clip)
            return;
        SoundManager.play(clip, clip == 15 || clip >= 21 ? 2 : 0);
        globals[29] = clip;
    }

    public static void applyVibrationSetting() {
        SoundManager.setVibrationEnabled(globals[19] != 0);
    }

    public static void signalCrash() {
        SoundManager.vibrate(500);
    }

    /** Posts command 57, which ends the intro script and sets the level up. */
    public static void advance() {
        globals[22] = 57;
    }

    public static int getStat(int i) {
        return globals[126 + i];
    }

    /** Blends two 0xRRGGBB colours channel by channel, percent 0 giving from and 100 giving to. */
    public static int blendColor(int from, int to, int percent) {
        int color = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            int a = (from >> shift) & 0xFF;
            color |= (a + (((to >> shift) & 0xFF) - a) * percent / 100) << shift;
        }
        return color;
    }

    public static int streamLength(InputStream in) {
        int length = 0;
        try {
            byte[] buffer = new byte[512];
            for (int n; (n = in.read(buffer)) > 0; )
                length += n;
        } catch (Exception e) {}
        return length;
    }

    /** Inclusive range. */
    public int random(int min, int max) {
        if (max <= min)
            return min;
        return min + Math.abs(rng.nextInt() % (max - min + 1));
    }

    /** A copy of a loaded image with every visible pixel in the given 0xRRGGBB colour. */
    public Image createImage(int imageIndex, int color) {
        Image image = Resources.images[imageIndex];
        int w = image.getWidth(), h = image.getHeight();
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        for (int i = 0; i < rgb.length; i++)
            rgb[i] = rgb[i] & 0xFF000000 | color & 0xFFFFFF;
        return Image.createRGBImage(rgb, w, h, true);
    }

    /** First run: plane 1 open, vibration on, no comic seen yet. */
    public static void resetDefaults() {
        globals[19] = 1;
        globals[20] = 17;
        globals[28] = 1;
        globals[38] = -1;
        globals[39] = -1;
        globals[118] = 1;
        applyVibrationSetting();
    }

    /** Writes the slots of "redGMD" or "redSTA" as one record. */
    public synchronized void saveStore(String name) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            int[] slots = name.equals("redSTA") ? STAT_SLOTS : GAME_SLOTS;
            for (int i = 0; i < slots.length; i += 2)
                for (int j = slots[i]; j <= slots[i + 1]; j++)
                    out.writeInt(globals[j]);
            if (slots == STAT_SLOTS)
                for (int j = 0; j < statFlags.length; j++)
                    out.writeInt(statFlags[j]);
            byte[] record = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0)
                store.addRecord(record, 0, record.length);
            else
                store.setRecord(1, record, 0, record.length);
            store.closeRecordStore();
        } catch (Exception e) {}
    }

    /** Reads back what saveStore wrote; an empty store leaves the slots as they are. */
    public synchronized void loadStore(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            byte[] record = store.getNumRecords() == 0 ? null : store.getRecord(1);
            store.closeRecordStore();
            if (record != null) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
                int[] slots = name.equals("redSTA") ? STAT_SLOTS : GAME_SLOTS;
                for (int i = 0; i < slots.length; i += 2)
                    for (int j = slots[i]; j <= slots[i + 1]; j++)
                        globals[j] = in.readInt();
                if (slots == STAT_SLOTS)
                    for (int j = 0; j < statFlags.length; j++)
                        statFlags[j] = in.readInt();
            }
        } catch (Exception e) {}
        applyVibrationSetting();
    }
}
