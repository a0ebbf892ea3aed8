/*
 * Each of the six title items is worked by key presses on the running emulator, and its effect is
 * read from Game and MainMenu fields, the painted screen, System.out and the "save" store. Tests
 * that start a level end with CONFIRM, whose key the loop answers by re-entering the title menu.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The title menu's jobs; each test starts and ends on the main menu. */
public class TitleMenuTest extends Phone {

    @Test
    public void startShowsMenuImageAndLabelColours() throws Exception {
        select(0);
        int[] rgb = screen();
        // The menu image's colour at the centre.
        assertEquals(0x203060, rgb[50 * 176 + 88]);
        // In label rows 170 to 204, item 0 expects a 0xFF00FF label and no 0xFF0000 one; item 2
        // swaps them.
        assertTrue(count(rgb, 0xFF00FF, 0, 170, 176, 35) > 0);
        assertEquals(0, count(rgb, 0xFF0000, 0, 170, 176, 35));
        select(2);
        rgb = screen();
        assertTrue(count(rgb, 0xFF0000, 0, 170, 176, 35) > 0);
        assertEquals(0, count(rgb, 0xFF00FF, 0, 170, 176, 35));
    }

    @Test
    public void cursorWrapsAtBothEnds() throws Exception {
        select(0);
        // LEFT from item 0 wraps to 5, RIGHT from 5 back to 0.
        press(LEFT);
        assertEquals(5, cursor());
        press(RIGHT);
        assertEquals(0, cursor());
    }

    @Test
    public void newGameStartsLevelZeroAndRightSoftKeyCallsMenuBack() throws Exception {
        choose(0);
        assertTrue(until(() -> Game.state == 3 && Game.level == 0));
        // A started level must leave the frame delay at 70 ms and no menu screen current (-1).
        assertEquals(70L, Game.frameDelay);
        assertEquals(-1, MainMenu.currentState);
        // The right soft key, bit 262144, makes the loop re-enter state 2, which pushes screen 0.
        press(CONFIRM);
        assertTrue(until(() -> Game.state == 2 && MainMenu.currentState == 0 && Game.menuShown == 1));
    }

    @Test
    public void continueWithoutSaveAsksFirst() throws Exception {
        saveLevel(-1);
        choose(1);
        assertTrue(Game.confirmingNoSave);
        assertEquals(0, screen()[50 * 176 + 88]);
        press(BACK);
        assertFalse(Game.confirmingNoSave);
        // LEFT from item 1 landing on 0 shows BACK gave the keys back to the menu.
        press(LEFT);
        assertEquals(0, cursor());
        choose(1);
        // Confirming the question starts level 0.
        press(CONFIRM);
        assertTrue(until(() -> Game.state == 3 && Game.level == 0));
        // Back to the title menu for the next test.
        press(CONFIRM);
    }

    @Test
    public void continueStartsSavedLevel() throws Exception {
        saveLevel(2);
        choose(1);
        assertTrue(until(() -> Game.state == 3 && Game.level == 2));
        press(CONFIRM);
    }

    @Test
    public void moreGamesCallsPaySystemWithTheMidlet() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        // System.out is captured only across choose(2), where PaySystem.moreGame prints its
        // argument.
        System.setOut(new PrintStream(out, true));
        choose(2);
        System.setOut(old);
        // The printed text must name the running MIDlet through its toString.
        assertTrue(out.toString().contains("PaySystem.moreGame(" + CMIDlet.instance + ")"));
    }

    @Test
    public void helpPagesWithinItsTextAndBackReturns() throws Exception {
        choose(3);
        assertEquals(3, MainMenu.currentState);
        assertEquals("<\u6545\u4e8b\u7b80\u4ecb>", Game.wrappedText[0]);
        for (String line : Game.wrappedText) {
            // Every line must fit the 136-pixel column drawPanel writes in.
            assertTrue(line, TextMetrics.font.stringWidth(line) <= 136);
        }
        assertTrue(Game.pageCount > 1);
        // LEFT on page 0 must stay there, and pageCount RIGHT presses must stop on the last page.
        press(LEFT);
        assertEquals(0, Game.page);
        for (int i = 0; i < Game.pageCount; i++) {
            press(RIGHT);
        }
        assertEquals(Game.pageCount - 1, Game.page);
        press(BACK);
        assertEquals(0, MainMenu.currentState);
        choose(3);
        // Reopening help must start from page 0 again.
        assertEquals(0, Game.page);
        press(BACK);
    }

    @Test
    public void aboutShowsServiceTextAndBackReturns() throws Exception {
        choose(4);
        assertEquals(4, MainMenu.currentState);
        // The about text must wrap into exactly these two lines.
        assertArrayEquals(new String[]{"\u5ba2\u670d\u7535\u8bdd\uff1a", "000-00000000"}, Game.wrappedText);
        press(BACK);
        assertEquals(0, MainMenu.currentState);
    }

    @Test
    public void exitCancelledGivesKeysBackToMenu() throws Exception {
        choose(5);
        assertTrue(MainMenu.confirmingExit);
        press(BACK);
        assertFalse(MainMenu.confirmingExit);
        press(RIGHT);
        assertEquals(0, cursor());
        // Cancelling keeps the loop running.
        assertTrue(Game.running);
    }

    /** Writes the "save" store with level, or empties it for a negative one. */
    static void saveLevel(int level) throws Exception {
        try {
            RecordStore.deleteRecordStore("save");
        } catch (Exception e) {
            // there was none
        }
        // A negative level leaves no store, which readStore then creates empty, so loadSave yields
        // 0.
        if (level >= 0) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // One int per record, the layout loadSave reads with readInt from record 1.
            new DataOutputStream(bytes).writeInt(level);
            RecordStore store = RecordStore.openRecordStore("save", true);
            store.addRecord(bytes.toByteArray(), 0, bytes.size());
            store.closeRecordStore();
        }
    }
}
