package youkele;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the youkele billing and ads SDK, which no registry serves: it shows no "more games"
 * page and only reports the call.
 */
public final class PaySystem {

    public static void moreGame(MIDlet midlet) {
        System.out.println("PaySystem.moreGame(" + midlet + ")");
    }
}
