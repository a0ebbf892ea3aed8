/*
 * Confirming the visit dialog must hand Game.channelUrl to the phone and end the program; the
 * printed output shows the request.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class VisitTest extends Phone {

    @Test
    public void visitConfirmHandsTheChannelToThePhoneAndExits() throws Exception {
        // startApp copies the jad's Channel-URL property here.
        assertEquals("http://localhost:8080/", Game.channelUrl);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        MainMenu.confirmingVisit = true;
        press(CONFIRM);
        assertTrue(ended());
        assertTrue(until(() -> out.toString().contains("http://localhost:8080/")));
    }
}
