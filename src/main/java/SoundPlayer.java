/*
 * Static sound support built on Nokia Sound objects. setMidlet must run before loadSounds, because
 * resources are read through the MIDlet's class. loadSounds fills eight slots, trying each name
 * with .ott and then .mid. playSound plays a loaded slot once at full gain while sound is enabled.
 * Disabling stops anything playing.
 */
import com.nokia.mid.sound.Sound;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

final class SoundPlayer {
    private static MIDlet midlet;
    private static boolean enabled;
    /**
     * This stays zero until loadSounds finishes, so playSound ignores every index before sounds
     * are loaded.
     */
    private static int soundCount;
    private static final String[] extensions = {".ott", ".mid"};
    /**
     * For each slot, this records which extension loaded: 0 for .ott, 1 for .mid.
     */
    private static int[] soundTypes;
    private static byte[][] soundData;
    private static Sound[] sounds;

    public static void setMidlet(MIDlet value) { midlet = value; }
    public static void setEnabled(boolean value) {
        enabled = value;
        if (!enabled) stopAll();
    }

    public static void playSound(int index) {
        if (!enabled) return;
        if (index < 0 || index >= soundCount) return;
        if (!enabled) return;
        if (sounds[index] != null) {
            // The gain is set to maximum before each single play.
            sounds[index].setGain(255);
            sounds[index].play(1);
        }
    }

    public static void loadSounds(String[] names, int maxAttempts) {
        stopAll();
        if (sounds != null) {
            for (int i = 0; i < sounds.length; i++) {
                if (sounds[i] != null) sounds[i].stop();
            }
        }
        // The slot count is fixed at eight. Fewer than eight names make the indexing throw inside
        // the try, which leaves those slots null.
        sounds = new Sound[8];
        soundData = new byte[8][];
        soundTypes = new int[8];
        for (int i = 0; i < 8; i++) {
            // try each extension until one loads
            for (int j = 0; j < 2; j++) {
                try {
                    soundData[i] = readResource("/" + names[i] + extensions[j]);
                    sounds[i] = new Sound(soundData[i], 1 /*Sound.FORMAT_TONE*/);
                    soundTypes[i] = j;
                } catch (Exception ex) {
                    soundData[i] = null;
                    sounds[i] = null;
                }
                // The loop stops at the first success, so .ott wins over .mid when both exist.
                if (sounds[i] != null) break;
            }
        }
        soundCount = 8;
    }
    public static void stopAll() {
        if (sounds != null) {
            for (int i = 0; i < sounds.length; i++) {
                if (sounds[i] != null) sounds[i].stop();
            }
        }
    }
    
    /**
     * Copies the resource byte by byte until end of stream. It returns null when opening or
     * reading fails.
     */
    private static byte[] readResource(String resourcePath) {
        byte[] data = null;
        InputStream in = null;
        try {
            in = midlet.getClass().getResourceAsStream(resourcePath);
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            int val;
            val = in.read();
            while (val >= 0) {
                bs.write(val);
                val = in.read();
            }
            in.close();
            data = bs.toByteArray();
        } catch (Exception ex) {
            try { in.close(); } catch (Exception e2) { }
        }
        return data;
    }
}
