/*
 * Plays numbered sound clips through MIDP media Players held in static state, and can vibrate the
 * device. setMidlet must come before loadClips, which closes earlier players and, for each of 24
 * names, tries a WAV and then a MIDI resource. play checks the sound flag and the clip range, then
 * playClip rebuilds the clip's player from its resource, starts it at full volume and records it
 * as currentClip. While that clip is started, new requests are dropped or, with the enqueue flag,
 * stored in a short queue that callers read through getQueue, getQueueSize and popQueue.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

final class SoundManager {
    private static MIDlet midlet;
    private static boolean soundEnabled, vibrationEnabled;
    private static Player[] players;
    private static String[] resourcePaths;
    private static int[] clipTypes; // 0: wav, 1: mid
    /**
     * -1 means no clip is current.
     */
    private static int currentClip;
    /**
     * Holds at most 3 pending clips, because playClip stops adding at 3.
     */
    private static int[] queue;
    private static int queueSize;
    /**
     * Stays 0 until loadClips runs, so play ignores every clip before loading.
     */
    private static int clipCount;

    public static void setMidlet(MIDlet m) {
        midlet = m;
    }

    public static void setSoundEnabled(boolean b) {
        soundEnabled = b;
        if (!b) stopCurrent();
    }

    public static void setVibrationEnabled(boolean b) {
        vibrationEnabled = b;
    }

    public static void play(int clip, int flags) {
        if (soundEnabled && clip >= 0 && clip < clipCount) {
            // Bit 2 asks for looping, but only MIDI clips get an endless loop count; bit 8 allows
            // queueing while another clip plays.
            boolean loop     = (flags & 2) != 0;   // loop playback
            boolean enqueue  = (flags & 8) != 0;   // queue if busy
            playClip(clip, loop, enqueue);
        }
    }

    // -------------------------------------------------
    // loadClips  —  load all clips at startup,
    // trying WAV first then MIDI per clip.
    // -------------------------------------------------
    public static void loadClips(String[] resourceNames, int count) {
        // Old players are closed before the arrays are replaced, so a reload does not leave them
        // open.
        stopCurrent();

        // stop and close any previous players
        for (int i = 0; i < clipCount; i++) {
            try {
                if (players[i] != null) {
                    players[i].stop();
                    players[i].close();
                }
            } catch (Exception e) {}
        }

        final String[] EXTENSIONS = { ".wav", ".mid" };
        final String[] MIME_TYPES = { "audio/x-wav", "audio/midi" };

        currentClip = -1;

        players = new Player[24];
        resourcePaths = new String[24];
        clipTypes = new int[24];
        queue = new int[4];
        queueSize = 0;

        // Reads exactly 24 names; each slot keeps the first extension whose player is created, and
        // clipTypes records which one.
        for (int i = 0; i < 24; i++) {
            // try each extension in order
            for (int e = 0; e < EXTENSIONS.length; e++) {
                try {
                    resourcePaths[i] = new String("/" + resourceNames[i] + EXTENSIONS[e]);
                    players[i] = Manager.createPlayer(
                        midlet.getClass().getResourceAsStream(resourcePaths[i]),
                        MIME_TYPES[e]);
                    clipTypes[i] = e;
                } catch (Exception ex) {
                    // When both extensions fail, the slot stays null and playClip ignores that
                    // clip.
                    resourcePaths[i] = null;
                    players[i] = null;
                    continue;
                }
                if (players[i] != null) break;
            }
        }

        clipCount = 24;
    }

    /**
     * Stops and deallocates the current player but keeps it open, and clears the queue.
     */
    public static void stopCurrent() {
        try {
            if (currentClip >= 0) {
                Player p = players[currentClip];
                if (p != null) {
                    p.stop();
                    p.deallocate();
                }
            }
            currentClip = -1;
            queueSize = 0;
        } catch (Exception e) {}
    }

    public static void vibrate(int ms) {
        if (vibrationEnabled) {
            // Vibrates for 500 ms through the MIDlet's Display whenever vibration is enabled.
            Display.getDisplay(midlet).vibrate(500);
        }
    }

    // -------------------------------------------------
    // playClip  —  play a pre-loaded clip.
    // -------------------------------------------------
    private static void playClip(int clip, boolean loop, boolean preQueue) {
        // Starts a loaded clip unless the current clip is still in the STARTED state. A finished
        // clip is replaced, and its player is closed so that its slot is rebuilt the next time it
        // plays.
        if (!soundEnabled) return;
        if (players[clip] == null) return;

        try {
            // if already playing, queue this one
            if (currentClip >= 0) {
                // A started clip blocks the request; the request is queued only when preQueue is
                // set and the queue holds fewer than 3 entries.
                if (players[currentClip].getState() == Player.STARTED) {
                    if (preQueue && queueSize < 3) {
                        queue[queueSize++] = clip;
                    }
                    return;
                }
            }

            // stop previous clip
            if (currentClip >= 0) {
                players[currentClip].stop();
                players[currentClip].deallocate();
                players[currentClip].close();
                currentClip = -1;
            }

            // recreate player from stream
            if (clipTypes[clip] == 0) {
                // A fresh player is built from the resource on each play; WAV players get a
                // PlaybackListener and are realized, while MIDI players go straight to prefetch.
                players[clip].close();
                players[clip] = Manager.createPlayer(
                    midlet.getClass().getResourceAsStream(resourcePaths[clip]),
                    "audio/x-wav");
                players[clip].addPlayerListener(new PlaybackListener());
                players[clip].realize();
            } else {
                players[clip].close();
                players[clip] = Manager.createPlayer(
                    midlet.getClass().getResourceAsStream(resourcePaths[clip]),
                    "audio/midi");
                if (loop) {
                    players[clip].setLoopCount(-1);
                }
            }

            players[clip].prefetch();
            // The level is set to 100 both before and after start.
            VolumeControl vc = (VolumeControl)((Controllable)players[clip]).getControl("VolumeControl");
            vc.setLevel(100);
            players[clip].start();
            vc.setLevel(100);

            currentClip = clip;
        } catch (Exception e) {}
    }

    static int getQueueSize() { return queueSize; }
    static int[] getQueue()   { return queue; }

    // plays a clip once, without range check or queueing
    static void playNow(int clip) {
        playClip(clip, false, false);
    }

    // returns the queue size before removing one entry
    static int popQueue() {
        // Only lowers queueSize, so the most recently added entry is dropped; with queueSize 2 it
        // returns 2 and leaves 1.
        return queueSize--;
    }
}
