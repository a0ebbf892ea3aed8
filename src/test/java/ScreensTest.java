/*
 * Screens are opened directly by pushState or their public flags, and the painted frame is read
 * through Phone.screen and matched by counts of pixels near a colour. Drawing helpers are called
 * on a private 176 x 220 image instead, so the loop never draws over what they leave.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The screens and drawing calls that the game's other parts open; each test starts and ends on the main menu. */
public class ScreensTest extends Phone {

    @Test
    public void recordsShowTheirRowsOrTheNoneMessageAndBackReturns() throws Exception {
        // pushState runs on this thread, the loop draws on its own: load once first, so that the
        // loop never finds the records unset between pushState's push and its load.
        MainMenu.loadResources();
        MainMenu.pushState(1);
        int[] rgb = screen();
        // The 176 x 16 band below the centre must not be all the centre pixel's colour, so the
        // no-records message shows there.
        assertTrue(count(rgb, rgb[100 * 176 + 88], 0, 102, 176, 16) < 176 * 16);
        press(BACK);
        assertEquals(0, MainMenu.currentState);

        // Each record is written the way loadRecords reads it: the name with writeUTF, then the
        // score as an int.
        RecordStore store = RecordStore.openRecordStore("records", true);
        for (String[] row : new String[][]{{"ab", "1234"}, {"cd", "56"}}) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(row[0]);
            out.writeInt(Integer.parseInt(row[1]));
            store.addRecord(bytes.toByteArray(), 0, bytes.size());
        }
        store.closeRecordStore();
        MainMenu.pushState(1);
        frames(25);
        rgb = screen();
        // White names must sit in the rows at y 5 and y 25, and nothing white in the third row's
        // place.
        assertTrue(count(rgb, 0xFFFFFF, 0, 5, 50, 14) > 0);
        assertTrue(count(rgb, 0xFFFFFF, 0, 25, 50, 14) > 0);
        assertEquals(0, count(rgb, 0xFFFFFF, 0, 45, 50, 14));
        // The counts expect every pixel of each 8 x 10 digit cell to be near 0xC0C0C0, so "1234"
        // gives 4 * 8 * 10 = 320 and "56" gives 160.
        assertEquals(4 * 8 * 10, count(rgb, 0xC0C0C0, 115, 6, 61, 10));
        assertEquals(2 * 8 * 10, count(rgb, 0xC0C0C0, 115, 26, 61, 10));
        press(BACK);
        assertEquals(0, MainMenu.currentState);
    }

    @Test
    public void difficultyFlipsOncePerPressHoweverLongItIsHeld() throws Exception {
        MainMenu.pushState(2);
        assertEquals(1, count(screen(), 0x131D3A, 88, 50, 1, 1));
        boolean before = Game.hardMode;
        boolean last = before;
        int flips = 0;
        // FIRE is held for about 400 ms with no release; polled every 10 ms, hardMode must change
        // exactly once.
        display().keyPressed(FIRE);
        for (int i = 0; i < 40; i++) {
            sleep(10);
            flips += Game.hardMode != last ? 1 : 0;
            last = Game.hardMode;
        }
        display().keyReleased(FIRE);
        assertEquals(1, flips);
        press('5');
        assertEquals(before, Game.hardMode);
        press(BACK);
        assertEquals(0, MainMenu.currentState);
    }

    @Test
    public void visitDialogShowsItsQuestionAndBackClosesIt() throws Exception {
        MainMenu.confirmingVisit = true;
        int[] rgb = screen();
        // The dialog must cover the centre with black, where the menu image otherwise shows
        // 0x203060.
        assertEquals(0, rgb[50 * 176 + 88]);
        assertTrue(count(rgb, 0xFFFFFF, 10, 20, 156, 2 * (TextMetrics.lineHeight + 2)) > 0);
        press(BACK);
        assertFalse(MainMenu.confirmingVisit);
        // RIGHT must move the cursor again, so the closed dialog no longer takes the keys; % 6
        // covers the wrap from item 5.
        int item = cursor();
        press(RIGHT);
        assertEquals((item + 1) % 6, cursor());
    }

    @Test
    public void pushStateCutsBackToAScreenAlreadyOnTheStack() throws Exception {
        // Pushing screen 1 when it is already on the stack must cut the stack back to screens 0
        // and 1, so one BACK reaches the main menu.
        MainMenu.pushState(1);
        MainMenu.pushState(2);
        MainMenu.pushState(1);
        assertEquals(1, field("stackTop"));
        assertEquals(1, MainMenu.currentState);
        press(BACK);
        assertEquals(0, MainMenu.currentState);
    }

    @Test
    public void layoutPanelDrawsBandAndShiftedIndicator() {
        for (int id = 0x50000; id <= 0x50003; id++) {
            assertNotNull(MainMenu.getLayout(id));
        }
        assertNull(MainMenu.getLayout(0x50004));
        Game.indicatorVisible[0] = true;
        Game.indicatorShift = 10;
        // Each pair is a layout id and the x at row 132 where its white indicator must show, with
        // indicatorShift 10.
        int[][] tips = {{0x50000, 151}, {0x50001, 25}};
        for (int[] tip : tips) {
            Image image = Image.createImage(176, 220);
            Graphics graphics = image.getGraphics();
            MainMenu.drawLayoutPanel(graphics, tip[0], new Actor(), 0, false);
            assertEquals(0, graphics.getTranslateX());
            int[] rgb = new int[176 * 220];
            image.getRGB(rgb, 0, 176, 0, 0, 176, 220);
            assertEquals(0x52EB52, rgb[147 * 176 + 88] & 0xFFFFFF);
            assertEquals(0, rgb[160 * 176 + 88] & 0xFFFFFF);
            assertEquals(0xFFFFFF, rgb[132 * 176 + tip[1]] & 0xFFFFFF);
        }
    }

    @Test
    public void drawFrameDrawsCentredAndWrapsTheFrameIndex() {
        Image image = Image.createImage(176, 220);
        Graphics graphics = image.getGraphics();
        assertEquals(0, MainMenu.drawFrame(graphics, 1, 0, 0, 88, 102));
        int[] rgb = new int[176 * 220];
        image.getRGB(rgb, 0, 176, 0, 0, 176, 220);
        // Colour 0x203060 must reach the top-left pixel and (175, 205), while row 207 stays white,
        // a new image's colour.
        assertEquals(0x203060, rgb[0] & 0xFFFFFF);
        assertEquals(0x203060, rgb[205 * 176 + 175] & 0xFFFFFF);
        assertEquals(0xFFFFFF, rgb[207 * 176] & 0xFFFFFF);
    }

    @Test
    public void wrappedTextBreaksAtAmpersandAndWidth() {
        Graphics graphics = Image.createImage(176, 220).getGraphics();
        graphics.setFont(TextMetrics.font);
        int line = TextMetrics.lineHeight + 2;
        // Rects hold x, y, width and height at indexes 1 to 4, as drawTextIn reads them; the width
        // fits three 'a' glyphs.
        int[] rect = {-1, 0, 20, 3 * TextMetrics.font.charWidth('a'), 100};
        // The result is the y below the text: "a&b" breaks into 2 lines, so 20 + 2 * line.
        assertEquals(20 + 2 * line, MainMenu.drawWrappedText(graphics, "a&b", 0, rect, 20));
        // Seven 'a's at three per line wrap as aaa, aaa, a: 3 lines.
        assertEquals(20 + 3 * line, MainMenu.drawWrappedText(graphics, "aaaaaaa", 0, rect, 20));
    }
}
