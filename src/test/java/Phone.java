import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the program in MicroEmulator's Headless host in this JVM, once a test class, and works its keys. */
public abstract class Phone {

    static final int LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -6, CONFIRM = -7;

    @BeforeClass
    public static void start() {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[]{"--appclassloader", "system", "--propertiesjad", "game.jad", "CMIDlet"});
        until(() -> Game.menuShown == 1);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(CMIDlet.instance).getDisplayAccess();
    }

    /** Presses a key until a handler takes it (or a second passes), then lets it go. */
    static void press(int keyCode) {
        // Taken once: a press that ends the program takes the display away before the key is let go.
        DisplayAccess display = display();
        display.keyPressed(keyCode);
        until(() -> Keys.down != 0);
        until(() -> Keys.down == 0);
        display.keyReleased(keyCode);
        frames(2);
    }

    static void frames(int count) {
        sleep(count * Game.frameDelay);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits up to a second for the condition; returns it. */
    static boolean until(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            sleep(10);
        }
        return condition.getAsBoolean();
    }

    static Object field(String name) throws Exception {
        Field field = MainMenu.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    static int cursor() throws Exception {
        return ((byte[]) field("mainCursor"))[0];
    }

    /** Moves the main menu's cursor to item. */
    static void select(int item) throws Exception {
        for (int i = 0; i < 6 && cursor() != item; i++) {
            press(RIGHT);
        }
    }

    static void choose(int item) throws Exception {
        select(item);
        press(CONFIRM);
    }

    /** Whether the emulator has destroyed the MIDlet. */
    static boolean ended() {
        return until(() -> MIDletBridge.getCurrentMIDlet() != CMIDlet.instance);
    }

    /**
     * The screen as the phone paints it, as 0xRRGGBB pixels 176 wide: taken while the game loop
     * sleeps between frames, and the same twice 37 ms apart, so that no half-drawn frame is taken.
     */
    static int[] screen() {
        int[] last = null;
        int[] rgb = null;
        while (last == null || !Arrays.equals(last, rgb)) {
            last = rgb;
            sleep(37);
            until(Phone::betweenFrames);
            Image image = Image.createImage(176, 220);
            display().paint(image.getGraphics());
            rgb = new int[176 * 220];
            image.getRGB(rgb, 0, 176, 0, 0, 176, 220);
            for (int i = 0; i < rgb.length; i++) {
                rgb[i] &= 0xFFFFFF;
            }
        }
        return rgb;
    }

    static boolean betweenFrames() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (int i = 1; i < stack.length; i++) {
                if (stack[i].getClassName().equals("Game") && stack[i].getMethodName().equals("run")) {
                    return stack[i - 1].getClassName().equals("java.lang.Thread") && stack[i - 1].getMethodName().equals("sleep");
                }
            }
        }
        return false;
    }

    /** How many pixels of the rect are near the color (text is drawn smoothed). */
    static int count(int[] rgb, int color, int x, int y, int w, int h) {
        int n = 0;
        for (int j = y; j < y + h; j++) {
            for (int i = x; i < x + w; i++) {
                int near = 1;
                for (int shift = 0; shift < 24; shift += 8) {
                    near &= Math.abs((rgb[j * 176 + i] >> shift & 255) - (color >> shift & 255)) < 48 ? 1 : 0;
                }
                n += near;
            }
        }
        return n;
    }
}
