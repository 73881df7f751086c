import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void theEngineRunsTheFrontEndPastItsFirstPhase() throws Exception {
        Phone.start();
        Phone.waitFor("the front end", () -> Phone.engine.screen instanceof GameScreen);
        Phone.waitFor("the phase after the start", () -> Phone.screenSlots("vars")[0] >= 6);
        assertTrue(GameData.globals[15] == 0);
    }
}
