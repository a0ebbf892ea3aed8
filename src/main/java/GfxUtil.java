import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Image loading and the drawing helpers the title screens share. */
public final class GfxUtil {

    /** Loads an image from the jar's root; png adds the ".png" ending to name. */
    public static Image loadImage(String name, boolean png) {
        try {
            return Image.createImage("/" + name + (png ? ".png" : ""));
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /** Blends one ARGB colour over the rect, for example 102 << 24 for black at alpha 0x66. */
    public static void fillTranslucent(Graphics graphics, int x, int y, int w, int h, int argb) {
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = argb;
        }
        graphics.drawImage(Image.createRGBImage(pixels, w, h, true), x, y, 20);
    }

    /** Draws number's digits from left to right at the rect's corner, each glyph cut from the 0-9 strip. */
    public static void drawNumber(Graphics graphics, Image digits, String number, int[] rect, int w, int h) {
        for (int i = 0; i < number.length(); i++) {
            graphics.drawRegion(digits, (number.charAt(i) - '0') * w, 0, w, h, 0, rect[1] + i * w, rect[2], 20);
        }
    }
}
