import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/** The start: shows the Game canvas and runs its loop; the program ends when the loop stops. */
public final class CMIDlet extends MIDlet {

    public static CMIDlet instance;

    protected void startApp() {
        if (instance != null) {
            return;
        }
        instance = this;
        Game.channelUrl = getAppProperty("Channel-URL");
        Game.menuImage = GfxUtil.loadImage("menu", true);
        MainMenu.images = new Image[]{Game.menuImage};
        Game game = new Game();
        Display.getDisplay(this).setCurrent(game);
        new Thread(game).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        Game.running = false;
    }
}
