/*
 * With Game.deferredExit set, confirming exit item 5 must raise exitPending, whose loop end
 * destroys the MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class DeferredExitTest extends Phone {

    @Test
    public void deferredExitSetsExitPendingAndEndsTheProgram() throws Exception {
        Game.deferredExit = true;
        choose(5);
        press(CONFIRM);
        assertTrue(Game.exitPending);
        assertTrue(ended());
    }
}
