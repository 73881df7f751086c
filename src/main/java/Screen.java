import javax.microedition.lcdui.Graphics;

/**
 * A screen the engine runs: the pending command, one tick, painting, and the app hidden and shown again.
 */
public interface Screen {
    void processCommand();
    void update();
    void paint(Graphics g);
    void hideNotify();
    void showNotify();
}
