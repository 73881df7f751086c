import javax.microedition.lcdui.Graphics;

/**
 * Screen element with a show, hide, update, render and release lifecycle.
 */
public interface Widget {
    void show();
    void hide();
    void render(Graphics g);
    void update();
    void release();
}
