/*
 * Confirming exit item 5 must clear Game.running; the loop then ends and destroys the MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest extends Phone {

    @Test
    public void exitConfirmEndsTheProgram() throws Exception {
        choose(5);
        press(CONFIRM);
        assertFalse(Game.running);
        assertTrue(ended());
    }
}
