/*
 * Opens plane 3's intro and follows its bird actor through spawn, movement and removal. It also
 * checks that a fade changes the sky colour on screen while state[0] stays on the intro.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ScriptActorsTest {

    /** The colour the level screen paints at a point. */
    static int pixel(int x, int y) throws Exception {
        // Paints the current screen into an offscreen image the size of the device Phone starts,
        // then reads one pixel with its alpha masked off.
        Image image = Image.createImage(240, 320);
        Phone.engine.screen.paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void anIntroSpawnsMovesAndRemovesAnActorAndItsFadeRepaintsTheSky() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        Phone.dial("09901");
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("the plane select", () -> Phone.screenSlots("vars")[0] == 18);
        Phone.pressAction(Canvas.DOWN);
        Phone.pressAction(Canvas.DOWN);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("plane 3's intro", () -> Phone.screenSlots("state")[0] == 12);
        int[] state = Phone.screenSlots("state");
        // The bird is the first sprite of type 51, whose start index is in state[214 + type], as
        // flyInto reads it.
        Sprite bird = ((Sprite[]) Phone.screenField("sprites"))[state[214 + 51]];
        Phone.waitFor("the bird spawned", () -> bird.data[7] == 1);
        int x = bird.x, sky = pixel(120, 20);
        Phone.waitFor("the bird moved", () -> bird.x != x);
        Phone.waitFor("the sky faded", () -> pixel(120, 20) != sky);
        Phone.waitFor("the bird removed", () -> bird.data[7] == 0);
        assertEquals(12, state[0]);
    }
}
