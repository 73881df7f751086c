import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ContactTest {

    static int inState(Sprite[] sprites, int[] state, int type, int mode) {
        int n = 0;
        for (int i = state[214 + type]; i < state[214 + type] + state[131 + type]; i++)
            if (sprites[i].data[7] == mode)
                n++;
        return n;
    }

    @Test
    public void anEnemyFlownIntoCrashesThePlaneAndATankFlownIntoIsHit() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        Phone.toPlane(2);
        Phone.takeOff();
        int[] state = Phone.screenSlots("state");
        Sprite[] sprites = (Sprite[]) Phone.screenField("sprites");
        Phone.flyInto(11, () -> state[95] > state[94]);
        assertEquals(10, sprites[state[245]].data[7]);       // the plane tumbles, then blinks
        assertEquals(1, inState(sprites, state, 11, 2));      // the enemy flies on without contact for a while
        Phone.flyInto(6, () -> state[79] > 0);
        assertEquals(1, inState(sprites, state, 6, 2));       // the tank is hit: it drives off, then is gone
        assertTrue(state[85] >= 30);                          // its points (30, times a running multiplier)
        assertTrue(state[18] >= state[85]);
    }
}
