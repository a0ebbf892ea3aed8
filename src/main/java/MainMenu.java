/*
 * Runs the front-end screens (main menu, records, difficulty, help and about) as a stack of
 * integer screen ids. pushState and popState keep stateStack and currentState; pushing also calls
 * loadScreen to prepare text or resources. updateCurrent routes input to the top screen, while
 * drawStack paints every stacked screen from bottom to top. Main-menu input goes through a
 * three-byte cursor read by pollCursor, and modal flags for exit, channel visit and missing save
 * take priority over it. Helpers for anchors, wrapped text, sprite frames and fixed panel layouts
 * work in a 176x205 area centred on (88,102), sharing page, text and flag state with Game.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import youkele.PaySystem;

public final class MainMenu {

    /**
     * Rows whose first value is negative are looked up by their row position from frameTable
     * parts; values 4 and 5 of a row are read as width and height.
     */
    private static final short[][] spriteIndex = {};
    /**
     * Indexed [set][group][frame], each frame a flat run of triples: spriteIndex row, x offset, y
     * offset.
     */
    public static final short[][][][] frameTable = {};
    /**
     * Filled by buildFrameCache with decimal-string keys of set<<16 | group<<8 | frame mapped to
     * int[][] rect tables {id, x, y, w, h}.
     */
    private static Hashtable layoutCache;
    /**
     * Screen id on top of stateStack, or -1 when the stack is empty; updateCurrent dispatches on
     * it.
     */
    public static int currentState;
    /**
     * Entries 0..stackTop are live, bottom first; slots above stackTop keep stale values.
     */
    private static int[] stateStack;
    /**
     * Index of the top live entry; -1 means empty.
     */
    private static int stackTop;

    static {
        // Every slot is set to -1 and the stack is marked empty, so updateCurrent and drawStack do
        // nothing until the first pushState.
        stateStack = new int[15];
        stackTop = -1;
        currentState = -1;
        for (int i = stateStack.length - 1; i >= 0; i--) {
            stateStack[i] = -1;
        }
        // Runs here because it reads spriteIndex and frameTable, whose initializers come earlier
        // in the class and are already set.
        buildFrameCache();
        placeholderNames = new String[]{"xx", "yy"};
        nameCursor = new byte[3];
        initCursor(MainMenu.nameCursor, MainMenu.placeholderNames.length, 0);
        // Positions in this array are the mainCursor indices that handleMainInput switches on, so
        // the six items wrap over 0..5.
        mainMenuItems = new String[]{"\u65b0\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u66f4\u591a\u6e38\u620f",
                " \u5e2e\u52a9 ", " \u5173\u4e8e ", " \u9000\u51fa "};
        confirmingVisit = false;
        mainCursor = new byte[3];
        initCursor(MainMenu.mainCursor, MainMenu.mainMenuItems.length, 0);
        helpFrame = 0;
        // Each rect is {id, x, y, w, h}; getLayout maps ids 327680..327683 (5<<16 plus 0..3) to
        // these four layouts, and only the first two carry a third rect for the indicator.
        layouts = new int[][][]{{{-1, 8, 147, 160, 58}, {-1, 8, 113, 80, 22}, {-1, 106, 85, 70, 50}},
                {{-1, 8, 147, 160, 58}, {-1, 168, 113, 80, 22}, {-1, 0, 85, 70, 50}},
                {{-1, 0, 147, 176, 58}, {-1, 0, 131, 16, 16}},
                {{-1, 58, 102 - TextMetrics.lineHeight, 60, 2 * TextMetrics.lineHeight}}};
        // Sprite 0 covers a 176x208 region at (0,0) of images[0]; drawFrame reads rows as {image
        // index, src x, src y, w, h, optional extra}.
        spriteRects = new short[][]{{0, 0, 0, 176, 208}};
        // Both frame sets hold one group with one frame made of a single part: sprite 0 at offset
        // (0,0).
        spriteFrames = new short[][][][]{{{{0, 0, 0}}}, {{{0, 0, 0}}}};
    }

    // cursor layout: [selected index, item count, axis (0 = left/right keys, 1 = up/down keys)]
    private static void initCursor(byte[] cursor, int count, int axis) {
        cursor[0] = 0;
        // Count and axis are stored as bytes, so a count above 127 would wrap negative.
        cursor[1] = (byte) count;
        cursor[2] = (byte) axis;
    }

    /**
     * Moves the cursor with wrap-around; returns -1 on confirm, -2 on back, 0 otherwise.
     */
    private static int pollCursor(byte[] cursor) {
        int result = 0;
        // Keys 4 or 1 step back, depending on the axis; from index 0 the predecrement gives -1,
        // which wraps to count-1, e.g. 0 becomes 5 with six items.
        if (cursor[2] == 0 && Keys.isPressed(4) || cursor[2] == 1 && Keys.isPressed(1)) {
            Keys.clear();
            cursor[0] = --cursor[0] < 0 ? (byte) (cursor[1] - 1) : cursor[0];
        }
        // Keys 8 or 2 step forward; index count-1 wraps to 0, e.g. 5 becomes 0 with six items.
        if (cursor[2] == 0 && Keys.isPressed(8) || cursor[2] == 1 && Keys.isPressed(2)) {
            Keys.clear();
            cursor[0] = ++cursor[0] > cursor[1] - 1 ? 0 : cursor[0];
        }
        // Confirm is tested first, so when confirm and back are both down the result is -1.
        if (Keys.isPressed(327680)) {
            Keys.clear();
            result = -1;
        } else if (Keys.isPressed(131072)) {
            Keys.clear();
            result = -2;
        }
        return result;
    }

    private static void buildFrameCache() {
        // Rebuilt from scratch on each call; if no row is indexed, the early return below leaves
        // this cache empty.
        layoutCache = new Hashtable<>();
        Hashtable indexed = new Hashtable<>();
        for (int i = 0; i < spriteIndex.length; i++) {
            // Only rows with a negative first value are indexed, keyed by their row position as a
            // string, which is what frameTable parts store.
            if (spriteIndex[i][0] < 0) {
                indexed.put(String.valueOf(i), spriteIndex[i]);
            }
        }
        if (indexed.size() == 0) {
            return;
        }
        for (int set = 0; set < frameTable.length; set++) {
            for (int group = 0; group < frameTable[set].length; group++) {
                for (int frame = 0; frame < frameTable[set][group].length; frame++) {
                    Vector rects = new Vector<>();
                    int parts = frameTable[set][group][frame].length / 3;
                    // A frame with fewer than three values still counts as one part, read from its
                    // first three values.
                    int count = parts == 0 ? 1 : parts;
                    for (int part = 0; part < count; part++) {
                        String key = String.valueOf(frameTable[set][group][frame][part * 3]);
                        // Parts naming rows that were not indexed are skipped.
                        if (indexed.containsKey(key)) {
                            short[] entry = (short[]) indexed.get(key);
                            short id = entry[0];
                            short width = entry[4];
                            short height = entry[5];
                            short offX = frameTable[set][group][frame][part * 3 + 1];
                            short offY = frameTable[set][group][frame][part * 3 + 2];
                            // The rect is centred on (88,102) plus the part offset; a 40x20 sprite
                            // at offset (10,-5) lands at x 10-20+88=78 and y -5-10+102=87.
                            rects.addElement(new int[]{id, offX - (width >> 1) + 88, offY - (height >> 1) + 102, width, height});
                        }
                    }
                    // Frames with no matched part get no entry, so an absent key means nothing to
                    // draw.
                    if (rects.size() != 0) {
                        int[][] table = new int[rects.size()][5];
                        for (int i = 0; i < table.length; i++) {
                            table[i] = (int[]) rects.elementAt(i);
                        }
                        // Group and frame each need to stay under 256 for keys to stay distinct;
                        // set 5, group 0, frame 0 gives "327680".
                        layoutCache.put(String.valueOf(set << 16 | group << 8 | frame), table);
                    }
                }
            }
        }
    }

    /**
     * Returns the point of a rect {id, x, y, w, h} that matches the given Graphics anchor.
     */
    private static int[] anchorPoint(int[] rect, int anchor) {
        int[] point = new int[2];
        // Anchors are MIDP Graphics bit sums such as 3 HCENTER|VCENTER, 20 TOP|LEFT, 33
        // HCENTER|BOTTOM and 65 HCENTER|BASELINE. Any other value yields (0,0); e.g. rect
        // {-1,106,85,70,50} with 33 gives (141,135).
        switch (anchor) {
            case 3:
                point[0] = rect[1] + (rect[3] >> 1);
                point[1] = rect[2] + (rect[4] >> 1);
                break;
            case 6:
                point[0] = rect[1];
                point[1] = rect[2] + (rect[4] >> 1);
                break;
            case 10:
                point[0] = rect[1] + rect[3];
                point[1] = rect[2] + (rect[4] >> 1);
                break;
            case 17:
                point[0] = rect[1] + (rect[3] >> 1);
                point[1] = rect[2];
                break;
            case 20:
                point[0] = rect[1];
                point[1] = rect[2];
                break;
            case 24:
                point[0] = rect[1] + rect[3];
                point[1] = rect[2];
                break;
            case 33:
                point[0] = rect[1] + (rect[3] >> 1);
                point[1] = rect[2] + rect[4];
                break;
            case 36:
                point[0] = rect[1];
                point[1] = rect[2] + rect[4];
                break;
            case 40:
                point[0] = rect[1] + rect[3];
                point[1] = rect[2] + rect[4];
                break;
            case 65:
                point[0] = rect[1] + (rect[3] >> 1);
                // The baseline case centres vertically, then adds TextMetrics.fontOffset.
                point[1] = rect[2] + (rect[4] >> 1) + TextMetrics.fontOffset;
                break;
            default:
                break;
        }
        return point;
    }

    /**
     * Draws text wrapped to the width of rect; '&' forces a line break. Returns the y below the last line.
     */
    public static final int drawWrappedText(Graphics graphics, String text, int offsetY, int[] rect, int anchor) {
        String line = null;
        int width = 0;
        int x = rect[1];
        int y = rect[2];
        int maxWidth = rect[3];
        int result = 0;
        int lineStart = 0;
        for (int pos = 0; pos < text.length(); pos++) {
            // Width includes the current character, so the overflow test below fires on the first
            // character that does not fit.
            width += graphics.getFont().charWidth(text.charAt(pos));
            // '&' closes the current line without drawing itself; its added width is reset right
            // away.
            if (text.charAt(pos) == '&') {
                line = text.substring(lineStart, pos);
                lineStart = pos + 1;
                width = 0;
            } else if (width > maxWidth) {
                // Stepping back leaves the overflowing character for the next line; after the
                // loop's increment it is read again with width 0.
                pos--;
                line = text.substring(lineStart, pos + 1);
                width = 0;
                lineStart = pos + 1;
            } else if (pos == text.length() - 1) {
                line = text.substring(lineStart, pos + 1);
                width = 0;
            }
            if (line != null) {
                graphics.setClip(rect[1], rect[2], rect[3], rect[4]);
                // Each line is anchored inside a row rect of height lineHeight+2 at the current y,
                // clipped to the whole rect.
                int[] point = anchorPoint(new int[]{-1, x, y, rect[3], TextMetrics.lineHeight + 2}, anchor);
                graphics.drawString(line, point[0], point[1] + offsetY, anchor);
                // y moves down one row per drawn line, so with lineHeight 14 two lines starting at
                // y 20 return 52; empty text draws nothing and returns 0.
                result = y += TextMetrics.lineHeight + 2;
                line = null;
                // Clip goes back to the full 176x205 area after every line.
                graphics.setClip(0, 0, 176, 205);
            }
        }
        return result;
    }

    private static final void handleMainInput() {
        // drawMainMenu sets menuShown to 1, so input is ignored until the menu has been painted at
        // least once after a reset to 0.
        if (Game.menuShown == 0) return;
        // Prompts are checked in a fixed order (visit, missing save, exit) before the cursor, so
        // an open prompt takes all key handling.
        if (confirmingVisit) {
            if (Keys.isPressed(327680)) {
                confirmingVisit = false;
                // Confirm clears the flag before opening Game.channelUrl through the MIDlet
                // instance.
                Game.openChannel(CMIDlet.instance, Game.channelUrl);
                Keys.clear();
            } else if (Keys.isPressed(131072)) {
                confirmingVisit = false;
                Keys.clear();
            }
        } else if (Game.confirmingNoSave) {
            if (Keys.isPressed(327680)) {
                // Confirming continues anyway: it reloads the save, leaves the menu and starts
                // Game.savedLevel with frameDelay 70.
                Game.loadSave();
                popState();
                Game.startLevel(Game.savedLevel);
                Game.frameDelay = 70L;
                Game.confirmingNoSave = false;
                Keys.clear();
            } else if (Keys.isPressed(131072)) {
                // Back leaves the prompt by switching Game to state 2.
                Game.enterState((byte) 2);
                Game.confirmingNoSave = false;
                Keys.clear();
            }
        } else if (confirmingExit) {
            if (Keys.isPressed(327680)) {
                // On confirmed exit the menu is popped first; Game then either defers via
                // exitPending or stops by clearing running, as deferredExit decides.
                popState();
                if (Game.deferredExit) {
                    Game.exitPending = true;
                } else {
                    Game.running = false;
                }
                Keys.clear();
            } else if (Keys.isPressed(131072)) {
                // Cancelling resets menuShown to 0, so input waits for the next menu paint.
                Game.menuShown = 0;
                Game.resetMenu();
                confirmingExit = false;
                Keys.clear();
            }
        } else {
            switch (pollCursor(mainCursor)) {
                // Back on the main menu does nothing.
                case -2:
                    break;

                case -1:
                    switch (mainCursor[0]) {
                        case 0:
                            // Index 0 resets savedLevel to 0, pops the menu and starts level 0.
                            Game.savedLevel = 0;
                            popState();
                            Game.frameDelay = 70L;
                            Game.startLevel(0);
                            break;
                        case 1:
                            Game.loadSave();
                            // Index 1 loads the save; a savedLevel of 0 or below opens the
                            // missing-save prompt and keeps the menu on screen.
                            if (Game.savedLevel <= 0) {
                                Game.confirmingNoSave = true;
                                break;
                            }
                            popState();
                            Game.startLevel(Game.savedLevel);
                            Game.frameDelay = 70L;
                            break;
                        case 3:
                            // Indexes 3 and 4 replace the menu with help or about: pop, then push,
                            // which also runs loadScreen to wrap the text.
                            Game.menuShown = 0;
                            Game.resetMenu();
                            popState();
                            pushState(3);
                            break;

                        case 2:
                            // Index 2 hands off to PaySystem.moreGame and leaves the screen stack
                            // unchanged.
                            PaySystem.moreGame(CMIDlet.instance);
                            break;
                        case 4:
                            Game.menuShown = 0;
                            Game.resetMenu();
                            popState();
                            pushState(4);
                            break;
                        case 5:
                            // Index 5 only raises the exit prompt; the exit itself happens on
                            // confirm.
                            confirmingExit = true;
                            break;
                    }
                    break;

            }
        }
    }

    private static final void drawMainMenu(Graphics graphics) {
        Game.drawBackdrop(graphics, 0);
        graphics.setClip(0, 0, 176, 205);
        // Marks the menu as painted, which unlocks handleMainInput.
        Game.menuShown = 1;
        // Anchor 3 centres the menu image on (88,102).
        graphics.drawImage(Game.menuImage, 88, 102, 3);
        // Item 2 is drawn in 0xFF0000 and the others in 0xFF00FF; the label y is
        // 177+(24-lineHeight)/2-5, e.g. 176 for lineHeight 16.
        if (mainCursor[0] == 2) {
            Game.drawLabel("<< " + mainMenuItems[mainCursor[0]] + " >>", -1,
                    177 + (24 - TextMetrics.lineHeight) / 2 - 5, 0xFF0000, 0, 20);
        } else {
            Game.drawLabel("<< " + mainMenuItems[mainCursor[0]] + " >>", -1,
                    177 + (24 - TextMetrics.lineHeight) / 2 - 5, 0xFF00FF, 0, 20);
        }
        // Each prompt repaints the backdrop over the menu; if several flags are set, the
        // missing-save prompt is drawn last and is the one visible.
        if (confirmingExit) {
            Game.drawBackdrop(graphics, 0);
            graphics.setColor(0xFFFFFF);
            graphics.drawString("\u9000\u51fa\u6e38\u620f\u5417\uff1f", 88, 102, 65);
            Game.drawSoftKeys("\u786e\u5b9a", "\u8fd4\u56de");
        }
        if (confirmingVisit) {
            Game.drawBackdrop(graphics, 0);
            graphics.setColor(0xFFFFFF);
            // Wrapped into a 156-wide rect at (10,20) with top-left anchor.
            drawWrappedText(graphics,
                    "\u4f60\u786e\u5b9a\u8981\u8bbf\u95ee\u6e38\u620f\u9891\u9053\u5e76\u9000\u51fa\u6e38\u620f\u5417\uff1f",
                    0, new int[]{0, 10, 20, 156, 175}, 20);
            Game.drawSoftKeys("\u786e\u5b9a", "\u8fd4\u56de");
        }
        if (Game.confirmingNoSave) {
            Game.drawBackdrop(graphics, 0);
            graphics.setColor(0xFFFFFF);
            graphics.drawString("\u6ca1\u6709\u5b58\u6863,\u7ee7\u7eed\u6e38\u620f\u5417", 88, 102, 65);
            Game.drawSoftKeys("\u786e\u5b9a", "\u8fd4\u56de");
        }
    }

    private static final void loadStory() {
        // Wrapped only when Game.wrappedText is null, with '&' as forced breaks and width 136;
        // popState nulls it, so each visit wraps again.
        if (Game.wrappedText == null) {
            Game.wrappedText = Game.wrapText("<\u6545\u4e8b\u7b80\u4ecb>&\u5b89\u53f2\u4e4b\u53d8\uff0c\u5929\u4e0b\u5927\u4e71\uff0c\u5927\u5510\u7b2c\u4e00\u94c1\u536b\u4e3d\u7ade\u95e8\u6a2a\u7a7a\u51fa\u4e16\uff0c\u6b32\u5c06\u62ef\u6551\u4e07\u6c11\u4e0e\u6c34\u706b\u3002\u9132\u7985\u5bfa\u5185\u7684\u4f5b\u5f71\u53d8\u5e7b\uff0c\u4eb2\u5bc6\u5e08\u5144\u5f1f\u95f4\u7684\u660e\u4e89\u6697\u6218\uff0c\u5728\u5b89\u53f2\u4e4b\u4e71\u65f6\u4ee3\uff0c\u5ffd\u7136\u7206\u53d1\uff01\u9b54\u7f57\u82cf\u9192\uff0c\u6b32\u4e89\u5929\u4e0b\uff0c\u957f\u5251\u8f7b\u821e\uff0c\u52a1\u5fc5\u4ee5\u4e00\u5df1\u4e4b\u529b\uff0c\u6539\u53d8\u8fd9\u6574\u4e2a\u5929\u4e0b\uff01&&\u300a\u4e3b\u83dc\u5355\u64cd\u4f5c\u300b&\u65b9\u5411\u952e\uff1a\u79fb\u52a8\u9009\u9879&\u5de6\u8f6f\u952e\uff1a\u8fd4\u56de&\u53f3\u8f6f\u952e\uff1a\u786e\u5b9a&\u6e38\u620f\u64cd\u4f5c\uff1a&\u65b9\u5411\u952e\u6216(1,3,7,9,2,4,6,8\u952e)\uff1a\u63a7\u5236\u4e3b\u89d2\u79fb\u52a8&\u4e2d\u95f4\u952e\u6216(5\u952e)\uff1a\u653b\u51fb&\u6e38\u620f\u4e2d:\u53f3\u8f6f\u952e\u8c03\u51fa\u83dc\u5355",
                    TextMetrics.font, 136);
        }
    }

    private static final void updateHelpInput() {
        // Back resets the page to 0, pops help and pushes the main menu.
        if (Keys.isPressed(131072)) {
            popState();
            Game.page = 0;
            pushState(0);
            Keys.clear();
        }
        // The right key advances at most to pageCount-1 and returns, so a left press in the same
        // call is not handled.
        if (Keys.isPressed(8)) {
            if (Game.page < Game.pageCount - 1) {
                Game.page++;
            }
            Keys.clear();
            return;
        }
        // The left key stops at page 0.
        if (Keys.isPressed(4)) {
            if (Game.page > 0) {
                Game.page--;
            }
            Keys.clear();
        }
    }

    private static final void drawHelp(Graphics graphics) {
        helpFrame++;
        Game.drawPanel(graphics, "\u5e2e\u52a9");
        Game.drawSoftKeys("", "\u8fd4\u56de");
    }

    private static final void loadServiceText() {
        if (Game.wrappedText == null) {
            // Same once-per-visit wrap as loadStory, at width 136.
            Game.wrappedText = Game.wrapText("\u5ba2\u670d\u7535\u8bdd\uff1a&000-00000000", TextMetrics.font, 136);
        }
    }

    private static final void updateAboutInput() {
        // Same paging and back rules as updateHelpInput.
        if (Keys.isPressed(131072)) {
            popState();
            Game.page = 0;
            pushState(0);
            Keys.clear();
        }
        if (Keys.isPressed(8)) {
            if (Game.page < Game.pageCount - 1) {
                Game.page++;
            }
            Keys.clear();
            return;
        }
        if (Keys.isPressed(4)) {
            if (Game.page > 0) {
                Game.page--;
            }
            Keys.clear();
        }
    }

    private static final void drawAbout(Graphics graphics) {
        Game.drawPanel(graphics, "\u5173\u4e8e");
        Game.drawSoftKeys("", "\u8fd4\u56de");
    }

    public static final void drawLayoutPanel(Graphics graphics, int layoutId, Actor owner, int frame, boolean flag) {
        // Colour is saved here and restored at the end, so callers keep their current colour.
        int color = graphics.getColor();
        // Only ids 327680..327683 return a layout; any other id gives null and the next line
        // throws NullPointerException.
        int[][] layout = getLayout(layoutId);
        int[] frameRect = layout[0];
        graphics.setColor(0);
        // Fills a full-width black band at the first rect's y and height, outlined in 0x52EB52 one
        // pixel inside.
        graphics.fillRect(0, frameRect[2], 176, frameRect[4]);
        graphics.setColor(0x52EB52);
        graphics.drawRect(0, frameRect[2], 175, frameRect[4] - 1);
        // Only layouts 0 and 1 have a third rect; the indicator sits at its bottom centre,
        // (141,135) for layout 0 and (35,135) for layout 1.
        if (layout.length > 2) {
            int[] point = anchorPoint(layout[2], 33);
            if (layoutId == 327680) {
                if (Game.indicatorVisible[0]) {
                    // Layout 0 shifts right by indicatorShift and layout 1 shifts left; each
                    // translate is undone at once, so later drawing is unaffected.
                    graphics.translate(Game.indicatorShift, 0);
                    Game.drawIndicator(graphics, (byte) 1, frame, point[0], point[1]);
                    graphics.translate(-Game.indicatorShift, 0);
                }
            } else if (layoutId == 327681 && Game.indicatorVisible[0]) {
                graphics.translate(-Game.indicatorShift, 0);
                Game.drawIndicator(graphics, (byte) 1, frame, point[0], point[1]);
                graphics.translate(Game.indicatorShift, 0);
            }
        }
        graphics.setColor(color);
    }

    public static final int[][] getLayout(int layoutId) {
        switch (layoutId) {
            case 327680:
                return layouts[0];
            case 327681:
                return layouts[1];
            case 327682:
                return layouts[2];
            case 327683:
                return layouts[3];
            default:
                return null;
        }
    }

    public static final void drawStack(Graphics graphics) {
        // Painted bottom to top, so the top screen draws last, over any screen below it.
        for (int i = 0; i <= stackTop; i++) {
            drawScreen(graphics, stateStack[i]);
        }
    }

    public static final void pushState(int state) {
        boolean found = false;
        int i = 0;
        // A state already on the stack drops everything above it; with [0,3], pushing 0 leaves
        // [0].
        while (i <= stackTop) {
            if (stateStack[i] == state) {
                found = true;
                stackTop = i;
                currentState = stateStack[stackTop];
                break;
            }
            i++;
        }
        // New states go on top; either way loadScreen prepares the new top.
        if (!found) {
            currentState = state;
            stackTop++;
            stateStack[stackTop] = currentState;
        }
        loadScreen(currentState);
    }

    private static void popState() {
        // Nulling the wrapped text makes the next help or about visit wrap it again.
        Game.wrappedText = null;
        stackTop--;
        if (stackTop >= 0) {
            currentState = stateStack[stackTop];
            return;
        } else {
            currentState = -1;
            // Popping an empty stack keeps stackTop at -1 rather than going lower.
            if (stackTop < -1) {
                stackTop = -1;
            }
        }
    }

    public static final void updateCurrent() {
        updateScreen(currentState);
    }

    private static void updateScreen(int screen) {
        // Ids 0 to 4 map to main menu, records, difficulty, help and about; -1 and other ids do
        // nothing.
        switch (screen) {
            case 0:
                handleMainInput();
                break;
            case 1:
                updateRecords();
                break;
            case 2:
                updateDifficulty();
                break;
            case 3:
                updateHelpInput();
                break;
            case 4:
                updateAboutInput();
                break;
            default:
                break;
        }
    }

    private static void drawScreen(Graphics graphics, int screen) {
        switch (screen) {
            case 0:
                drawMainMenu(graphics);
                break;
            case 1:
                drawRecords(graphics);
                break;
            case 2:
                drawDifficulty(graphics);
                break;
            case 3:
                drawHelp(graphics);
                break;
            case 4:
                drawAbout(graphics);
                break;
            default:
                break;
        }
    }

    private static void loadScreen(int screen) {
        // Only help, about and records load anything on push; the main menu and difficulty need
        // nothing.
        switch (screen) {
            case 4:
                loadServiceText();
                break;
            case 3:
                loadStory();
                break;
            case 0:
                break;
            case 1:
                loadResources();
                break;
            default:
        }
    }

    public static final void loadResources() {
        Game.loadRecords();
        // Game.loadRecords runs first because records.length sizes the stepper that drawRecords
        // advances each frame.
        Game.recordReveal = new Stepper(Game.records.length, 10);
        Game.digitsImage = GfxUtil.loadImage("shuzi", true);
        Game.fontImage = GfxUtil.loadImage("font", true);
    }

    private static final void updateRecords() {
        // Back replaces the records screen with the main menu.
        if (Keys.isPressed(131072)) {
            popState();
            pushState(0);
        }
    }

    private static final void drawRecords(Graphics graphics) {
        graphics.fillRect(0, 0, 102, 176);
        graphics.fillRect(102, 0, 102, 176);
        graphics.setClip(0, 0, 176, 205);
        // 102<<24 puts 102 in the top byte of the colour passed to fillTranslucent.
        GfxUtil.fillTranslucent(graphics, 0, 0, 176, 205, 102 << 24);
        if (Game.records.length != 0) {
            // Rows appear step by step: rowCount comes from recordReveal.step() and rows are 20
            // pixels apart, e.g. row index 2 has text at y 45 and cells at y 46.
            byte rowCount = Game.recordReveal.step();
            for (int row = 0; row < rowCount; row++) {
                graphics.setColor(0xFFFFFF);
                graphics.drawString("\u7b2c" + (row + 1) + "\u540d", 2, 5 + (row * 20), 0);
                Game.drawTextIn(graphics, Game.records[row][1], new int[]{0, 55, 6 + (row * 20), 55, 12}, 0);
                GfxUtil.drawNumber(graphics, Game.digitsImage, Game.records[row][2], new int[]{0, 115, 6 + (row * 20), 55, 12}, 8, 10);
                graphics.setClip(0, 0, 176, 205);
            }
        } else {
            graphics.drawString("\u6ca1\u6709\u4efb\u4f55\u8bb0\u5f55\u5feb\u73a9\u6e38\u620f\u7559\u4e0b\u7684\u8bb0\u5f55", 88, 102, Graphics.HCENTER | Graphics.TOP);
        }
        Game.drawSoftKeys("", "\u8fd4\u56de");
    }

    private static final void updateDifficulty() {
        if (Keys.isPressed(131072)) {
            popState();
            pushState(0);
        } else if (Keys.isPressed(65536) || Keys.isPressed(262144) || Keys.isPressed(512)) {
            Game.hardMode = !Game.hardMode;
            Keys.clear();
        }
    }

    private static final void drawDifficulty(Graphics graphics) {
        // Set 1, frame 0 draws sprite 0 (176x208) centred on (88,102), i.e. at (0,-2); the
        // returned next frame is not kept.
        drawFrame(graphics, 1, 0, 0, 88, 102);
        GfxUtil.fillTranslucent(graphics, 0, 0, 176, 205, 102 << 24);
        graphics.setColor(0xFFFFFF);
        if (Game.hardMode) {
            graphics.drawString("\u96be\u5ea6\uff1a\u56f0\u96be", 88, 122, Graphics.HCENTER | Graphics.TOP);
        } else {
            graphics.drawString("\u96be\u5ea6\uff1a\u5bb9\u6613", 88, 122, Graphics.HCENTER | Graphics.TOP);
        }
        graphics.drawString("\u8fd4\u56de", 140, 175, 0);
    }

    /**
     * Draws all parts of one animation frame centred on (x, y) and returns the next frame index.
     */
    public static final int drawFrame(Graphics graphics, int frameSet, int group, int frame, int x, int y) {
        // The number of frames in the group, used to wrap the returned index.
        int length = spriteFrames[frameSet][group].length;
        int count = spriteFrames[frameSet][group][frame].length / 3;
        if (count == 0) {
            count = 1;
        }
        for (int part = 0; part < count; part++) {
            short offX;
            short offY;
            // A one-value frame is a bare sprite id drawn at zero offset.
            if (spriteFrames[frameSet][group][frame].length == 1) {
                offY = 0;
                offX = 0;
            } else {
                offX = spriteFrames[frameSet][group][frame][part * 3 + 1];
                offY = spriteFrames[frameSet][group][frame][part * 3 + 2];
            }

            short spriteId = spriteFrames[frameSet][group][frame][part * 3];
            short extra = 0;
            // An optional sixth rect value is passed to drawRegion as extra; otherwise 0 is
            // passed.
            if (spriteRects[spriteId].length > 5) {
                extra = spriteRects[spriteId][5];
            }
            // images is never assigned in this class, so it must be filled before any frame is
            // drawn.
            Game.drawRegion(graphics, images[spriteRects[spriteId][0]],
                    spriteRects[spriteId][1], spriteRects[spriteId][2],
                    spriteRects[spriteId][3], spriteRects[spriteId][4],
                    x + offX - spriteRects[spriteId][3] / 2,
                    y + offY - spriteRects[spriteId][4] / 2,
                    Graphics.TOP | Graphics.LEFT, extra);
        }
        // The last frame wraps to 0, so a one-frame group always returns 0.
        if (frame >= length - 1) {
            frame = 0;
        } else {
            frame++;
        }
        return frame;
    }

    /**
     * Raised by main-menu index 5; while set, handleMainInput reads only confirm and back for the
     * prompt.
     */
    public static boolean confirmingExit;
    /**
     * Cleared on confirm or back in handleMainInput; while set, the menu draws its wrapped prompt.
     */
    public static boolean confirmingVisit;

    /** Number of times the help screen has been drawn */
    public static int helpFrame;
    private static byte[] nameCursor;
    /**
     * Left/right cursor over the six mainMenuItems.
     */
    private static byte[] mainCursor;
    private static final String[] placeholderNames;
    public static final String[] mainMenuItems;
    /**
     * Indexed [set][group][frame], each frame being triples of spriteRects index, x offset and y
     * offset.
     */
    public static short[][][][] spriteFrames;
    public static Image[] images;
    /**
     * Read only through getLayout, indexed by layout id minus 327680.
     */
    private static int[][][] layouts;
    /**
     * Rows {image index, src x, src y, w, h, optional extra} read by drawFrame.
     */
    public static short[][] spriteRects;
}
