/*
 * Starts the first tutorial from the help tutorial list and checks the play screen and slot 45.
 * After FIRE ends it, the list returns with the same row still selected.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HelpTutorialTest {

    @Test
    public void aTutorialFromHelpPlaysThenTheListShowsAgain() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        Phone.choose(2 + Phone.comicsRow());
        Phone.waitFor("the help topics", () -> Phone.screenSlots("vars")[7] == 33);
        Phone.choose(2);
        Phone.waitFor("the tutorial list", () -> Phone.screenSlots("vars")[7] == 51);
        Phone.choose(1);
        // The tutorial counts as running once state slot 130 is positive; state slot 0 then reads
        // 14.
        Phone.waitFor("the tutorial", () -> Phone.screenSlots("state")[130] > 0);
        assertEquals(14, Phone.screenSlots("state")[0]);
        assertEquals(1, GameData.globals[45]);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("the list again", () -> Phone.screenSlots("vars")[7] == 51);
        // The selection comes back as 1, the row that was chosen before the tutorial.
        assertEquals(1, ((ListMenu) Phone.screenField("menu")).getSelection());
    }
}
