/*
 * Opens the about page from the help topics. It reads its text lines by reflection, checks for the
 * version, and checks that Back returns to the topics.
 */
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class HelpTest {

    @Test
    public void theAboutPageShowsTheVersionAndBackLeadsToTheTopics() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        // The rows of both menus shift down by one when the comics row is shown.
        Phone.choose(2 + Phone.comicsRow());
        Phone.waitFor("the help topics", () -> Phone.screenSlots("vars")[7] == 33);
        Phone.choose(7 + Phone.comicsRow());
        Phone.waitFor("the about page", () -> Phone.screenSlots("vars")[7] == 34);

        // The page text is the private optionLabels field of the screen's ListMenu, reached with
        // setAccessible.
        Field lines = ListMenu.class.getDeclaredField("optionLabels");
        lines.setAccessible(true);
        String page = String.join("\n", (String[]) lines.get(Phone.screenField("menu")));
        assertTrue(page, page.contains("1.0.0"));
        // The literal token must not appear, so the version text has to be substituted before
        // display.
        assertTrue(page, !page.contains("SET_VERSION_STRING"));

        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the help topics", () -> Phone.screenSlots("vars")[7] == 33);
    }
}
