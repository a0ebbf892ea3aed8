import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The canvas and its frame loop. Each frame is drawn into a 176 x 220 image whose Graphics is kept
 * here for the drawing calls that take none. States: 2 the title menu (MainMenu's screen stack),
 * 3 a running level.
 */
public final class Game extends Canvas implements Runnable {

    public static boolean running = true;
    public static boolean deferredExit;
    public static boolean exitPending;
    public static long frameDelay = 50L;
    public static byte state;
    public static int level;
    public static int menuShown;

    public static int savedLevel;
    public static boolean confirmingNoSave;
    // Rows {place, name, score}, read from the "records" store.
    public static String[][] records;
    public static Stepper recordReveal;
    public static Image digitsImage;
    public static Image fontImage;

    public static boolean hardMode;
    public static String channelUrl;
    public static String[] wrappedText;
    public static int page;
    public static int pageCount;
    public static Image menuImage;
    public static boolean[] indicatorVisible = new boolean[1];
    public static int indicatorShift;

    private static final Image screen = Image.createImage(176, 220);
    private static final Graphics g = screen.getGraphics();

    public Game() {
        setFullScreenMode(true);
        g.setFont(TextMetrics.font);
    }

    public void run() {
        enterState((byte) 2);
        while (running && !exitPending) {
            long start = System.currentTimeMillis();
            g.setClip(0, 0, 176, 220);
            g.setColor(0);
            g.fillRect(0, 0, 176, 220);
            if (state == 2) {
                MainMenu.updateCurrent();
                MainMenu.drawStack(g);
            } else {
                drawBackdrop(g, 0x203040);
                g.setColor(0xFFFFFF);
                g.drawString("\u5173\u5361 " + level, 88, 102, 65);
                // The right soft key calls the title menu back.
                if (Keys.isPressed(262144)) {
                    Keys.clear();
                    enterState((byte) 2);
                }
            }
            repaint();
            serviceRepaints();
            long wait = frameDelay - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
                running = false;
            }
        }
        CMIDlet.instance.notifyDestroyed();
    }

    protected void paint(Graphics graphics) {
        graphics.drawImage(screen, 0, 0, 20);
    }

    protected void keyPressed(int keyCode) {
        Keys.down |= keyBit(keyCode);
    }

    protected void keyReleased(int keyCode) {
        Keys.down &= ~keyBit(keyCode);
    }

    // Arrows and 2/4/6/8 move, the centre key fires, the left soft key is back, the right confirm.
    private static int keyBit(int keyCode) {
        switch (keyCode) {
            case -1:
            case '2':
                return 1;
            case -2:
            case '8':
                return 2;
            case -3:
            case '4':
                return 4;
            case -4:
            case '6':
                return 8;
            case '5':
                return 512;
            case -5:
                return 65536;
            case -6:
                return 131072;
            case -7:
                return 262144;
            default:
                return 0;
        }
    }

    public static void enterState(byte newState) {
        state = newState;
        if (newState == 2) {
            MainMenu.pushState(0);
        }
    }

    /** Leaves the title flow for the running level; its own play is not in this code. */
    public static void startLevel(int newLevel) {
        level = newLevel;
        state = 3;
    }

    public static void resetMenu() {
        page = 0;
    }

    public static void openChannel(MIDlet midlet, String url) {
        try {
            midlet.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
        running = false;
    }

    /** Reads the level kept in the "save" store; none gives 0. */
    public static void loadSave() {
        DataInputStream[] rows = readStore("save");
        try {
            savedLevel = rows.length > 0 ? rows[0].readInt() : 0;
        } catch (Exception e) {
            savedLevel = 0;
        }
    }

    public static void loadRecords() {
        DataInputStream[] rows = readStore("records");
        records = new String[rows.length][];
        try {
            for (int i = 0; i < rows.length; i++) {
                records[i] = new String[]{String.valueOf(i + 1), rows[i].readUTF(), String.valueOf(rows[i].readInt())};
            }
        } catch (Exception e) {
            records = new String[0][];
        }
    }

    private static DataInputStream[] readStore(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            DataInputStream[] rows = new DataInputStream[store.getNumRecords()];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = new DataInputStream(new ByteArrayInputStream(store.getRecord(i + 1)));
            }
            store.closeRecordStore();
            return rows;
        } catch (Exception e) {
            return new DataInputStream[0];
        }
    }

    /** The lines of text no wider than width; '&' ends a line. */
    public static String[] wrapText(String text, Font font, int width) {
        Vector lines = new Vector();
        int start = 0;
        int lineWidth = 0;
        for (int pos = 0; pos < text.length(); pos++) {
            char c = text.charAt(pos);
            lineWidth += font.charWidth(c);
            if (c == '&' || lineWidth > width) {
                lines.addElement(text.substring(start, pos));
                start = c == '&' ? pos + 1 : pos;
                lineWidth = c == '&' ? 0 : font.charWidth(c);
            }
        }
        if (start < text.length()) {
            lines.addElement(text.substring(start));
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** The title and the current page of wrappedText, in a 136-pixel column. */
    public static void drawPanel(Graphics graphics, String title) {
        drawBackdrop(graphics, 0);
        graphics.setColor(0xFFFFFF);
        graphics.drawString(title, 88, 4, 17);
        int step = TextMetrics.lineHeight + 2;
        int perPage = 176 / step;
        pageCount = (wrappedText.length + perPage - 1) / perPage;
        for (int i = 0; i < perPage && page * perPage + i < wrappedText.length; i++) {
            graphics.drawString(wrappedText[page * perPage + i], 20, 24 + i * step, 20);
        }
    }

    public static void drawBackdrop(Graphics graphics, int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, 176, 205);
    }

    /** Draws text in color over a one-pixel shadow in shadowColor; x -1 centres it. */
    public static void drawLabel(String text, int x, int y, int color, int shadowColor, int anchor) {
        if (x < 0) {
            x = (176 - g.getFont().stringWidth(text)) / 2;
        }
        g.setColor(shadowColor);
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /** Each label over its soft key: back on the left, confirm on the right. */
    public static void drawSoftKeys(String confirmLabel, String backLabel) {
        g.setClip(0, 0, 176, 220);
        g.setColor(0xFFFFFF);
        g.drawString(backLabel, 2, 219, 36);
        g.drawString(confirmLabel, 174, 219, 40);
    }

    /** Draws text at the rect's corner, clipped to the rect; then the clip is the 176 x 205 area again. */
    public static void drawTextIn(Graphics graphics, String text, int[] rect, int anchor) {
        graphics.setClip(rect[1], rect[2], rect[3], rect[4]);
        graphics.drawString(text, rect[1], rect[2], anchor);
        graphics.setClip(0, 0, 176, 205);
    }

    public static void drawRegion(Graphics graphics, Image image, int srcX, int srcY, int w, int h, int x, int y,
                                  int anchor, int transform) {
        graphics.drawRegion(image, srcX, srcY, w, h, transform, x, y, anchor);
    }

    /** A triangle pointing down with its tip at (x, y), size pixels high, shown on every other frame. */
    public static void drawIndicator(Graphics graphics, byte size, int frame, int x, int y) {
        if ((frame & 1) == 0) {
            graphics.setColor(0xFFFFFF);
            graphics.fillTriangle(x - size * 3, y - size * 6, x + size * 3, y - size * 6, x, y);
        }
    }
}
