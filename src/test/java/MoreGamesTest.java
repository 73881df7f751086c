import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** Main menu, More games, Yes: the platform is asked for the configured URL and the MIDlet ends. */
public class MoreGamesTest {

    @Test
    public void yesAsksThePlatformForTheMoreGamesUrlAndEnds() throws Exception {
        // The headless device answers platformRequest with an info message naming the URL.
        StringBuffer asked = new StringBuffer();
        Message.addListener((level, title, text, error) -> asked.append(text.substring(text.indexOf("URL: ") + 5)));
        Phone.start();
        Phone.toMainMenu(false);
        for (int i = 0; i < 4; i++)
            Phone.pressAction(Canvas.DOWN);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("the confirm screen", () -> Phone.screenSlots("vars")[7] == 58);
        Phone.pressAction(Canvas.UP);
        Phone.pressAction(Canvas.FIRE);

        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        Phone.waitFor("the MIDlet to end", () -> destroyed.getBoolean(Phone.midlet) && asked.length() > 0);
        assertEquals(Phone.midlet.getAppProperty("NAMCO-MORE-GAMES"), asked.toString());
    }
}
