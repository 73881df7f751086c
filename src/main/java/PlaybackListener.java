import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Listens to SoundManager's WAV players. When a clip ends, the engine's current clip goes back to
 * none and the last clip queued meanwhile, if any, plays next.
 */
final class PlaybackListener implements PlayerListener {

    public void playerUpdate(Player player, String event, Object eventData) {
        if (!END_OF_MEDIA.equals(event))
            return;
        GameData.globals[29] = -1;
        if (SoundManager.getQueueSize() > 0)
            SoundManager.playNow(SoundManager.getQueue()[SoundManager.popQueue() - 1]);
    }
}
