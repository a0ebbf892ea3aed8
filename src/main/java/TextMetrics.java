import javax.microedition.lcdui.Font;

/** The one font the title flow writes with, and the sizes derived from it. */
public final class TextMetrics {

    public static final Font font = Font.getDefaultFont();
    public static final int lineHeight = font.getHeight();
    // Added to a line's vertical centre, it gives the baseline of text centred on that line.
    public static final int fontOffset = font.getBaselinePosition() - lineHeight / 2;
}
