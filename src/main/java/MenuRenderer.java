/*
 * Runs modal dialogs (toasts, full-screen panels, titled boxes, confirm and button dialogs,
 * captioned message boxes, a shop list and a scrollable menu list). It also supplies the drawing
 * helpers other screens use for boxes, level bars, timers, digit strips and bitmap glyph text.
 * Each show method replaces the shared static state, widgets, items and layout arrays. Every
 * frame, paint() first calls processInput() to move selections, count down or dismiss the dialog,
 * then paintState() to draw whatever dialog is still active. The meaning of each layout slot
 * depends on which show method filled it, so the indices read in processInput() and paintState()
 * must stay in step with those methods. Glyph text needs loadGlyphs() to have filled glyphData
 * before any glyph drawing.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuRenderer {

    /**
     * The owning Game. processInput() casts its screen to GameScreen when an entry of the
     * scrollable list is activated or the list is backed out of, so that list must only be shown
     * while such a screen is active.
     */
    private Game game;

    /** String array displayed inside the current dialog. */
    private static String[] items = null;

    /** Text widget of the current dialog. */
    private static TextWidget[] widgets = null;

    /** Integer state array; meaning varies by the current dialog type. */
    private static short[] layout = null;

    /** The active dialog type (or -1 for none). */
    public static byte state = -1;

    /** Sub-type passed to the screen when a scrollable list entry is chosen. */
    public static byte menuKind = 0;

    /** Horizontal scroll position of an over-long selected list entry. */
    private static int textScroll = 0;

    /**
     * Pixel offset that positions the scroll-bar thumb in state 5. The up and down handlers keep
     * it equal to the selected index times the 28-pixel row step, and it wraps together with the
     * selection.
     */
    private static int scrollOffset = 0;

    /** Outline color of the scroll bar. */
    private int frameColor = -16777168;

    /** Color of the scroll bar arrows and thumb. */
    private int highlightColor = -16429991;

    /** Fill color of the scroll bar track. */
    private int trackColor = 12559993;

    /**
     * Loaded lazily by drawBackground(); it stays null, and nothing is drawn, until a call has
     * loaded it.
     */
    private static Image backgroundImage;

    /**
     * Labels drawn beside the four quick-access slots by drawItemIcons(), one per slot in order.
     */
    private int[] slotKeys = new int[] {
        1, 3, 7, 9
    };

    /**
     * Eight pairs of x, y offsets in the range -1 to 1. drawPieTimer() scales pair k by 8 around
     * the timer centre to get the border vertex that closes triangle k.
     */
    private static byte[] arcOffsets = new byte[] {
        1, -1, 1, 0, 1, 1, 0, 1, -1, 1, -1, 0, -1, -1, 0, -1
    };

    /**
     * Each palette here has twelve entries, one per glyph row, so drawGlyph() can shade text from
     * top to bottom; unshaded text uses entry 11 only.
     */
    private int[] textColorsShaded = new int[] {
        15327782, 15327782, 15327782, 15258371, 15258371, 250459935,
        250459935, 15768605, 15895065, 15895065, 15895065, 15895065
    };

    private int[] whiteColors = new int[] {
        16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
        16777215, 16777215, 16777215, 16777215, 16777215, 16777215
    };

    private int[] redColors = new int[] {
        16711680, 16711680, 16711680, 16711680, 16711680, 16711680,
        16711680, 16711680, 16711680, 16711680, 16711680, 16711680
    };

    private int[] orangeColors = new int[] {
        16772581, 16770265, 16767433, 16763830, 16759969, 16755850,
        16751219, 16742724, 16746843, 16742724, 16738863, 16732172
    };

    private int[] greenColors = new int[] {
        14090227, 14090227, 14090227, 12386294, 10158078, 7600127,
        4845311, 2090735, 56830, 51174, 51174, 51174
    };

    private int[] blackColors = new int[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * Single-bit masks from the most significant bit down, so bit 0 of a glyph byte is its
     * leftmost pixel.
     */
    private byte[] bitMasks = new byte[] {
        (byte) 0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01
    };

    /**
     * 24 bytes per glyph, filled by loadGlyphs(); glyph code c starts at byte c * 24.
     */
    private byte[] glyphData;

    /**
     * charMap, charWidths and charOffsets are filled by loadCharMap() from /fst.hy. charMap
     * entries whose stored length is zero or negative stay null.
     */
    short[][] charMap;

    private short[] charWidths;

    private short[] charOffsets;

    /**
     * Binary image frames loaded from {@code /mf.hy}.
     * Null until {@link #loadFrames()} is called.
     */
    public byte[][] frames;

    /**
     * Scratch buffer that drawNumber() uses only to count the characters of a value. It is emptied
     * right after each use, so it starts empty on the next call.
     */
    private static StringBuffer numberBuffer = new StringBuffer();

    /**
     * @param game The owning Game instance.
     */
    MenuRenderer(Game game) {
        this.game = game;
    }

    /**
     * Creates a short auto-dismissing notification.
     *
     * @param text     The message to display.
     * @param duration Number of frames the notification stays visible.
     */
    public static void showToast(String text, int duration) {
        // layout[0] centres the widget horizontally, e.g. a 200-pixel-wide text gives (240 - 200)
        // >> 1 = 20. layout[2] is the frame countdown that processInput() decrements, so a
        // duration of 30 stays drawn for 30 frames and is dismissed on the 31st input pass.
        state = 0;
        widgets = new TextWidget[1];
        widgets[0] = new TextWidget(3, 230, 200, -16777216, -16777216, -283562, 3);
        widgets[0].setText(text, false);
        layout = new short[] {
            (short) (240 - widgets[0].width >> 1), 180, (short) duration
        };
    }

    public static void showPanel(String text, int unused1, int unused2, int unused3,
            boolean animated) {
        // Slots 2 to 5 hold a 220 by 300 rectangle at 10, 10. paintState() grows it by 10 pixels
        // on every side, giving a box that covers the whole 240 by 320 screen behind the centred
        // text.
        state = 6;
        widgets = new TextWidget[1];
        widgets[0] = new TextWidget(0, 220, 300, 0xff000000,
                        0xff000000, 1654360, 2, 0);
        widgets[0].setText(text, false);

        if (!animated)
            widgets[0].setAnimated(false);

        layout = new short[] {
            (short) (240 - widgets[0].width >> 1), (short) (320 - widgets[0].height >> 1), 10,
            10, 220, 300
        };
    }

    public static void showTitledBox(String title, String body, int x,
            int y, int width, int height, int color, boolean animated) {
        state = 3;
        widgets = new TextWidget[1];
        widgets[0] = new TextWidget(0, width, height, (color | 0xff000000),
                        (color | 0xff000000), 16306280, 2);

        // The title is prepended to the body with the widget's inline formatting codes and a line
        // break, so both share one text widget; with a null title only the body is shown.
        if (title != null)
            widgets[0].setText("`cfffc00`sH" + title + "`d\n" + body, false);
        else
            widgets[0].setText(body, false);

        if (!animated)
            widgets[0].setAnimated(false);

        layout = new short[] {
            (short) x, (short) y
        };
    }

    /**
     * Creates a confirmation dialog showing the given text.
     */
    public static void showConfirm(String title, String text, int x, int y,
            int width, int height, int color, boolean animated) {
        // State 1 draws the widget at layout[0], layout[1] each frame and only calls its update().
        // Nothing in processInput() closes it, so it stays until another show method or reset()
        // replaces it.
        state = 1;
        items = new String[] {
            null
        };
        widgets = new TextWidget[1];
        widgets[0] = new TextWidget(2, width, height, 0xff000000,
                        0xff000000, 16306280, 0);
        widgets[0].setText(text, false);
        widgets[0].setAnimated(false);
        layout = new short[] {
            (short) x, (short) y
        };
    }

    /**
     * Creates a dialog with a body text and a single button label.
     */
    public static void showButtonDialog(String title, String body, String btn,
            int x, int y, int w, int h, int col, boolean anim) {
        state = 1;
        items = new String[] {
            null
        };
        widgets = new TextWidget[1];
        // The 144-pixel widget is placed at x = 48, which is (240 - 144) / 2, so the dialog is
        // always horizontally centred; the passed y sets its vertical position.
        widgets[0] = new TextWidget(2, 144, 46, 0xff000000,
                        0xff000000, 16306280, 0);
        widgets[0].setLabel(btn, false);
        widgets[0].setText(body, false);
        widgets[0].setAnimated(false);
        layout = new short[] {
            48, (short) y
        };
    }

    /**
     * Creates a message box at the bottom of the screen with an optional
     * caption and an optional picture.
     *
     * @param caption Caption shown above the box (or null).
     * @param text    Message text.
     * @param iconId  Picture ID to display (or -1 for none).
     */
    public static void showIconMessage(String caption, String text, int iconId) {
        state = 2;
        items = new String[] {
            caption
        };
        widgets = new TextWidget[1];
        // Sizes derive from the font height. With a 12-pixel font the caption strip is 16, the
        // two-line text area 28 and the box 28 + 16 = 44 pixels, so the box top is 320 - 44 = 276,
        // the text sits at 10, 284, and the box is flush with the screen bottom.
        int captionHeight = GraphicsUtil.fontHeight + 4;
        int textHeight = (GraphicsUtil.fontHeight << 1) + 4;
        int boxHeight = textHeight + 16;
        int boxTop = 320 - boxHeight;
        widgets[0] = new TextWidget(1, 220, textHeight, 0, -16777216, -332887, 2, 4);
        widgets[0].setText(text, false);
        widgets[0].setStyle(1);
        // Slots 0-1 are the text position, 2-5 the box rectangle, 6 the picture ID and 7 the
        // caption height; paintState() case 2 reads them by these indices.
        layout = new short[] {
            10, (short) (boxTop + 8), 0, (short) boxTop,
            240,
            (short) boxHeight,
            (short) iconId,
            (short) captionHeight
        };

        // An ID of -1 or lower loads nothing and also keeps paintState() from drawing the back
        // button beside the caption.
        if (layout[6] > -1)
            Game.backImage = Game.loadImage("/h/" + layout[6] + ".png");
    }

    public static void showList(String title, String[] entries, int selected, int unused) {
        state = 4;
        menuKind = 0;
        layout = new short[6];
        layout[3] = 0;
        items = entries;
        // Counting tolerates a null array, but layout[2] reads items.length, so callers must pass
        // non-null entries.
        int count = entries == null ? 0 : items.length;
        int rowHeight = GraphicsUtil.fontHeight + 6;

        // layout[3] becomes the widest entry plus 4 pixels of padding; every row highlight uses
        // this width.
        for (int i = 0; i < count; ++i) {
            int width = GraphicsUtil.stringWidth(items[i]);

            if (layout[3] < width + 4)
                layout[3] = (short) (width + 4);
        }

        widgets = new TextWidget[1];
        widgets[0] = new TextWidget(0, 192, 0, 16259353, -16777216, -12224103, 5);

        if (widgets[0] != null) {
            widgets[0].setText("", false);
            layout[0] = (short) selected;
            layout[1] = (short) (240 - widgets[0].width >> 1);
            // Rows are fontHeight + 6 pixels tall and the block is centred vertically. Five
            // entries with a 12-pixel font give 5 * 18 = 90 pixels and a top of (320 - 90) >> 1 =
            // 115, which is also the first row's y in layout[5].
            layout[2] = (short) (320 - items.length * rowHeight >> 1);
            layout[4] = (short) (240 - layout[3] >> 1);
            layout[5] = layout[2];
        }
    }

    public static void showScrollableList(String title, String[] entries, int maxWidth,
            int kind, boolean unused) {
        // Setting Game.redrawNeeded requests a repaint for the newly built list.
        Game.redrawNeeded = true;
        state = 5;
        menuKind = (byte) kind;
        layout = new short[17];
        layout[3] = 0;
        items = entries;
        int count = entries == null ? 0 : items.length;
        // At most four rows are visible. With more than four entries the list scrolls and gets a
        // margin 6 pixels wider on each side to leave room for the scroll bar.
        int visible = 4;
        boolean scrollable = false;

        if (count > 4)
            scrollable = true;
        else
            visible = count;

        int margin = 8 + (scrollable ? 6 : 0);
        // innerWidth caps the row width: with maxWidth 220 and a scrolling list the margin is 14,
        // leaving 220 - 28 = 192 pixels.
        int innerWidth = maxWidth - (margin << 1);
        widgets = new TextWidget[1];
        widgets[0] = new TextWidget(0, innerWidth, 0, -16777216, -16777216, -4396560, 4);

        if (title != null)
            widgets[0].setText(title, false);
        else
            widgets[0].setText("", false);

        // The row width is the widest entry plus 4, raised to the title width and then capped at
        // innerWidth. Entries wider than the cap scroll horizontally in paintState().
        for (int i = 0; i < count; ++i) {
            int width = GraphicsUtil.stringWidth(items[i]);

            if (layout[3] < width + 4)
                layout[3] = (short) (width + 4);
        }

        int titleWidth = widgets[0].width;

        if (layout[3] < titleWidth)
            layout[3] = (short) titleWidth;

        if (layout[3] > innerWidth)
            layout[3] = (short) innerWidth;

        short listWidth = layout[3];
        // Every row is 28 pixels. For example, six entries with a 20-pixel title give 4 * 28 + 20
        // = 132 pixels of content and a top of (320 - 132) >> 1 = 94.
        int listHeight = 28 * (count > visible ? visible : count) + widgets[0].height;
        int left = 240 - layout[3] >> 1;
        int top = 320 - listHeight >> 1;

        // Slot map for state 5: 0 selection, 1-2 title position, 3 row width, 4 row x, 5 first row
        // y (below the title only when there is one), 6-9 frame rectangle including the margin, 10
        // scroll flag, 11 bar height, 12 total content height, 13 step per move, 14 visible rows,
        // 15 first visible row, 16 row height.
        layout[0] = 0;
        layout[1] = (short) (240 - widgets[0].width >> 1);
        layout[2] = (short) top;
        layout[16] = 28;
        layout[4] = (short) (240 - layout[3] >> 1);
        layout[5] = (short) (layout[2] + 1 + (title != null ? widgets[0].height : 0));
        layout[6] = (short) (left - margin);
        layout[7] = (short) (top - 8);
        layout[8] = (short) (listWidth + (margin << 1));
        // The frame extends 8 pixels above and below the content, hence top - 8 and listHeight +
        // 16.
        layout[9] = (short) (listHeight + 16);
        layout[10] = (short) (scrollable ? 1 : 0);
        // The bar is two pixels shorter than the visible rows: 4 * 28 - 2 = 110.
        layout[11] = (short) (-2 + visible * 28);
        layout[12] = (short) (count * 28);
        layout[13] = 28;
        layout[14] = (short) visible;
        layout[15] = 0;
        // scrollOffset is static, so each new list restarts it at the top to match selection 0.
        scrollOffset = 0;
    }

    /**
     * Dismisses the current dialog, clearing all state variables.
     */
    public static void reset() {
        // Setting state to -1 sends processInput() and paintState() to their default branches, so
        // nothing is handled or drawn until another show method runs.
        state = -1;
        items = null;
        widgets = null;
        layout = null;
    }

    /**
     * Main per-frame entry point. Processes input first, then draws.
     *
     * @param g Graphics context to draw on.
     */
    public final void paint(Graphics g) {
        // Input runs before drawing, so a dialog dismissed this frame is not drawn once more.
        processInput();
        paintState(g);
    }

    /**
     * Reads key input for the current dialog type and updates state.
     *
     * @return Index of the selected list entry before this frame's input,
     *         or -1 for dialogs without a selection.
     */
    public final short processInput() {
        // Stays -1 for every state except the two lists, which record the selection as it was
        // before this frame's keys are applied.
        short selected = -1;

        switch (state) {
            case 0:
                // The toast ends once the countdown in layout[2] drops below zero. Before that a
                // key can dismiss it, but which key mask works depends on whether
                // Game.currentScreen is MENU_STATE, and on that screen the menu is closed as well.
                --layout[2];

                if (layout[2] < 0) {
                    // Every exit path clears input and both latches, so the dismissing press does
                    // not stay registered after the toast is gone.
                    Game.resetInput();
                    Game.actionLatched = false;
                    Game.menuLatched = false;
                    reset();
                    break;
                }

                if (Game.keyPressed(65568) && Game.currentScreen != Game.MENU_STATE) {
                    Game.resetInput();
                    Game.actionLatched = false;
                    Game.menuLatched = false;
                    reset();
                    break;
                }

                if (Game.keyPressed(262144) && Game.currentScreen == Game.MENU_STATE) {
                    Game.resetInput();
                    ((GameScreen) game.screen).closeMenu();
                    Game.actionLatched = false;
                    Game.menuLatched = false;
                    reset();
                }

                break;

            // States 1, 3 and 6 only advance their widget; none of them is dismissed here.
            case 1:
                widgets[0].update();
                break;

            case 2:
                // When update() returns true the message closes. The menu latch and a pending
                // start are handled only when Game.lastResult is -300 or -101; otherwise only the
                // action latch is cleared.
                if (widgets[0].update()) {
                    Game.resetInput();
                    reset();

                    if (Game.lastResult != -300 && Game.lastResult != -101) {
                        Game.actionLatched = false;
                        break;
                    }

                    Game.actionLatched = false;
                    Game.menuLatched = false;

                    if (Game.pendingStart) {
                        Game.pendingStart = false;
                        ImageDrawer.flush();
                    }
                }

                break;

            case 3:
                widgets[0].update();
                break;

            case 4:
                // Up and down wrap around the ends, e.g. up from 0 on five entries selects 4.
                // Confirm passes the index to ShopScreen.selectAction() and back calls
                // ShopScreen.close(); both close the dialog.
                selected = layout[0];

                if (Game.keyPressed(16388)) {
                    if (--layout[0] < 0)
                        layout[0] = (short) (items.length - 1);
                } else if (Game.keyPressed(33024)) {
                    if (++layout[0] >= items.length)
                        layout[0] = 0;
                } else if (Game.keyPressed(65568) || Game.keyPressed(131072)) {
                    Game.resetInput();
                    ShopScreen.selectAction(layout[0]);
                    reset();
                } else if (Game.keyPressed(262144)) {
                    ShopScreen.close();
                    reset();
                }

                break;

            case 5:
                selected = layout[0];

                // Up moves the selection and scrollOffset back one row together. From the first
                // entry both wrap to the last, and the first visible row is set so the last entry
                // sits at the bottom: six entries with four visible rows give selection 5 and
                // first row 5 - 3 = 2.
                if (Game.keyPressed(16388)) {
                    Game.resetInput();

                    if (items != null) {
                        scrollOffset -= layout[13];

                        if (scrollOffset < 0)
                            scrollOffset = layout[12] - layout[13];

                        --layout[0];

                        if (layout[0] < 0) {
                            layout[0] = (short) (items.length - 1);
                            layout[15] = (short) (layout[0] - (layout[14] - 1));
                        }

                        // When the selection moves above the first visible row, the window scrolls
                        // up to start at it.
                        if (layout[0] >= 0 && layout[0] < layout[15]) {
                            layout[15] = layout[0];

                            if (layout[15] < 0)
                                layout[15] = 0;
                        }

                        // textScroll restarts so that a newly selected over-long entry scrolls from
                        // its beginning.
                        textScroll = 0;
                    }
                } else if (Game.keyPressed(33024)) {
                    Game.resetInput();

                    if (items != null) {
                        scrollOffset += layout[13];

                        // scrollOffset wraps to 0 once another step would pass the content height.
                        // With six rows (168 pixels) it goes from 140 back to 0, in step with the
                        // selection wrapping from 5 to 0.
                        if (scrollOffset + layout[13] > layout[12])
                            scrollOffset = 0;

                        ++layout[0];

                        if (layout[0] >= items.length) {
                            layout[0] = 0;
                            layout[15] = 0;
                        }

                        // Moving below the window pushes it down by one row: with first row 0,
                        // selection 4 exceeds 0 + 3, so the first row becomes 1.
                        if (layout[0] - layout[15] > layout[14] - 1)
                            layout[15] = (short) (layout[0] - (layout[14] - 1));

                        textScroll = 0;
                    }
                } else if (Game.keyPressed(65568) || Game.keyPressed(131072)) {
                    // Confirm hands menuKind and the selected index to the active GameScreen; the
                    // list itself stays open.
                    Game.resetInput();
                    ((GameScreen) game.screen).activate(menuKind, layout[0]);
                } else if (Game.keyPressed(262144)) {
                    // Back asks the GameScreen to go back. A menuKind of 18 is then cleared to 0,
                    // while other kinds are kept.
                    Game.resetInput();
                    ((GameScreen) game.screen).goBack();

                    if (menuKind == 18)
                        menuKind = 0;
                }

                break;

            case 6:
                widgets[0].update();
                break;

            default:
                break;
        }

        return selected;
    }

    /**
     * Draws the current dialog state.
     *
     * @param g Graphics context to draw on.
     */
    public final void paintState(Graphics g) {
        switch (state) {
            case 0:
                // A style 1 box with 10 pixels of padding around the text widget, then a status
                // overlay drawn by Game.drawStatus().
                DrawUtil.prepare(g);
                drawBox(g, 1, layout[0] - 10, layout[1] - 10, widgets[0].width + 20,
                    widgets[0].height + 20, -470936);
                widgets[0].draw(g, layout[0], layout[1]);
                Game.drawStatus(g, 2, -1);
                return;

            case 1:
            case 3:
                widgets[0].draw(g, layout[0], layout[1]);
                return;

            case 2:
                // The caption box is 20 pixels wider than its text, right-aligned, and sits
                // directly on top of the message box. A 40-pixel caption spans x 180 to 240 and
                // ends exactly at layout[3].
                if (items[0] != null) {
                    DrawUtil.prepare(g);
                    int captionWidth = GraphicsUtil.stringWidth(items[0]);
                    int captionX = layout[2] + layout[4] - captionWidth - 20;
                    int captionY = layout[3] - layout[7] - 6;
                    drawBox(g, 2, captionX, captionY, captionWidth + 20,
                        layout[7] + 6, 16444329);
                    // The clip keeps the caption text inside its box.
                    g.setClip(captionX, captionY, captionWidth + 20, layout[7] + 6);
                    GraphicsUtil.drawOutlinedText(g, items[0], 0, 0, captionX, captionY,
                              captionWidth + 20, layout[7] + 6, 0, 3);

                    // Back button next to the picture, if a picture is shown
                    if (layout[6] > -1) {
                        DrawUtil.prepare(g);
                        Game.drawBackButton(g, 0, layout[3] + 4, 0, 36);
                    }
                }

                // The message box and its text are drawn after the caption, and are also drawn
                // when there is no caption.
                drawBox(g, 2, layout[2], layout[3], layout[4], layout[5], 16444329);
                widgets[0].draw(g, layout[0], layout[1]);
                return;

            case 7: {
                DrawUtil.prepare(g);
                widgets[0].draw(g, layout[0], layout[1]);

                int rowHeight = GraphicsUtil.fontHeight + 6;

                for (int i = 0; i < items.length; ++i) {
                    int rowX = layout[4];
                    int rowY = layout[5] + rowHeight * i;

                    if (i == layout[0])
                        drawButtonFace(g, rowX - 10, rowY + 1, layout[3] + 20, rowHeight - 2, true);

                    GraphicsUtil.drawOutlinedText(g, items[i], (i == layout[0]) ? -65536 : -1,
                                               -16777216, rowX, rowY + 1,
                                               layout[3], rowHeight - 2, 0, 3);
                }
            }
            // falls through

            case 4: {
                DrawUtil.prepare(g);
                widgets[0].draw(g, layout[1], layout[2]);

                // The row height must match showList's fontHeight + 6 so rows line up with the
                // centring computed there. The selected row gets a button face 10 pixels wider on
                // each side and a different text colour.
                int rowHeight = GraphicsUtil.fontHeight + 6;

                for (int i = 0; i < items.length; ++i) {
                    int rowX = layout[4];
                    int rowY = layout[5] + rowHeight * i;

                    if (i == layout[0])
                        drawButtonFace(g, rowX - 10, rowY + 1, layout[3] + 20, rowHeight - 2, true);

                    GraphicsUtil.drawOutlinedText(g, items[i], (i == layout[0]) ? -65536 : -1,
                                               -16777216, rowX, rowY + 1,
                                               layout[3], rowHeight - 2, 0, 3);
                }

                break;
            }

            case 5: {
                // A style 5 frame around the list and its margin, then the title, then one row per
                // visible slot starting at layout[15].
                drawBox(g, 5, layout[6], layout[7], layout[8], layout[9], -1);
                widgets[0].draw(g, layout[1], layout[2]);

                short rowHeight = layout[16];

                for (int row = layout[15]; row < layout[15] + layout[14]; ++row) {
                    short rowX = layout[4];
                    int rowY = layout[5] + rowHeight * (row - layout[15]);
                    // Clipping to the row keeps a shifted over-long entry from spilling into
                    // neighbouring rows.
                    g.setClip(rowX, rowY, layout[3], rowHeight);
                    int shift = 0;
                    boolean overflow = false;
                    boolean selectedRow = false;

                    if (layout[3] < GraphicsUtil.stringWidth(items[row]))
                        overflow = true;

                    if (row == layout[0]) {
                        selectedRow = true;

                        // Over-long selected entries scroll horizontally
                        if (overflow) {
                            // textScroll grows by 2 each frame. Past the text width it jumps to
                            // minus the row width, and the text only shifts while it is
                            // above 6. With a 100-pixel row and 150-pixel text it scrolls up to
                            // 152, resets to -100, then holds still for 54 frames until the scroll
                            // reaches 8.
                            if ((textScroll += 2) > GraphicsUtil.stringWidth(items[row]))
                                textScroll = -layout[3];

                            shift = textScroll > 6 ? textScroll : 0;
                        }

                        // With fewer than three visible rows only the selected row gets a button
                        // face. With three or more, every row gets one and the selected one is
                        // highlighted.
                        if (layout[14] < 3)
                            drawButtonFace(g, rowX, rowY + 1, layout[3], rowHeight - 2, true);
                    }

                    if (layout[14] > 2)
                        drawButtonFace(g, rowX, rowY + 1, layout[3], rowHeight - 2, selectedRow);

                    // Text is clipped 4 pixels inside each side of the row.
                    g.setClip(rowX + 4, rowY, layout[3] - 8, rowHeight);

                    GraphicsUtil.drawOutlinedText(g, items[row], (row == layout[0]) ? -881152 : -16777216,
                        -16777216, rowX + 4 - shift, rowY + 1, layout[3] - 8, rowHeight - 2, 0,
                        overflow ? 6 : 3);
                }

                // The scroll bar appears only when showScrollableList() set the flag, that is, for
                // more than four entries.
                if (layout[10] == 1) {
                    int barX = layout[6] - 6;
                    short barY = layout[5];
                    short areaWidth = layout[8];
                    short barHeight = layout[11];
                    short contentHeight = layout[12];
                    short pageHeight = layout[13];

                    g.setClip(barX, barY, areaWidth, barHeight);

                    // The track is a 3-pixel column inside the clip area, with 3 by 3 caps at its
                    // top and bottom ends.
                    int trackX = barX + areaWidth - 3;
                    int trackY = barY + 3 - 1;
                    int trackHeight = barHeight - 4;

                    GraphicsUtil.drawBorder(g, trackX, barY, 3, 3, 1, frameColor);
                    GraphicsUtil.drawBorder(g, trackX, barY + barHeight - 3, 3, 3, 1, frameColor);
                    GraphicsUtil.drawBorder(g, trackX, trackY, 3, trackHeight, 1, frameColor);
                    GraphicsUtil.fillRect(g, trackX + 1, trackY + 1, 1, trackHeight - 2, trackColor);

                    // The thumb size is the visible share of the track. A 110-pixel bar gives a
                    // 106-pixel track, and 104 * 28 / 168 = 17 pixels for six rows. thumbY then
                    // runs from 1 at offset 0 to 87 * 140 / 140 + 1 = 88 at the last row, so the
                    // thumb ends at pixel 105. The divisor content - page is at least 112, because
                    // this branch needs more than four rows.
                    int thumbHeight = (trackHeight - 2) * pageHeight / contentHeight;

                    if (thumbHeight < 1)
                        thumbHeight = 1;

                    int thumbY = (trackHeight - 2 - thumbHeight) * scrollOffset / (contentHeight - pageHeight) + 1;

                    // Three pixels at each end form small arrowheads, pointing up at the top and
                    // down at the bottom.
                    GraphicsUtil.fillRect(g, trackX + 1, barY, 1, 1, highlightColor);
                    GraphicsUtil.fillRect(g, trackX, barY + 1, 1, 1, highlightColor);
                    GraphicsUtil.fillRect(g, trackX + 2, barY + 1, 1, 1, highlightColor);

                    GraphicsUtil.fillRect(g, trackX + 1, barY + barHeight - 1, 1, 1, highlightColor);
                    GraphicsUtil.fillRect(g, trackX, barY + barHeight - 2, 1, 1, highlightColor);
                    GraphicsUtil.fillRect(g, trackX + 2, barY + barHeight - 2, 1, 1, highlightColor);

                    GraphicsUtil.fillRect(g, trackX + 1, trackY + thumbY, 1, thumbHeight, highlightColor);
                }

                break;
            }

            case 6:
                // layout[2..5] is widened by 10 on each side, which covers the full screen for
                // showPanel's values.
                drawBox(g, 2, layout[2] - 10, layout[3] - 10,
                    layout[4] + 20, layout[5] + 20, 2653542);
                DrawUtil.prepare(g);
                widgets[0].draw(g, layout[0], layout[1]);
                return;

            default:
                break;
        }
    }

    /**
     * Draws a styled rectangular box.
     *
     * @param g      Graphics context.
     * @param style  Box style (0 to 5).
     * @param x      X pixel position.
     * @param y      Y pixel position.
     * @param width  Width.
     * @param height Height.
     * @param color  Fill color, or -1 for the style's default.
     */
    public final void drawBox(Graphics g, int style, int x, int y, int width, int height, int color) {
        // The clip is set to the box first. In every style, drawRect gets width - 1 and height - 1
        // because MIDP drawRect covers one pixel more than its size, so the outermost outline fits
        // the box exactly; each further pixel of inset shrinks the size by two.
        DrawUtil.prepare(g, x, y, width, height);

        if (style == 0) {
            // Passing -1 selects the style's default fill; styles 0, 2 and 5 share one default.
            if (color == -1)
                color = 16306280;

            GraphicsUtil.fillRect(g, x + 1, y + 1, width - 2, height - 2, color | 0xff000000);
            g.setColor(276534);
            g.drawRect(x, y, width - 1, height - 1);
            g.drawRect(x + 2, y + 2, width - 5, height - 5);
            g.setColor(9756396);
            g.drawRect(x + 1, y + 1, width - 3, height - 3);
        } else if (style == 1) {
            if (color == -1)
                color = 16493654;

            GraphicsUtil.fillRect(g, x + 1, y + 1, width - 2, height - 2, color | 0xff000000);
            g.setColor(1315860);
            g.drawRect(x, y, width - 1, height - 1);
            g.setColor(13731859);
            g.drawRect(x + 1, y + 1, width - 3, height - 3);
            g.setColor(9124109);
            g.drawRect(x + 2, y + 2, width - 5, height - 5);
            g.drawRect(x + 4, y + 4, width - 9, height - 9);
            g.setColor(15524917);
            g.drawRect(x + 3, y + 3, width - 7, height - 7);
        } else if (style == 2) {
            if (color == -1)
                color = 16306280;

            GraphicsUtil.fillRect(g, x + 1, y + 1, width - 2, height - 2, color | 0xff000000);
            g.setColor(657930);
            g.drawRect(x, y, width - 1, height - 1);
            g.setColor(13855750);
            g.drawRect(x + 1, y + 1, width - 3, height - 3);
            g.setColor(8795392);
            g.drawRect(x + 2, y + 2, width - 5, height - 5);
        } else if (style == 3) {
            if (color == -1)
                color = 16444329;

            GraphicsUtil.fillRect(g, x + 2, y + 2, width - 4, height - 4, color | 0xff000000);
            g.setColor(4784128);
            g.drawRect(x, y, width - 1, height - 1);
            g.drawRect(x + 2, y + 2, width - 5, height - 5);
            g.setColor(10849900);
            g.drawRect(x + 1, y + 1, width - 3, height - 3);
        } else if (style == 4) {
            GraphicsUtil.fillRect(g, x + 2, y + 2, width - 4, height - 4, color | 0xff000000);
            fillBevel(g, x, y, width, height, 0, 16777215);
            fillBevel(g, x + 2, y + 2, width - 4, height - 4, 0, 5309955);
        } else if (style == 5) {
            if (color == -1)
                color = 16306280;

            GraphicsUtil.fillRect(g, x + 2, y + 2, width - 4, height - 4, color | 0xff000000);
            g.setColor(0);
            g.drawRect(x, y, width - 1, height - 1);
            g.setColor(9329185);
            g.drawRect(x + 1, y + 1, width - 3, height - 3);
            // Style 5 adds sprite corner pieces from drawCornerSquares() on top of its two
            // outlines.
            drawCornerSquares(g, x, y, width, height, 1, 2);
        }
    }

    /**
     * Draws a 1-pixel-wide rectangle outline in the given color.
     */
    public static void drawFrame(Graphics g, int x, int y,
            int width, int height, int color) {
        // The clip is one pixel larger on each side, because drawRect covers width + 1 by height +
        // 1 pixels and the outline reaches x + width.
        DrawUtil.prepare(g, x - 1, y - 1, width + 2, height + 2);
        g.setColor(color);
        g.drawRect(x, y, width, height);
    }

    public static void fillBox(Graphics g, int x, int y, int width,
            int height, int color) {
        // The clip is set to the same rectangle that is filled.
        DrawUtil.prepare(g, x, y, width, height);
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }

    /**
     * Fills a rectangle with cut corners in the outer color, then fills
     * the area inset by one pixel with the inner color.
     *
     * @param outerColor Outer fill color.
     * @param innerColor Inner fill color.
     */
    public static void fillBevel(Graphics g, int x, int y, int width,
            int height, int outerColor, int innerColor) {
        DrawUtil.prepare(g, x, y, width, height);
        g.setColor(outerColor);
        // The two overlapping fills leave the four corner pixels empty, giving cut corners; the
        // inner fill then covers everything except a one-pixel ring.
        g.fillRect(x, y + 1, width, height - 2);
        g.fillRect(x + 1, y, width - 2, height);
        g.setColor(innerColor);
        g.fillRect(x + 1, y + 1, width - 2, height - 2);
    }

    /**
     * Draws a "button face" used in list widgets. A selected button is
     * filled white.
     */
    private static void drawButtonFace(Graphics g, int x, int y, int width,
            int height, boolean selected) {
        // Unselected faces use the same fill as trackColor. The fill is inset by two pixels, under
        // a white inner outline and an outer outline.
        if (selected)
            g.setColor(16777215);
        else
            g.setColor(12559993);

        g.fillRect(x + 2, y + 2, width - 4, height - 4);
        g.setColor(16777215);
        g.drawRect(x + 1, y + 1, width - 3, height - 3);
        g.setColor(12629674);
        g.drawRect(x, y, width - 1, height - 1);
    }

    /**
     * Draws eight bars of growing height, the first {@code Game.barLevel}
     * of them highlighted; in the wide variant arrows are drawn at both ends.
     */
    public final void drawLevelBars(Graphics g, int x, int y, int variant) {
        int barWidth;

        if (variant == 0)
            barWidth = 10;
        else
            barWidth = 3;

        // The bars are always centred on x 120. In variant 0 each bar is 10 wide on a 12-pixel
        // step, so eight bars span 94 pixels starting at 120 - 47 = 73.
        int step = barWidth + 2;
        int totalWidth = step * 8 - 2;
        int left = 120 - (totalWidth >> 1);
        int base = y + 2 + 14;

        for (int i = 0; i < 8; ++i) {
            if (i < Game.barLevel)
                g.setColor(13578260);
            else
                g.setColor(5066057);

            // Bar i is 2 + 2i tall with its top raised by 2i pixels, so all bars share the bottom
            // line base + 2 and grow towards the right. Bars with an index below Game.barLevel use
            // the lit colour.
            g.fillRect(left + step * i, base - i * 2, barWidth, 2 + i * 2);
        }

        if (variant == 0) {
            // The wide variant adds the bar sprite just left of the first bar and, mirrored, just
            // right of the last.
            Game.barSprite.setAction(3, true);
            Game.barSprite.drawAt(g, left - 2, base - 5, false, false, Game.barSprite.frameId, 0);
            Game.barSprite.drawAt(g, left + totalWidth + 2, base - 5, true, false, Game.barSprite.frameId, 0);
        }
    }

    /**
     * Draws the background image mirrored into the four screen corners,
     * loading it on first use.
     */
    public static void drawBackground(Graphics g) {
        // The first call only loads the image, so the corners appear from the next frame on. If
        // loading yields null, every later call tries again.
        if (backgroundImage != null)
            drawImageCorners(g, backgroundImage, 0, 0, 240, 320);
        else
            backgroundImage = Game.loadImage("/qqscore.png");

        DrawUtil.prepare(g);
    }

    public static void drawImageCorners(Graphics g, Image image, int x, int y, int width, int height) {
        if (image == null)
            return;

        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        // Each copy is placed so the image's outer edges meet one corner of the rectangle; a
        // 60-pixel-wide image in a 240-wide area puts the right-hand copies at x + 180. Each
        // corner passes a different transform, 0 to 3, to DrawUtil.drawRegion.
        DrawUtil.drawRegion(g, image, 0, 0, imageWidth, imageHeight, 0, x, y);
        DrawUtil.drawRegion(g, image, 0, 0, imageWidth, imageHeight, 2, x + width - imageWidth, y);
        DrawUtil.drawRegion(g, image, 0, 0, imageWidth, imageHeight, 1, x, y + height - imageHeight);
        DrawUtil.drawRegion(g, image, 0, 0, imageWidth, imageHeight, 3, x + width - imageWidth,
            y + height - imageHeight);
    }

    /**
     * Draws a row of 4 item icons from the quick-access item slots,
     * followed by the key number of each slot.
     *
     * @param g       Graphics context.
     * @param x       Origin X offset.
     * @param y       Origin Y offset.
     * @param slotSet Slot-set index.
     */
    public final void drawItemIcons(Graphics g, int x, int y, int slotSet) {
        DrawUtil.prepare(g);

        for (int i = 0; i < 4; ++i) {
            // Each slot set is four consecutive rows of Battlefield.slotTable, so slot set 1 reads
            // rows 4 to 7. A row's first value is its kind and its second an ID.
            int[] slot = Battlefield.slotTable[i + (slotSet << 2)];
            int kind = slot[0];
            int id = slot[1];
            // Slot i sits at x + 12 + 24i, with a 16-pixel frame starting one pixel to its left.
            drawFrame(g, x + 12 + (i * 24) - 1, y - 18, 16, 16, 16711935);

            // Kind 2 is an item looked up by ID. If the lookup returns null, the slot kind is set
            // to 0, so the slot is treated as empty from then on.
            if (kind == 2) {
                if (Game.hero.itemAt(id) != null) {
                    ImageDrawer.draw(g, Game.hero.itemAt(id).image(), x + 12 + (i * 24), y - 18,
                        Game.hero.itemAt(id).frame());

                    // With SettingsStore.textLabels off, a header box is drawn below the icon;
                    // otherwise the item amount is drawn as a number.
                    if (!SettingsStore.textLabels) {
                        drawHeader(g, x + 12 + (i * 24), y - 6, SettingsStore.headerWidth,
                            SettingsStore.headerHeight);
                    } else {
                        drawNumber(g, Game.hero.itemAt(id).amount(), x + 12 + (i * 24), y - 18, 0, 0);
                    }
                } else
                    slot[0] = 0;
            } else if (kind == 1) {
                // Kind 1 draws an entry icon and, unless the entry is locked, a header given its
                // bar value and maximum.
                ImageDrawer.draw(g, Skill.iconIds[id],
                    x + 12 + (i * 24), y - 18, 5);

                if (!Game.hero.skills[id].ready)
                    drawHeader(g, x + 12 + (i * 24), y - 6,
                                (int) Game.hero.skills[id].elapsed,
                                (int) Game.hero.skills[id].cooldown);
            }
        }

        // The slot labels from slotKeys are drawn in a second pass, 15 pixels right of each
        // slot, using digit font 0.
        for (int i = 0; i < 4; ++i)
            drawNumber(g, slotKeys[i], x + 12 + (i * 24) + 15, y - 10, 0, 7);
    }

    /**
     * Draws a circular countdown made of filled triangles; the unfilled
     * part shrinks as {@code remaining} goes down.
     *
     * @param g         Graphics context.
     * @param x         Origin X.
     * @param y         Origin Y.
     * @param remaining Current countdown value.
     * @param total     Total countdown duration.
     */
    public final void drawPieTimer(Graphics g, int x, int y, long remaining, long total) {
        if (total < 0L)
            return;

        int totalValue = (int) total;
        int remainingValue = (int) remaining;
        int top = y - 12;
        int left = x;
        int centerX = left + 8;
        int centerY = top + 8;
        int edgeX = left;
        int edgeY = top;
        // The 16-pixel square is split into eight triangles around its centre. firstSegment is
        // remaining * 8 / total, and partial is the sub-step in eighths of a segment. For 35
        // remaining of 80 these are 280 / 80 = 3 and 2240 / 80 - 24 = 4, so segment 3 starts 4
        // pixels along its edge and segments 4 to 7 are filled whole. total must not be 0, since
        // it is used as a divisor.
        int firstSegment = remainingValue * 8 / totalValue;
        int partial = remainingValue * 64 / totalValue - firstSegment * 8;

        if (partial < 0)
            partial = 0;
        else if (partial > 8)
            partial = 8;

        // The clip trims the outer pixel of the 16-pixel square, so the triangles end inside a 14
        // by 14 area.
        g.setClip(left + 1, top + 1, 14, 14);
        g.setColor(14069949);

        for (int segment = firstSegment; segment < 8; ++segment) {
            int cornerX = centerX + 8 * arcOffsets[segment << 1];
            int cornerY = centerY + 8 * arcOffsets[(segment << 1) + 1];
            int offset;

            // Only the first segment drawn is shortened by partial; the others start exactly at
            // their edge point.
            if (segment == firstSegment)
                offset = partial;
            else
                offset = 0;

            // Each case picks where the segment's triangle starts on the square's border, moved
            // clockwise by offset, and the arcOffsets vertex closes it. Segment 0, for example,
            // runs from the top middle towards the top-right corner.
            switch (segment) {
            case 0:
                edgeX = centerX + offset;
                edgeY = top;
                break;

            case 1:
                edgeX = left + 16;
                edgeY = top + offset;
                break;

            case 2:
                edgeX = left + 16;
                edgeY = centerY + offset;
                break;

            case 3:
                edgeX = left + 16 - offset;
                edgeY = top + 16;
                break;

            case 4:
                edgeX = centerX - offset;
                edgeY = top + 16;
                break;

            case 5:
                edgeX = left;
                edgeY = top + 16 - offset;
                break;

            case 6:
                edgeX = left;
                edgeY = centerY - offset;
                break;

            case 7:
                edgeX = left + offset;
                edgeY = top;
                break;

            default:
                break;
            }

            g.fillTriangle(centerX, centerY, cornerX, cornerY, edgeX, edgeY);
        }
    }

    public final void paintBackgroundUnused(Graphics g, int x, int y) {
        // Draws a fixed digit-sprite frame at 92, 228.
        Game.digitSprite.setAction(2, false);
        Game.digitSprite.drawAt(g, 92, 228, false, false,
            Game.digitSprite.getFrameIdAhead(3), 0);
    }

    public final void drawNumberButton(Graphics g, int x, int y, int frame) {
        // The frame index is mapped through digitSprite.getFrameIdAhead() before painting, as in
        // drawKey() and drawArrow().
        Game.digitSprite.setAction(0, false);
        Game.digitSprite.drawAt(g, x, y, false, false,
            Game.digitSprite.getFrameIdAhead(frame), 0);
    }

    public final void drawKey(Graphics g, int x, int y, int animation,
            int frame, boolean flipX, boolean flipY) {
        Game.digitSprite.setAction(animation, false);
        Game.digitSprite.drawAt(g, x, y, flipX, flipY,
            Game.digitSprite.getFrameIdAhead(frame), 0);
    }

    public final void drawToggle(Graphics g, int x, int y, int animation,
            boolean unused1, boolean unused2) {
        // Every use of cornerSprite in this class is followed by cornerSprite.setAction(0, true).
        Game.cornerSprite.setAction(animation, false);
        Game.cornerSprite.drawAt(g, x, y, false, false,
            Game.cornerSprite.frameId, 0);
        Game.cornerSprite.setAction(0, true);
    }

    public final void drawArrow(Graphics g, int x, int y, boolean vertical,
            boolean flip, boolean active) {
        // Vertical arrows use animation 7 and flip on the y axis; horizontal arrows use animation
        // 8 and flip on the x axis. active picks frame 0 and inactive frame 1.
        if (vertical) {
            Game.digitSprite.setAction(7, false);
            Game.digitSprite.drawAt(g, x, y, false, flip,
                Game.digitSprite.getFrameIdAhead(active ? 0 : 1), 0);
        } else {
            Game.digitSprite.setAction(8, false);
            Game.digitSprite.drawAt(g, x, y, flip, false,
                Game.digitSprite.getFrameIdAhead(active ? 0 : 1), 0);
        }
    }

    public final void drawHeader(Graphics g, int x, int y, int width,
            int height) {
        // The box is a fixed 154 by 56 at x 43, which is (240 - 154) / 2, so it is horizontally
        // centred; only y comes from the caller.
        drawBox(g, 3, 43, y, 154, 56, -1);
    }

    public final void drawPanel(Graphics g, int x, int y, int width,
            int height, int unused) {
        // Two bevelled fills, the second inset by 2 pixels, then corner sprites.
        fillBevel(g, x, y, width, height, 4849664, 12478016);
        fillBevel(g, x + 2, y + 2, width - 4, height - 4, 4849664,
            16772013);
        drawCornerSquares(g, x, y, width, height, 1, 2);
    }

    public final void drawCorners(Graphics g, int x, int y, int width,
            int height) {
        // The same sprite frame is painted at each corner, mirrored horizontally for the right
        // corners and vertically for the bottom ones.
        Game.digitSprite.setAction(4, false);
        Game.digitSprite.drawAt(g, x, y, false, false,
            Game.digitSprite.frameId, 0);
        Game.digitSprite.drawAt(g, x + width, y, true, false,
            Game.digitSprite.frameId, 0);
        Game.digitSprite.drawAt(g, x, y + height, false, true,
            Game.digitSprite.frameId, 0);
        Game.digitSprite.drawAt(g, x + width, y + height, true, true,
            Game.digitSprite.frameId, 0);
    }

    public final void drawCornerSquaresUnused(Graphics g, int x, int y,
            int width, int height) {
        Game.cornerSprite.setAction(4, false);
        Game.cornerSprite.drawAt(g, x, y, false, false,
            Game.cornerSprite.frameId, 0);
        Game.cornerSprite.drawAt(g, x + width, y, true, false,
            Game.cornerSprite.frameId, 0);
        Game.cornerSprite.drawAt(g, x, y + height, false, true,
            Game.cornerSprite.frameId, 0);
        Game.cornerSprite.drawAt(g, x + width, y + height, true, true,
            Game.cornerSprite.frameId, 0);
        Game.cornerSprite.setAction(0, true);
    }

    public final void drawOkButton(Graphics g, int x, int y,
            boolean unused) {
        Game.cornerSprite.setAction(5, false);
        Game.cornerSprite.drawAt(g, 138, y, false, false,
            Game.cornerSprite.frameId, 0);
        Game.cornerSprite.setAction(0, true);
    }

    private void drawCornerSquares(Graphics g, int x, int y, int width,
            int height, int unused1, int unused2) {
        // drawKey() with animation 1, frame 2 at each corner, flipped in the same pattern as
        // drawCorners().
        drawKey(g, x, y, 1, 2, false, false);
        drawKey(g, x + width, y, 1, 2, true, false);
        drawKey(g, x, y + height, 1, 2, false, true);
        drawKey(g, x + width, y + height, 1, 2, true, true);
    }

    /**
     * Draws the text split into chunks of {@code chunkLength} characters,
     * one chunk per line, centred around the given point.
     */
    public static void drawWrappedText(Graphics g, String text, int chunkLength,
            int centerX, int centerY) {
        // Texts shorter than two characters use chunks of one character. There are
        // length / chunkLength + 1 lines, the last taking the remainder. With 10 characters in
        // chunks of 4 the lines hold 4, 4 and 2; when the length is an exact multiple, the final
        // line is an empty substring.
        if (2 > text.length())
            chunkLength = 1;

        for (int line = 0; line < text.length() / chunkLength + 1; ++line) {
            int start = line * chunkLength;
            int length = chunkLength;

            if (line == text.length() / chunkLength)
                length = text.length() - line * chunkLength;

            // Each line is centred on centerX using Game.charWidth. The last line sits at centerY
            // and each earlier one (GraphicsUtil.fontHeight + 8) / 2 higher, so the first of three lines
            // is at centerY - (GraphicsUtil.fontHeight + 8). Anchor 20 is TOP | LEFT.
            g.drawSubstring(text, start, length, centerX - (length * Game.charWidth >> 1),
                    centerY - ((text.length() / chunkLength - line) * (GraphicsUtil.fontHeight + 8) >> 1), 20);
        }
    }

    public static int colorKind(int color) {
        // The alpha byte is masked off first. Pure black and any colour not listed fall to kind 3,
        // while the listed RGB values map to kinds 1, 4 or 5.
        int rgb = color & 0xffffff;

        if (rgb != 0) {
            if (rgb == 16777159 || rgb == 15896064
                    || rgb == 10347310 || rgb == 16757032) {
                return 1;
            } else if (rgb == 0) {
                return 2;
            } else if (rgb == 16259353 || rgb == 16711680 || rgb == 16711878) {
                return 5;
            } else {
                return (rgb != 10104319 && rgb != 9699570) ? 3 : 4;
            }
        } else {
            return 3;
        }
    }

    public final void drawTextRow(Graphics g, int textId, int x, int y,
            int unused, int anchor) {
        if (textId < 0)
            return;

        // The width assumes 12 pixels per code. Anchor 20 (TOP | LEFT) keeps x, 17 (TOP | HCENTER)
        // centres on x, 24 (TOP | RIGHT) ends at x, and 3 (VCENTER | HCENTER) also centres on y by
        // moving up 6, half the 12-pixel glyph height. Five codes with anchor 17 start at x - 30.
        short[] codes = Game.glyphCodes(textId);
        int length = codes.length;
        int drawX = x;
        int drawY = y;

        if (anchor == 20) {
            drawX = x;
        } else if (anchor == 17) {
            drawX = x - (length * 12 >> 1);
        } else if (anchor == 24) {
            drawX = x - length * 12;
        } else if (anchor == 3) {
            drawX = x - (length * 12 >> 1);
            drawY = y - 6;
        }

        // The text is drawn shaded with colour style 3, clipped to the computed rectangle.
        DrawUtil.prepare(g, drawX, drawY, length * 12, 12);
        drawGlyphString(g, codes, drawX, drawY, 3, true);
    }

    public final void drawTextRowAt(Graphics g, int textId, int unused1, int x,
            int y, int unused2, int unused3) {
        if (textId < 0)
            return;

        short[] codes = Game.glyphCodes(textId);
        DrawUtil.prepare(g);
        drawGlyphString(g, codes, x, y, 3, true);
    }

    public final void drawGlyphBlock(byte[] data, Graphics g, int unused1, int x,
            int y, int unused2, int unused3) {
        // The data holds two 9-row bitmaps of 18 bytes each, drawn 8 pixels apart, followed by
        // 28-byte 14-row bitmaps stacked 14 pixels apart below them. For example, 92 bytes give
        // (92 - 36) / 28 = 2 such rows.
        int[] colors = whiteColors;

        for (int i = 0; i < 2; ++i)
            drawBitmapRows(data, g, 9, x + (i << 3), y, i * 18, colors);

        y += 9;
        int rows = (data.length - 36) / 28;

        for (int row = 0; row < rows; ++row)
            drawBitmapRows(data, g, 14, x, y + row * 14, 36 + row * 28, colors);
    }

    public final void drawGlyphGrid(byte[] data, Graphics g, int unused1, int x,
            int y, int unused2, int unused3) {
        int[] colors = whiteColors;
        // The whole array is read as 28-byte 14-row bitmaps stacked vertically; trailing bytes
        // short of 28 are not drawn.
        int rows = data.length / 28;

        for (int row = 0; row < rows; ++row)
            drawBitmapRows(data, g, 14, x, y + row * 14, row * 28, colors);
    }

    private static void drawBitmapRows(byte[] data, Graphics g, int size, int x,
            int y, int offset, int[] colors) {
        // Each row takes (size - 1) / 8 + 1 bytes, so sizes 9 and 14 both use 2 bytes per row.
        // Bits are read most significant first, and each set bit becomes a one-pixel fill. Rows
        // beyond the palette's length reuse its last colour.
        int bytesPerRow = (size - 1) / 8 + 1;

        for (int row = 0; row < size; ++row) {
            for (int column = 0; column < bytesPerRow; ++column) {
                for (int bit = 0; bit < 8; ++bit) {
                    if ((data[offset + row * bytesPerRow + column] & 128 >> bit) != 0) {
                        g.setColor(row < colors.length ? colors[row] : colors[colors.length - 1]);
                        g.fillRect(x + (column << 3) + bit, y + row, 1, 1);
                    }
                }
            }
        }
    }

    public final void drawAlignedText(Graphics g, short[] codes, int colorStyle,
            int x, int y, int width, int height, int align, boolean shaded) {
        // align uses the MIDP anchor bits: 4 LEFT and 8 RIGHT, otherwise horizontally centred; 16
        // TOP and 32 BOTTOM, otherwise vertically centred on the 12-pixel glyph height. For
        // example, 40-pixel text in a 100-pixel box with no horizontal bit starts at x + 30.
        int textWidth = GraphicsUtil.measureWidth(codes);

        drawGlyphString(g, codes,
                (align & 4) != 0 ? x
                        : (align & 8) != 0 ? x + width - textWidth
                        : x + (width - textWidth >> 1),
                (align & 0x10) != 0 ? y
                        : (align & 0x20) != 0 ? y + height - 12
                        : y + (height - 12 >> 1),
                colorStyle, shaded);
    }

    private void drawGlyphString(Graphics g, short[] codes, int x, int y,
            int colorStyle, boolean shaded) {
        if (codes == null)
            return;

        int[] colors;

        // Style 1 picks the shaded palette, 2 white, 3 black, 4 green, 5 red and 6 orange; any
        // other value falls back to white.
        if (colorStyle == 1)
            colors = textColorsShaded;
        else if (colorStyle == 4)
            colors = greenColors;
        else if (colorStyle == 2)
            colors = whiteColors;
        else if (colorStyle == 3)
            colors = blackColors;
        else if (colorStyle == 5)
            colors = redColors;
        else if (colorStyle == 6)
            colors = orangeColors;
        else
            colors = whiteColors;

        // Each glyph is drawn at the running x, and x then moves on by that glyph's advance.
        for (int i = 0; i < codes.length; ++i) {
            short code = codes[i];

            // Codes above 97 are full-width glyphs
            if (code > 97) {
                drawGlyph(g, x, y, code, colors, shaded);
                x += 12;
            } else {
                drawGlyph(g, x, y, code, colors, shaded);
                x += 6;
            }
        }
    }

    private void drawGlyph(Graphics g, int x, int y, int code, int[] colors,
            boolean shaded) {
        // Each glyph is 24 bytes, two per row for 12 rows: the first byte holds pixels 0-7 and the
        // top four bits of the second hold pixels 8-11. Code 5 reads bytes 120 to 143. A negative
        // code returns before reading anything.
        int index = code * 24;

        if (index < 0)
            return;

        for (int row = 0; row < 12; ++row) {
            byte bits = glyphData[index++];

            for (int bit = 0; bit < 8; ++bit)
                if ((bits & bitMasks[bit]) == bitMasks[bit]) {
                    // Shaded text takes the row's palette colour; plain text uses palette entry 11
                    // for every row.
                    g.setColor(shaded ? colors[row] : colors[11]);
                    g.fillRect(x + bit, y + row, 1, 1);
                }

            byte moreBits = glyphData[index++];

            for (int bit = 0; bit < 4; ++bit)
                if ((moreBits & bitMasks[bit]) == bitMasks[bit]) {
                    g.setColor(shaded ? colors[row] : colors[11]);
                    g.fillRect(x + bit + 8, y + row, 1, 1);
                }
        }
    }

    public final void loadGlyphs() {
        try {
            // The count from Game.readShort sizes the buffer at 24 bytes per glyph, and readFully
            // requires the whole table to be present. Any exception, including a missing resource,
            // ends loading silently and leaves whatever was already assigned. The character map is
            // loaded only after the glyph table has been read.
            DataInputStream stream = new DataInputStream("/fd.hy".getClass()
                    .getResourceAsStream("/fd.hy"));
            glyphData = new byte[Game.readShort(stream) * 24];
            stream.readFully(glyphData);
            stream.close();
            loadCharMap();
        } catch (Exception e) {
        }
    }

    private void loadCharMap() throws IOException {
        DataInputStream stream = new DataInputStream("/fst.hy".getClass()
                .getResourceAsStream("/fst.hy"));

        // The stream holds a count of entries, each preceded by its length, then a counted width
        // table, then a counted offset table, all read as shorts through Game.readShort.
        short count = Game.readShort(stream);
        charMap = new short[count][];

        for (int i = 0; i < count; ++i) {
            short length = Game.readShort(stream);

            if (length > 0) {
                charMap[i] = new short[length];

                for (int j = 0; j < length; ++j)
                    charMap[i][j] = Game.readShort(stream);
            }
        }

        short widthCount = Game.readShort(stream);
        charWidths = new short[widthCount];

        for (int i = 0; i < widthCount; ++i)
            charWidths[i] = Game.readShort(stream);

        short offsetCount = Game.readShort(stream);
        charOffsets = new short[offsetCount];

        for (int i = 0; i < offsetCount; ++i)
            charOffsets[i] = Game.readShort(stream);

        stream.close();
    }

    /**
     * Loads image frames from {@code /mf.hy}.
     * On I/O error the frames array is left partially populated (or null).
     */
    public final void loadFrames() {
        try {
            DataInputStream stream = new DataInputStream("/mf.hy".getClass()
                    .getResourceAsStream("/mf.hy"));
            // The file holds a count, then all block sizes, then the blocks in the same order, so
            // the size table is read completely before any block data.
            short count = stream.readShort();
            int[] sizes = new int[count];
            this.frames = new byte[count][];

            for (int i = 0; i < count; ++i)
                sizes[i] = stream.readShort();

            for (int i = 0; i < count; ++i) {
                this.frames[i] = new byte[sizes[i]];
                stream.readFully(this.frames[i], 0, this.frames[i].length);
            }

            stream.close();
        } catch (Exception e) {
        }
    }

    /**
     * Releases the frame data array.
     */
    public final void unloadFrames() {
        this.frames = null;
    }

    /**
     * Draws a number using one of the digit strip images.
     *
     * @param value Number to draw.
     * @param font  Digit image index.
     * @param align Placement/prefix mode.
     */
    public static void drawNumber(Graphics g, int value, int x, int y,
            int font, int align) {
        // Each image is a strip of equal cells. A digit d is drawn by clipping to one cell at its
        // target and drawing the whole strip shifted left by d * digitWidth. Cells after 9 hold
        // the extra marks used by the alignment modes. Fonts 2 and 3 are loaded on first use and
        // cached in Game.instance().digitImages, and a null image draws nothing.
        Image image = null;
        int digitWidth = 0;
        int digitHeight = 0;
        int advance = 0;

        switch (font) {
        case 0:
            image = Game.instance().digitImages[font];
            digitWidth = 5;
            digitHeight = 7;
            advance = 5;
            break;

        case 1:
            image = Game.instance().digitImages[font];
            digitWidth = 10;
            digitHeight = 17;
            advance = 10;
            break;

        case 2:
            if (Game.instance().digitImages[font] == null)
                image = Game.instance().digitImages[font] = Game.loadImage("/num_mid.png");
            else
                image = Game.instance().digitImages[font];

            digitWidth = 6;
            digitHeight = 8;
            advance = 5;
            break;

        case 3:
            if (Game.instance().digitImages[font] == null)
                image = Game.instance().digitImages[font] = Game.loadImage("/num_big.png");
            else
                image = Game.instance().digitImages[font];

            digitWidth = 18;
            digitHeight = 26;
            advance = 16;
            break;

        case 4:
            image = Game.instance().digitImages[font];
            digitWidth = 10;
            digitHeight = 20;
            advance = 8;
            break;

        default:
            break;
        }

        if (image != null) {
            // Appending the value only serves to count its characters; 427 gives lastDigit 2.
            numberBuffer.append(value);
            int lastDigit = numberBuffer.length() - 1;
            numberBuffer.setLength(0);

            // Modes 0, 2, 5, 7 and 8 draw left to right starting at x; the other modes end at x.
            // Mode 6 draws a single cell for the values 10, 11 and 12 (cells 13, 12 and 11) and
            // draws nothing for any other value.
            if (align != 8 && align != 0 && align != 2 && align != 5
                    && align != 7) {
                if (align == 6) {
                    g.setClip(x, y, digitWidth, digitHeight);

                    if (value == 11) {
                        g.drawImage(image, x - digitWidth * 12, y, 20);
                        return;
                    }

                    if (value == 10) {
                        g.drawImage(image, x - digitWidth * 13, y, 20);
                        return;
                    }

                    if (value == 12) {
                        g.drawImage(image, x - digitWidth * 11, y, 20);
                        return;
                    }
                } else {
                    // Mode 3 first draws cell 10 one advance to the left of x and right-aligns the
                    // digits before it. Mode 4 adds cell 11 one cell to the left of the number.
                    if (align == 3) {
                        x -= advance;
                        g.setClip(x, y, digitWidth, digitHeight);
                        g.drawImage(image, x - digitWidth * 10, y, 20);
                    }

                    // For right-aligned 427 in font 0 (advance 5), start is x - 15 and the ones
                    // digit lands at start + 10 = x - 5.
                    int start = x - (lastDigit + 1) * advance;

                    for (int digit = 0; digit < lastDigit + 1; ++digit) {
                        g.setClip(start + advance * (lastDigit - digit), y, digitWidth, digitHeight);
                        g.drawImage(image, start + advance * (lastDigit - digit)
                            - value % power(10, digit + 1) / power(10, digit) * digitWidth, y, 20);
                    }

                    if (align == 4) {
                        int signX = start - digitWidth;
                        g.setClip(signX, y, digitWidth, digitHeight);
                        g.drawImage(image, signX - digitWidth * 11, y, 20);
                    }
                }
            } else {
                // Mode 2 draws cell 10 and mode 8 draws cell 11 before the digits; mode 5 puts
                // cell 11 after them. Mode 7 shifts left by half the number's width: 3 * 5 / 2 = 7
                // pixels for three digits in font 0.
                if (align == 2) {
                    g.setClip(x, y, digitWidth, digitHeight);
                    g.drawImage(image, x - digitWidth * 10, y, 20);
                    x += advance;
                } else if (align == 5) {
                    g.setClip(x - 1 + advance * (lastDigit + 1), y, digitWidth, digitHeight);
                    g.drawImage(image, x - 1 + advance * (lastDigit + 1) - digitWidth * 11, y, 20);
                } else if (align == 7) {
                    x -= (lastDigit + 1) * digitWidth / 2;
                } else if (align == 8) {
                    g.setClip(x, y, digitWidth, digitHeight);
                    g.drawImage(image, x - digitWidth * 11, y, 20);
                    x += advance;
                }

                // Digits are drawn from the most significant. For 427 in font 0, index 2 gives 427
                // % 1000 / 100 = 4 at x, then 2 at x + 5 and 7 at x + 10.
                for (int digit = lastDigit; digit > -1; --digit) {
                    g.setClip(x + advance * (lastDigit - digit), y, digitWidth, digitHeight);
                    g.drawImage(image, x + advance * (lastDigit - digit)
                        - value % power(10, digit + 1) / power(10, digit) * digitWidth, y, 20);
                }
            }
        }
    }

    public static int power(int base, int exponent) {
        // Integer power by repeated multiplication, e.g. power(10, 3) = 1000. Exponent 0 gives 1,
        // while exponent 1, or any exponent below 0, gives base.
        int result = base;

        if (exponent == 0)
            return 1;

        if (exponent == 1)
            return base;

        for (int i = 2; i <= exponent; ++i)
            result *= base;

        return result;
    }
}
