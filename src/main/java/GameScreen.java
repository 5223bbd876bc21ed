/*
 * Runs the game's menu front end. It loads a table of menu pages, opens screens by numeric id, and
 * paints each kind of screen: item lists, wrapped messages, scrolling text, an on-screen keyboard,
 * a tabbed record list and a two-row image picker. It also turns key and touch input into actions
 * on the owning GameScreen2. loadTable and loadFont must run before enter, because enter and
 * openScreen read menuStrings, the per-page tables and the static font. openScreen points the
 * item* arrays at one page's rows of those tables, and the paint, navigation and fire/back methods
 * all read and change that shared selection state. updateFrame runs timers, softkey press delays
 * and text scrolling, while paint also hit-tests touches and sends key codes back through
 * owner.sendCommand, and a pool of drifting sprites in slots moves forward each time it is
 * painted.
 */
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen
{
    /**
     * Copied from GameScreen2 in enter; all layout arithmetic in this class reads these static
     * copies.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Keyboard layout taken from menuStrings[8][0]; the character at grid position row *
     * columnsPerRow + column is typed, and its last character deletes instead.
     */
    public String keyboard;
    /**
     * Same grid positions as keyboard, from menuStrings[9][0]; onFire uses it only for the first
     * character of a name.
     */
    public String capitalKeyboard;
    public Image backgroundImage;
    public int bottomY;
    public int leftY;
    public int rightY;
    /**
     * Sign applied to sprite speeds, 1 or -1; enter picks it at random and openScreen flips it
     * whenever the previous screen was 900.
     */
    public int direction;
    public int itemSpacing;
    public int trackLength;
    /**
     * Heights of the two horizontal bands sprites spawn in; leftY and rightY are their top edges,
     * all set in initLayout from listTop and listBottom.
     */
    public int leftSpan;
    public int rightSpan;
    /**
     * Cycles 0..8, one step per spawn; sideToggle becomes true for 4..8, so spawns alternate
     * between the bands in runs of four and five.
     */
    public int spawnIndex;
    public int topY;
    public boolean sideToggle;
    // Four ints per slot: image type, x, y, horizontal speed; a negative type marks a free slot.
    public int[] slots;
    /**
     * Count of occupied slots: addSlot and initLayout raise it, updateSlots lowers it when a
     * sprite leaves the screen.
     */
    public int activeSlots;
    /**
     * Wheel animation frame 0..2; paintWheels advances it each paint and picks a new swingIndex
     * each time it wraps.
     */
    public int frameTick;
    public int swingIndex;
    public Image[] frontImages;
    public Image[] backImages;
    public Image clipImage;
    /**
     * Enabled rows on the current page excluding row 0, set by countEnabled; keyboard navigation
     * wraps selectedRow between 1 and this value.
     */
    public int enabledCount;
    public String[] lines;
    /**
     * itemIds, itemTypes, itemArgs, itemValues and itemLabels are the current page's arrays from
     * idTable, typeTable, argTable, valueTable and labelStrings, so writes through them change the
     * tables.
     */
    public short[] itemIds;
    public short[] itemTypes;
    public short[] itemArgs;
    public short[] itemValues;
    public String[] itemLabels;
    /**
     * Id of the screen on show; row 0 of the matching page carries this id, and paint treats ids
     * above 1000 as scrolling text screens.
     */
    public int screenId;
    /**
     * What confirming screen 600 does: 1 calls owner.quit, 2 owner.openSettings, 0 nothing;
     * openScreen resets it to 0, so callers set it after opening 600.
     */
    public int confirmAction;
    public int pageIndex;
    public int savedSelection;
    /**
     * Position of the selection among enabled rows, counted from 1; currentIndex turns it into an
     * array index by skipping disabled rows.
     */
    public int selectedRow;
    /**
     * Enabled-row position drawn at the top of the list; clampViewport keeps selectedRow inside
     * firstRow..firstRow + visibleCount - 1.
     */
    public int firstRow;
    public boolean hasCursor;
    /**
     * Millisecond countdowns lowered in updateFrame: 0 and 1 shift the keyboard arrows while
     * positive, 2 and 3 are started by selectPrevious and selectNext.
     */
    public int[] fadeTimers;
    public Image topBanner;
    public int bannerOffset;
    public String leftLabel;
    public String rightLabel;
    public Image[] softkeyImages;
    public int labelCenter;
    public int softkeyHeight;
    public int softkeyOffset;
    public Image scrollTile;
    public Image fadeIcon;
    public int targetFade;
    public int currentFade;
    public Image slideIcon;
    public int fadeTarget;
    public int fadeValue;
    public GameScreen2 owner;
    /**
     * Millisecond countdowns set to 250 by stepBackward (index 0) and stepForward (index 1),
     * lowered by frameTime in updateFrame.
     */
    public int[] pendingTicks;
    /**
     * How many rowHeight rows fit between listTop and listBottom; maxRows is this or one fewer,
     * and clampViewport uses pauseMaxRows instead on screen 700.
     */
    public int rowsFit;
    public int maxRows;
    public int pauseMaxRows;
    /**
     * screenWidth / 4, set in initLayout; slots holds this many four-int entries.
     */
    public int slotLimit;
    /**
     * Longest name the keyboard accepts: inputWidth divided by the width of 'W', capped at 24.
     */
    public int charCap;
    public int longestTab;
    /**
     * Per page and row, greater than 0 when the row is listed; loadTable disables row 0 and type 6
     * rows, and openScreen recomputes rows with certain item ids.
     */
    public byte[][] enabledFlags;
    /**
     * Per-page rows parsed by loadTable; entry 0 of each idTable page is the screen id that page
     * belongs to, which openScreen, lookupValue and setEntryValue search for.
     */
    public short[][] idTable;
    public short[][] typeTable;
    public short[][] argTable;
    public short[][] valueTable;
    public static Font font;
    /**
     * Selected row remembered per page, starting at 1; openScreen stores the outgoing page's row
     * and restores the incoming one.
     */
    public short[] savedRows;
    /**
     * String groups from the menu_s table, indexed by group then entry; group 3 holds the softkey
     * labels and selector rows name their option group in their arg.
     */
    public String[][] menuStrings;
    public String[][] labelStrings;
    public int lineHeightUnit;
    public Image[] boxImages;
    public int listBottom;
    /**
     * Prompt.status saved when a record submission returns null; screen 1500 picks its message
     * from it.
     */
    public int promptStatus;
    /**
     * Set by the continue entry on screen 200; openScreen clears it for every id except 500, so
     * only confirmSelection from the picker sees it.
     */
    public boolean continuing;
    public int scrollStep;
    public int scrollPhase;
    public int scrollTarget;
    public int scrollLimit;
    public int scrollGoal;
    public int scrollAmount;
    public int scrollPos;
    public int rowHeight;
    public int columnWidth;
    public String[] wrappedLines;
    public int wrapWidth;
    public Font activeFont;
    /**
     * Zero-based level picked on screen 260, or -1; confirmSelection starts that level and resets
     * it.
     */
    public int chosenLevel;
    public int labelWidth;
    public int pageOffset;
    public int viewWidth;
    /**
     * Milliseconds until updateFrame reopens screen 200; -1 means off.
     */
    public int autoTimer;
    public int listTop;
    public Image rowImage;
    public int contentHeight;
    public int lineSpacing;
    public int textWidth;
    /**
     * Name buffer of charCap characters with typedLength in use; layoutTextBox allocates it
     * afresh, so entering screen 900 starts an empty name.
     */
    public char[] typedChars;
    public int keyRows;
    public int visibleRows;
    public int firstKeyRow;
    public int columnsPerRow;
    public boolean keyArrows;
    public int cellWidth;
    public int cellHeight;
    public int caretTick;
    public int columnSelect;
    public int rowSelect;
    public Font fontRef;
    public int inputWidth;
    public int typedLength;
    /**
     * Drag distance not yet turned into whole row steps; dragStartY holds the pointer y seen on
     * the previous paint.
     */
    public int dragOffset;
    public int visibleCount;
    public int recordCount;
    public int dragStartY;
    public int textDragY;
    public boolean textDragging;
    public boolean textDragLock;
    public int tabCount;
    public int focusIndex;
    /**
     * Names and scores for each record tab, filled by parseTabbedValues; loadTab copies one tab
     * into currentNames and currentValues.
     */
    public String[][] tabNames;
    public int[][] tabValues;
    /**
     * Screen on show before the current one, set by openScreen; cancel and back actions on screens
     * 600 and above 1000 reopen it.
     */
    public int returnScreen;
    public Image[] tabImages;
    public Image[] selectedTabImages;
    public Image selectionLine;
    public int listHeight;
    public int headerBottom;
    public int footerHeight;
    public int scrollStepPx;
    public int targetY;
    public int bottomLine;
    public String[] currentNames;
    public int tabSelect;
    /**
     * Set to 1 when screen 220 fires into the records screen; while positive, fire and back
     * outside screen 900 call continueAfterRecords instead of their usual action.
     */
    public int publishing;
    public int footerY;
    public int headerY;
    public int recordAreaHeight;
    public int[] currentValues;
    public boolean dragActive;
    /**
     * Set by showWrapped and cleared by openScreen; onScrollUp and onScrollDown start the
     * fadeAmounts timers only while it is true.
     */
    public boolean textMode;
    /**
     * Bits read by updateScroll: 4 lets the text move, 0x10 gives damped manual scrolling (and
     * showWrapped then starts at the end), 0x20 clamps at the ends instead of wrapping to 0.
     */
    public int textFlags;
    public Font textFont;
    public int[] fadeAmounts;
    public int fillColor;
    public int strokeColor;
    public int edgeWidth;
    /**
     * Scroll position in pixels; paintLinesBlock moves the whole text up by it, so larger values
     * show later lines.
     */
    public int textScroll = 0;
    public int scrollSpeed = 0;
    public int scrollInput = 0;
    public int scrollBase;
    public int lineBlock;
    public int selectorSide;
    /**
     * -1 when no softkey is held, 1 for fire, 2 for back; paintLabels draws the pressed frame and
     * updateFrame replays the action once pressTimer runs out.
     */
    public int pressedSoftkey;
    /**
     * Milliseconds left of the softkey press delay: set to 125 on the first press, counted down by
     * frameTime in updateFrame.
     */
    public int pressTimer;
    public int viewportHeight;
    public Image[] imageSprites;
    /**
     * Eight ints per inline image of the wrapped text, reshaped by showWrapped and read by
     * paintRichText to pick the frame to draw.
     */
    public int[] spriteData;
    public int textWidthParam;

    /**
     * Sets starting values only; loadTable, loadFont and enter must still supply the tables, font,
     * images and layout before any screen can be painted.
     */
    public GameScreen()
    {
        this.fadeAmounts = new int[] {0, 0};
        this.publishing = 0;
        this.pendingTicks = new int[] {0, 0};
        // Default of four record tabs; parseTabbedValues replaces it with the number of tabs
        // actually parsed.
        this.tabCount = 4;
        this.focusIndex = 0;
        this.scrollPos = 0;
        this.scrollGoal = 0;
        this.continuing = false;
        this.selectorSide = 0;
        this.frameTick = 0;
        this.swingIndex = 0;
        this.dragActive = false;
        this.fadeTimers = new int[] {0, 0, 0, 0};
    }

    /**
     * Maps the enabled-row position index to an array index by skipping disabled rows. Each
     * disabled row seen before the target pushes both the result and the scan limit one further.
     * For example, flags {0,1,0,1,1} and index 2: row 1 is enabled, so result stays 2, then the
     * while loop skips disabled row 2 and returns 3. An enabled row must exist at or after the
     * result, or the array is overrun.
     */
    private int firstEnabledFrom(int index)
    {
        int result = index;
        int limit = index;

        for (int i = 1; i < limit; ++i)
        {
            if (this.enabledFlags[this.pageIndex][i] == 0)
            {
                ++result;
                ++limit;
            }
        }

        // Lands on an enabled row even when the counted position itself is disabled.
        while (this.enabledFlags[this.pageIndex][result] == 0)
        {
            ++result;
        }

        return result;
    }

    /**
     * Claims the first slot whose type is negative and returns false, leaving everything
     * unchanged, when all slotLimit slots are taken.
     */
    private boolean addSlot(int x, int y, int speed, int type)
    {
        for (int i = 0; i < this.slotLimit; ++i)
        {
            if (this.slots[i << 2] < 0)
            {
                this.slots[i << 2] = type;
                this.slots[(i << 2) + 1] = x;
                this.slots[(i << 2) + 2] = y;
                this.slots[(i << 2) + 3] = speed;
                ++this.activeSlots;
                return true;
            }
        }

        return false;
    }

    /**
     * Spawns one sprite just outside a screen edge, in the band picked by sideToggle, then
     * advances the spawn cycle. The result of addSlot is ignored, so the cycle moves on even when
     * no slot is free.
     */
    private void spawnSprite()
    {
        int type = DataStore.random(8);

        // Sprites in the leftY band use image types shifted up by four, so the two bands show
        // different image sets.
        if (!this.sideToggle && type < 4)
        {
            type += 4;
        }

        int width = this.boxImages[type].getWidth();
        // By default a right-band sprite starts half a width plus one pixel past the left edge and
        // a left-band sprite half a width past the right edge. A negative direction mirrors this,
        // putting left-band sprites itemSpacing pixels past the left edge.
        int sx = -(width >> 1) - 1;

        if (!this.sideToggle)
        {
            sx = screenWidth + (width >> 1);
        }

        if (this.direction < 0)
        {
            sx = screenWidth + (width >> 1);

            if (!this.sideToggle)
            {
                sx = -this.itemSpacing;
            }
        }

        int sy;

        if (this.sideToggle)
        {
            sy = this.rightY + DataStore.random(this.rightSpan);
        }
        else
        {
            sy = this.leftY + DataStore.random(this.leftSpan);
        }

        // Speed grows with itemSpacing and takes the direction sign; the left band moves the other
        // way at half speed. For example, itemSpacing 15, a random value of 4 and direction 1 give
        // 6, which the left band turns into -(6 >> 1) = -3.
        int vx = (DataStore.random(this.itemSpacing) + 2) * this.direction;

        if (!this.sideToggle)
        {
            vx = -(vx >> 1);
        }

        this.addSlot(sx, sy, vx, type);
        ++this.spawnIndex;

        if (this.spawnIndex > 8)
        {
            this.spawnIndex = 0;
        }

        // spawnIndex 4..8 selects the right band next, 0..3 the left band.
        this.sideToggle = this.spawnIndex > 3;
    }

    /**
     * Handles the back softkey in two phases. The first call only marks softkey 2 as pressed for
     * 125 ms and returns, and updateFrame calls onBack again once the timer goes negative, which
     * then runs the action. A call while the timer is still running does nothing. Row 0's arg
     * decides what back means: a positive arg is the parent screen to open, a negative one asks
     * for screen-specific handling, and zero falls back to returnScreen on screen 600 and text
     * screens.
     */
    public final void onBack()
    {
        // Set on every back press; the keyboard cases of selectPrevious and selectNext clear it
        // again.
        this.owner.inputLocked = true;

        if (this.pressedSoftkey < 0)
        {
            this.pressTimer = 125;
            this.pressedSoftkey = 2;
            return;
        }

        if (this.pressTimer >= 0)
        {
            return;
        }

        // Clearing the press before acting keeps updateFrame from replaying this back action.
        this.pressedSoftkey = -1;

        if (this.screenId != 900 && this.publishing > 0)
        {
            this.continueAfterRecords();
            return;
        }

        if (this.screenId == 401 && GameScreen2.soundLevel > 0)
        {
            GameScreen2.repaintNow();
            GameScreen2.clearHintState();
        }

        if (this.itemArgs[0] > 0)
        {
            // Text screens hold wrapped lines and inline images, which are dropped here before the
            // parent opens.
            if (this.screenId >= 1000)
            {
                this.releaseResources();
            }

            this.openScreen(this.itemArgs[0]);
        }
        else if (this.itemArgs[0] < 0)
        {
            if (this.screenId == 220)
            {
                this.owner.goToLevel(this.owner.levelIndex);
                return;
            }

            if (this.screenId == 200)
            {
                this.openScreen(600);
                this.confirmAction = 1;
            }

            if (this.screenId == 700)
            {
                this.owner.resumeLevel();
            }

            // On the keyboard screen, back submits the typed name, but only when it has at least
            // one character that is not a leading space.
            if (this.screenId == 900)
            {
                int spaces = 0;

                for (int i = 0; i < this.typedLength && this.typedChars[i] == ' '; ++i)
                {
                    ++spaces;
                }

                if (this.typedLength > 0 && spaces < this.typedLength)
                {
                    String name = "";

                    if (this.typedLength > 0)
                    {
                        name = new String(this.typedChars, 0, this.typedLength);
                    }
                    else
                    {
                        Calendar c = Calendar.getInstance();
                        int day = c.get(Calendar.DAY_OF_MONTH);
                        int month = c.get(Calendar.MONTH);
                        int year = c.get(Calendar.YEAR);
                        int hour = c.get(Calendar.HOUR_OF_DAY);
                        int minute = c.get(Calendar.MINUTE);

                        if (day < 10)
                        {
                            name = name + "0";
                        }

                        name = name + day + ".";

                        if (month < 10)
                        {
                            name = name + "0";
                        }

                        name = name + month + ".";
                        name = name + year + " ";

                        if (hour < 10)
                        {
                            name = name + "0";
                        }

                        name = name + hour + ":";

                        if (minute < 10)
                        {
                            name = name + "0";
                        }

                        name = name + minute;
                    }

                    // The name is handed to GameScreen2.nameChars and owner.nameLength, where
                    // openScreen(401) reads it to submit a record.
                    this.owner.nameLength = (byte) this.typedLength;

                    for (int i = 0; i < this.typedLength; ++i)
                    {
                        GameScreen2.nameChars[i] = this.typedChars[i];
                    }

                    this.openScreen(401);
                }
            }
        }
        else if (this.screenId == 600 || this.screenId > 1000)
        {
            this.openScreen(this.returnScreen);
        }
    }

    /**
     * Replaces the current page's rows with one header row and one row per unlocked level. Each
     * level row gets the label "i. name" and id 2600 + i, which onFire on screen 260 turns back
     * into the zero-based level i - 1. The count is highestLevel + 2 rows, capped at one row per
     * name plus the header; with highestLevel 3 and ten names that is five rows, showing levels 1
     * to 4. Only the item* views and the enabled flags are replaced; the per-page tables keep
     * their original rows.
     */
    private void buildLevelList()
    {
        int levels = this.owner.highestLevel + 2;

        if (levels > this.owner.levelNames.length + 1)
        {
            levels = this.owner.levelNames.length + 1;
        }

        // With cheatAllLevels set, every named level is listed whatever the saved progress.
        if (GameScreen2.cheatAllLevels)
        {
            levels = this.owner.levelNames.length + 1;
        }

        String[] newLabels = new String[levels];
        short[] ids = new short[levels];
        short[] types = new short[levels];
        short[] args = new short[levels];
        short[] values = new short[levels];
        byte[] enabled = new byte[levels];
        newLabels[0] = this.itemLabels[0];
        ids[0] = this.itemIds[0];
        types[0] = this.itemTypes[0];
        args[0] = this.itemArgs[0];
        values[0] = this.itemValues[0];
        // Unlike loadTable, this marks the header row enabled, so clampViewport counts it on this
        // page.
        enabled[0] = 1;

        for (int i = 1; i < levels; ++i)
        {
            newLabels[i] = "" + i + ". " + this.owner.levelNames[i - 1];
            ids[i] = (short) (2600 + i);
            types[i] = 0;
            args[i] = 0;
            values[i] = 0;
            enabled[i] = 1;
        }

        this.itemLabels = newLabels;
        this.itemIds = ids;
        this.itemTypes = types;
        this.itemArgs = args;
        this.itemValues = values;
        this.enabledFlags[this.pageIndex] = enabled;
    }

    /**
     * Handles the left key. Pages whose row 0 has type 3 use their own controls: on 401 it moves
     * to the previous tab (stopping at 0) and on 900 it moves the keyboard column left. On other
     * pages it steps a selector row (type 2 or 3) one option back.
     */
    public final void selectPrevious()
    {
        this.owner.inputLocked = true;

        if (this.itemTypes[0] == 3)
        {
            switch (this.screenId)
            {
                case 401:
                    --this.tabSelect;

                    if (this.tabSelect < 0)
                    {
                        this.tabSelect = 0;
                    }

                    this.loadTab(this.tabSelect);
                    break;

                case 900:
                    // Key repeat gate: a fresh key arms a 500 ms delay, and while
                    // owner.keyRepeatTimer is positive a held key changes nothing.
                    if (this.owner.keyRepeatTimer <= 0)
                    {
                        if (this.owner.previousKey != this.owner.lastKey)
                        {
                            this.owner.keyRepeatTimer = 500;
                        }

                        --this.columnSelect;

                        if (this.columnSelect < 0)
                        {
                            this.columnSelect = 0;
                        }
                    }

                    // Left unlocked on the keyboard so a held key can keep moving the column once
                    // the repeat delay has passed.
                    this.owner.inputLocked = false;
                    break;

                default:
                    break;
            }
        }
        else
        {
            int index = this.currentIndex();

            if (this.itemTypes[index] == 2 || this.itemTypes[index] == 3)
            {
                this.changeValue(this.pageIndex, index, -1);
                return;
            }
        }

        if (this.hasCursor)
        {
            this.fadeTimers[2] = 250;
        }
    }

    /**
     * Mirror of selectPrevious for the right key: next tab on 401, next keyboard column on 900,
     * next option on a selector row.
     */
    public final void selectNext()
    {
        this.owner.inputLocked = true;

        if (this.itemTypes[0] == 3)
        {
            switch (this.screenId)
            {
                case 401:
                    ++this.tabSelect;

                    if (this.tabSelect >= this.tabCount)
                    {
                        this.tabSelect = this.tabCount - 1;
                    }

                    this.loadTab(this.tabSelect);
                    break;

                case 900:
                    if (this.owner.keyRepeatTimer <= 0)
                    {
                        if (this.owner.previousKey != this.owner.lastKey)
                        {
                            this.owner.keyRepeatTimer = 500;
                        }

                        ++this.columnSelect;

                        if (this.columnSelect >= this.columnsPerRow)
                        {
                            this.columnSelect = this.columnsPerRow - 1;
                        }

                        // The last keyboard row can be short; the column is pulled back to its
                        // final key. For example, with 30 keys, 8 columns and row 3 the column
                        // becomes 30 - 24 - 1 = 5.
                        if (this.rowSelect * this.columnsPerRow + this.columnSelect >= this.keyboard.length())
                        {
                            this.columnSelect = this.keyboard.length() - this.rowSelect * this.columnsPerRow - 1;
                        }
                    }

                    this.owner.inputLocked = false;
                    break;

                default:
                    break;
            }
        }
        else
        {
            int index = this.currentIndex();

            if (this.itemTypes[index] == 2 || this.itemTypes[index] == 3)
            {
                this.changeValue(this.pageIndex, index, 1);
                return;
            }
        }

        if (this.hasCursor)
        {
            this.fadeTimers[3] = 250;
        }
    }

    /**
     * Draws what lies under every screen. During a level on screen 220 with alpha blending (and
     * allowScene true) it draws the game scene under a translucent panel and stops. Otherwise it
     * draws the centred background, falling back to a solid fill if drawing throws. The banner and
     * the moving sprites are drawn only while owner.paused is true.
     */
    public final void paintScene(Graphics g, boolean allowScene)
    {
        g.setClip(0, 0, screenWidth, screenHeight);

        if (GameScreen2.levelInPlay && this.screenId == 220 && GameScreen2.alphaBlending && allowScene)
        {
            this.owner.drawScene(g);

            if (GameScreen2.alphaBlending)
            {
                GameScreen2.drawPanel(g, 0, 0, screenWidth, screenHeight, 0);
            }

            return;
        }

        try
        {
            g.drawImage(this.backgroundImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
        catch (Exception ex)
        {
            g.setColor(0x4A75C0);
            g.fillRect(0, 0, screenWidth, screenHeight);
        }

        if (this.owner.paused)
        {
            try
            {
                g.drawImage(this.topBanner, screenWidth >> 1, this.bannerOffset, Graphics.HCENTER | Graphics.TOP);
            }
            catch (Exception ex)
            {
            }

            try
            {
                // paintSprites also moves the sprites, so they advance only on frames where this
                // branch runs.
                this.paintSprites(g);
            }
            catch (Exception ex)
            {
            }
        }
    }

    /**
     * Picks the softkey label pair from menuStrings[3] for the current screen; screen 100 shows
     * only the left label.
     */
    private void paintSoftkeys(Graphics g)
    {
        if (this.screenId == 220)
        {
            this.paintLabelPair(g, this.menuStrings[3][9], this.menuStrings[3][10]);
        }
        else if (this.screenId == 700)
        {
            this.paintLabelPair(g, this.menuStrings[3][0], this.menuStrings[3][1]);
        }
        else if (this.screenId == 100)
        {
            this.paintLabelPair(g, this.menuStrings[3][0], null);
        }
        else if (this.screenId != 200)
        {
            this.paintLabelPair(g, this.menuStrings[3][0], this.menuStrings[3][1]);
        }
        else
        {
            this.paintLabelPair(g, this.menuStrings[3][0], this.menuStrings[3][2]);
        }
    }

    /**
     * Draws the left and right softkey plates and labels and turns taps on them into key commands.
     * Non-null labels are remembered, so with keepOld a side can be redrawn with its previous
     * text. Each plate uses frame 1 of the softkey images while its softkey is held. The touch
     * zones are squares of a quarter of the smaller screen side in the bottom corners; on 240x320
     * that is 60x60 at (0,260) and (180,260).
     */
    private void paintLabels(Graphics g, int yTweak, String left, String right, boolean keepOld)
    {
        if (left != null)
        {
            this.leftLabel = left;
        }

        if (right != null)
        {
            this.rightLabel = right;
        }

        int height = this.softkeyImages[0].getHeight();
        g.setClip(0, 0, screenWidth, screenHeight);
        int leftFrame = 0;
        int rightFrame = 0;

        if (this.pressedSoftkey == 1)
        {
            leftFrame = 1;
        }

        if (this.pressedSoftkey == 2)
        {
            rightFrame = 1;
        }

        int leftEdge = 0;
        int rightEdge = screenWidth;
        int minDim = screenWidth;

        if (screenHeight < minDim)
        {
            minDim = screenHeight;
        }

        minDim >>= 2;

        // A side is drawn only when it has a new label, or an old one and keepOld is set;
        // labelCenter then falls between the inner plate edges.
        if (left != null || keepOld && this.leftLabel != null)
        {
            leftEdge = this.labelWidth;
            int centerX = this.labelWidth >> 1;
            this.paintTileStrip(g, 0, screenHeight - height + yTweak, this.labelWidth, 0, leftFrame);

            if (GameScreen2.isReleasedIn(0, screenHeight - minDim, minDim, minDim))
            {
                // A tap on the left plate acts like the centre key and one on the right plate like
                // the pound key, and the release is consumed so no other zone also handles it.
                this.owner.sendCommand(Canvas.KEY_NUM5);
                GameScreen2.consumeRelease();
            }

            int y = screenHeight - height + yTweak;
            g.setClip(0, 0, screenWidth, screenHeight);
            // The label is centred against the font height minus its descent, which keeps glyphs
            // with descenders from looking low on the plate.
            font.drawString(g, this.leftLabel, centerX, y + (height - (font.getHeight() - font.descent) >> 1), Graphics.HCENTER | Graphics.TOP);
        }

        if (right != null || keepOld && this.rightLabel != null)
        {
            rightEdge = screenWidth - this.labelWidth;
            int centerX = screenWidth - (this.labelWidth >> 1);
            int y = screenHeight - height + yTweak;
            this.paintTileStrip(g, screenWidth - this.labelWidth, y, this.labelWidth, 1, rightFrame);

            if (GameScreen2.isReleasedIn(screenWidth - minDim, screenHeight - minDim, minDim, minDim))
            {
                this.owner.sendCommand(Canvas.KEY_POUND);
                GameScreen2.consumeRelease();
            }

            g.setClip(0, 0, screenWidth, screenHeight);
            font.drawString(g, this.rightLabel, centerX, y + (height - (font.getHeight() - font.descent) >> 1), Graphics.HCENTER | Graphics.TOP);
        }

        this.labelCenter = leftEdge + (rightEdge - leftEdge >> 1);
    }

    public final void paintLabelPair(Graphics g, String left, String right)
    {
        this.paintLabels(g, this.softkeyOffset, left, right, false);
    }

    /**
     * Paints wrappedLines as a block centred on (x, y), optionally over a translucent panel padded
     * by one space on each side. contentHeight is recorded as lines * (lineSpacing + 2). Any
     * exception, such as wrappedLines being null, skips the block silently.
     */
    private void paintCenteredList(Graphics g, int x, int y, boolean showDialog)
    {
        try
        {
            this.contentHeight = this.wrappedLines.length * (this.lineSpacing + 2);
            int padding = font.getHeight() >> 2;

            if (padding < 2)
            {
                padding = 2;
            }

            int top = y - (this.wrappedLines.length * this.lineSpacing >> 1);
            int left = x - (this.textWidth >> 1);

            if (showDialog && GameScreen2.alphaBlending)
            {
                g.setClip(0, 0, screenWidth, screenHeight);
                int centerX = left + (this.textWidth >> 1);
                int centerY = y - padding;
                int w = this.textWidth + (font.charWidth(' ') << 1);
                int h = this.wrappedLines.length * this.lineSpacing + (font.getHeight() >> 2) * 2;
                GameScreen2.drawPanel(g, centerX - (w >> 1), centerY - (h >> 1) - 1, w, h, 0);
            }

            this.paintWrappedText(g, this.wrappedLines, this.lineSpacing, left, top, this.textWidth, this.contentHeight);
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Paints the scrolling item list and handles its touch input. A press on a row moves the
     * selection there; a release activates the row by sending KEY_NUM5, or for selector rows
     * KEY_NUM4 or KEY_NUM6 depending on which half of the screen was tapped. Dragging scrolls by
     * whole rows, and taps above the first or below the last row send KEY_NUM2 or KEY_NUM8.
     */
    private void paintListScreen(Graphics g)
    {
        int count = 0;
        int first = this.firstEnabledFrom(this.firstRow);

        // count is how many rows the list is centred for, capped at visibleCount; rowY uses it to
        // centre the block vertically.
        for (int i = first; i < this.itemLabels.length; ++i)
        {
            ++count;

            if (count >= this.visibleCount)
            {
                break;
            }
        }

        int row = 0;
        int x = screenWidth >> 1;
        int w = this.columnWidth >> 1;
        int h = this.rowHeight;
        g.setClip(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
        w <<= 1;
        int middle = screenWidth >> 1;
        int textW = this.columnWidth;

        // The level list (260) draws labels left-aligned in a column one space narrower on each
        // side, clipped when too long.
        if (this.screenId == 260)
        {
            textW -= font.charWidth(' ') << 1;
            x -= textW >> 1;
        }

        for (int i = first; i < this.itemLabels.length; ++i)
        {
            if (this.enabledFlags[this.pageIndex][i] > 0)
            {
                // Rows are laid out by their visible position row, while selectedRow - firstRow
                // decides which one is highlighted.
                int y = this.rowY(row, count);

                if (GameScreen2.isPressedIn(x - (w >> 1), y - (h >> 1), w, h))
                {
                    this.selectedRow = this.firstRow + row;
                }

                if (GameScreen2.isReleasedIn(x - (w >> 1), y - (h >> 1), w, h))
                {
                    this.selectedRow = this.firstRow + row;
                    int index = this.currentIndex();

                    if (this.itemTypes[index] != 2 && this.itemTypes[index] != 3)
                    {
                        this.owner.lastKey = Canvas.KEY_NUM5;
                        this.owner.sendCommand(Canvas.KEY_NUM5);
                        this.owner.refreshRequested = true;
                    }
                    else if (GameScreen2.pointerX < middle)
                    {
                        this.owner.lastKey = Canvas.KEY_NUM4;
                        this.owner.sendCommand(Canvas.KEY_NUM4);
                        this.owner.refreshRequested = true;
                    }
                    else
                    {
                        this.owner.lastKey = Canvas.KEY_NUM6;
                        this.owner.sendCommand(Canvas.KEY_NUM6);
                        this.owner.refreshRequested = true;
                    }

                    GameScreen2.consumeRelease();
                    GameScreen2.repaintNow();
                }

                if (this.screenId == 260)
                {
                    if (row == this.selectedRow - this.firstRow)
                    {
                        this.paintHighlightBar(g, x + (textW >> 1), y, w, h);
                    }

                    ImageLoader.drawClippedText(g, font, this.itemLabels[i], x, y - (font.getHeight() >> 1), textW, font.getHeight(), false, x, y, Graphics.LEFT | Graphics.VCENTER);
                }
                else
                {
                    if (row == this.selectedRow - this.firstRow)
                    {
                        this.paintHighlightBar(g, x, y, w, h);
                    }

                    if (font.stringWidth(this.itemLabels[i]) > textW)
                    {
                        ImageLoader.drawClippedText(g, font, this.itemLabels[i], x - (textW >> 1), y - (font.getHeight() >> 1), textW, font.getHeight(), false, x - (textW >> 1), y, Graphics.LEFT | Graphics.VCENTER);
                    }
                    else
                    {
                        font.drawString(g, this.itemLabels[i], x, y, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }

                ++row;

                if (row >= this.visibleCount)
                {
                    break;
                }
            }
        }

        // Drag scrolling only runs when the list has more enabled rows than it can show.
        if (this.visibleCount < this.enabledCount && GameScreen2.dragging)
        {
            int step = this.rowHeight;
            int delta = 0;

            // A new press resets the drag anchor and arms dragging only if it started inside the
            // list area.
            if (GameScreen2.dragPressed)
            {
                this.dragStartY = GameScreen2.pointerY;
                this.dragOffset = 0;
                this.dragActive = GameScreen2.isPressedIn(0, this.listTop, screenWidth, this.listBottom - this.listTop);
            }
            else
            {
                delta = GameScreen2.pointerY - this.dragStartY;
                this.dragStartY = GameScreen2.pointerY;
            }

            if (this.dragActive)
            {
                this.dragOffset += delta;

                // Each rowHeight of accumulated drag scrolls one row, at most once per direction
                // per paint, and the leftover carries into the next paint. For example, with
                // rowHeight 30 a 70 px pull moves one row now, leaving 40, and another on the next
                // paint.
                if (this.dragOffset > step)
                {
                    this.dragOffset -= step;
                    --this.firstRow;

                    if (this.firstRow < 1)
                    {
                        this.firstRow = 1;
                    }

                    if (this.selectedRow > this.firstRow + this.visibleCount - 1)
                    {
                        this.selectedRow = this.firstRow + this.visibleCount - 1;
                    }
                }

                if (this.dragOffset < -step)
                {
                    this.dragOffset += step;
                    ++this.firstRow;

                    // The top row is capped so the last window ends at the final enabled row: with
                    // 10 enabled rows and visibleCount 6, firstRow stops at 5.
                    if (this.firstRow > this.enabledCount - (this.visibleCount - 1))
                    {
                        this.firstRow = this.enabledCount - (this.visibleCount - 1);
                    }

                    if (this.selectedRow < this.firstRow)
                    {
                        this.selectedRow = this.firstRow;
                    }
                }
            }
        }

        int arrowX = screenWidth >> 1;
        int arrow = this.lineHeightUnit;
        int arrowH = arrow * 2;
        int step = this.rowHeight;
        // The up arrow sits halfway between listTop and the first row, lifted by twice the arrow
        // size; the down arrow sits halfway between the last row and listBottom.
        int upY = this.listTop + (this.rowY(0, count) - this.listTop >> 1) - arrowH - 1;
        int lastY = this.rowY(row, count) - this.rowHeight;
        int downY = lastY + (this.listBottom - lastY >> 1) + arrowH;
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xFFFFFF);

        // Anything tapped above the up arrow's zone sends KEY_NUM2, even when the arrows are
        // hidden because the list fits.
        if (GameScreen2.isReleasedIn(0, 0, screenWidth, upY + (step >> 1)))
        {
            this.owner.lastKey = Canvas.KEY_NUM2;
            this.owner.sendCommand(Canvas.KEY_NUM2);
            this.owner.refreshRequested = true;
            GameScreen2.repaintNow();
        }

        if (this.visibleCount < this.enabledCount)
        {
            drawArrow(g, arrowX, upY, arrow, -1);
        }

        if (this.visibleCount < this.enabledCount)
        {
            drawArrow(g, arrowX, downY, arrow, 1);
        }

        if (GameScreen2.isReleasedIn(0, downY - (step >> 1), screenWidth, this.listBottom - (downY - (step >> 1))))
        {
            this.owner.lastKey = Canvas.KEY_NUM8;
            this.owner.sendCommand(Canvas.KEY_NUM8);
            this.owner.refreshRequested = true;
            GameScreen2.repaintNow();
        }

        this.paintSoftkeys(g);
    }

    /**
     * Message-only screen: the wrapped text centred on the screen plus the softkeys.
     */
    private void paintMessageScreen(Graphics g)
    {
        this.paintCenteredList(g, screenWidth >> 1, screenHeight >> 1, false);
        this.paintSoftkeys(g);
    }

    /**
     * Paints the name entry screen: a title box, the typed name with a blinking caret, optional
     * arrows for paging the keyboard, and the key grid with touch selection. Tapping a key selects
     * it and sends KEY_NUM5, which onFire turns into typing. Geometry comes from layoutTextBox;
     * here it is only drawn and hit-tested.
     */
    private void paintTextInput(Graphics g)
    {
        g.setClip(0, 0, screenWidth, screenHeight);
        int boxH = font.getHeight() * 3 >> 1;
        int boxW = this.inputWidth;
        int step = boxH;
        int top = this.listTop;
        this.paintInputBox(g, top, boxW, boxH, boxW - this.activeFont.stringWidth(this.menuStrings[7][0]) >> 1, this.menuStrings[7][0], false);
        int inputY = top + step;
        String typed = new String(this.typedChars, 0, this.typedLength);
        this.paintInputBox(g, inputY, boxW, boxH, (boxW >> 1) - (this.activeFont.stringWidth(typed) >> 1), typed, true);
        int cap = this.charCap;

        // caretTick % 10 > 5 holds for 6, 7, 8 and 9, so the caret shows on four paints out of
        // ten, and never once the name is full.
        if (this.typedLength < cap && this.caretTick % 10 > 5)
        {
            int caretX = (screenWidth >> 1) - (this.activeFont.stringWidth(typed) >> 1) + this.activeFont.stringWidth(typed) + 2;
            g.setColor(0xFFFFFF);
            g.fillRect(caretX, inputY + (boxH - (this.activeFont.getHeight() - this.activeFont.descent) >> 1), 1, this.activeFont.getHeight());
        }

        ++this.caretTick;
        int arrowsTop = inputY + (step >> 2);
        int arrow = 0;
        int upY = arrowsTop;
        int downY = this.listBottom;

        if (this.keyArrows)
        {
            int arrowBase = arrowsTop + (step >> 1) + (step >> 2);
            arrow = this.lineHeightUnit;
            int arrowH = arrow * 2;
            int centerX = screenWidth >> 1;
            int press = arrow >> 2;

            if (press < 1)
            {
                press = 1;
            }

            g.setColor(0xFFFFFF);
            int shift = 0;

            // While fadeTimers[0] or [1] runs, the matching arrow is drawn shifted by a quarter of
            // its size, at least one pixel, as press feedback.
            if (this.fadeTimers[0] > 0)
            {
                shift = press;
            }

            upY = arrowBase + arrowH - shift;
            drawArrow(g, centerX, upY, arrow, -1);
            shift = 0;

            if (this.fadeTimers[1] > 0)
            {
                shift = press;
            }

            downY = this.listBottom - arrowH + shift;
            drawArrow(g, centerX, downY, arrow, 1);
            // Arrow tap zones are three times as wide as tall, sized from a quarter of the smaller
            // screen side.
            int hit = screenWidth >> 2;

            if (screenHeight < screenWidth)
            {
                hit = screenHeight >> 2;
            }

            int hitW = hit * 3;

            if (GameScreen2.isReleasedIn((screenWidth >> 1) - (hitW >> 1), upY - (hit >> 1), hitW, hit))
            {
                this.owner.sendCommand(Canvas.KEY_NUM2);
                this.owner.refreshRequested = true;
            }

            if (GameScreen2.isReleasedIn((screenWidth >> 1) - (hitW >> 1), downY - (hit >> 1), hitW, hit))
            {
                this.owner.sendCommand(Canvas.KEY_NUM8);
                this.owner.refreshRequested = true;
            }
        }

        int gridTop = upY + arrow * 3 + boxH;
        int gridBottom = downY - arrow * 3;
        int gridH = gridBottom - gridTop;
        String keys = this.menuStrings[8][0];
        int startX = screenWidth - this.columnsPerRow * this.cellWidth >> 1;
        int box = font.charWidth(' ') * 3;
        Font keyFont = font;

        // The selection square is three spaces wide but is kept at least two pixels smaller than a
        // cell in each direction.
        if (box >= this.cellHeight - 1)
        {
            box = this.cellHeight - 2;
        }

        if (box >= this.cellWidth - 1)
        {
            box = this.cellWidth - 2;
        }

        // Drawing starts at the first character of the first visible keyboard row.
        int charIndex = this.columnsPerRow * this.firstKeyRow;
        int rowY = gridTop + (gridH - this.visibleRows * this.cellHeight >> 1);

        // When every keyboard row fits, rows are spread evenly over the grid, each centred in a
        // gridH / keyRows slot; with gridH 200, 4 rows and cellHeight 40 each row sits 5 px into
        // its 50 px slot. Otherwise rows are stacked cellHeight apart from a centred start.
        if (this.visibleRows >= this.keyRows)
        {
            rowY = gridTop + (gridTop + gridH / this.keyRows - gridTop - this.cellHeight >> 1);
        }

        for (int r = 0; r < this.visibleRows; ++r)
        {
            int cellX = startX;

            for (int col = 0; col < this.columnsPerRow; ++col)
            {
                char ch = keys.charAt(charIndex);
                int cellY = rowY - (this.cellHeight - keyFont.getHeight() >> 1) - 1;

                if (GameScreen2.isPressedIn(cellX, cellY, this.cellWidth, this.cellHeight))
                {
                    this.columnSelect = col;
                    this.rowSelect = r + this.firstKeyRow;
                }

                if (GameScreen2.isReleasedIn(cellX, cellY, this.cellWidth, this.cellHeight))
                {
                    this.columnSelect = col;
                    this.rowSelect = r + this.firstKeyRow;
                    this.owner.sendCommand(Canvas.KEY_NUM5);
                    this.owner.refreshRequested = true;
                }

                if (this.columnSelect == col && this.rowSelect - this.firstKeyRow == r)
                {
                    g.setColor(0xFFFFFF);
                    g.drawRect(cellX + (this.cellWidth - box >> 1), rowY + (keyFont.getHeight() - keyFont.descent >> 1) - (box >> 1), box, box);
                }

                keyFont.drawChar(g, ch, cellX + (this.cellWidth - keyFont.charWidth(ch) >> 1), rowY, Graphics.TOP | Graphics.LEFT);
                ++charIndex;

                // The last row can be short, so the column loop stops at the end of the layout
                // string.
                if (charIndex >= keys.length())
                {
                    break;
                }

                cellX += this.cellWidth;
            }

            if (this.visibleRows >= this.keyRows)
            {
                int slotTop = gridTop + (r + 1) * gridH / this.keyRows;
                rowY = slotTop + (gridTop + (r + 2) * gridH / this.keyRows - slotTop - this.cellHeight >> 1);
            }
            else
            {
                rowY += this.cellHeight;
            }
        }

        this.paintLabelPair(g, this.menuStrings[3][0], this.menuStrings[3][7]);
    }

    /**
     * Draws one row of the input area, horizontally centred and as wide as width. When boxed is
     * true it first draws a translucent panel, or a black box without alpha blending. The text
     * starts textOffset pixels from the box's left edge and is centred vertically.
     */
    private void paintInputBox(Graphics g, int y, int width, int height, int textOffset, String string, boolean boxed)
    {
        g.setClip(0, 0, screenWidth, screenHeight);
        int boxX = (screenWidth >> 1) - (width >> 1);

        if (boxed)
        {
            if (GameScreen2.alphaBlending)
            {
                GameScreen2.drawPanel(g, boxX, y, width, height, 0);
            }
            else
            {
                g.setColor(0);
                g.fillRect(boxX, y, width, height);
            }
        }

        if (string != null)
        {
            this.activeFont.drawString(g, string, boxX + textOffset, y + (height >> 1), Graphics.LEFT | Graphics.VCENTER);
        }
    }

    /**
     * Paints the records screen: title and tab name, a page of numbered name/score rows with the
     * player's own row highlighted, a scrollbar when the records overflow, and the tab bar.
     * Dragging pages through the records, tapping a tab switches tabs, and any other tap sends
     * KEY_NUM5.
     */
    private void paintRecordList(Graphics g)
    {
        g.setClip(0, 0, screenWidth, screenHeight);
        int minDim = screenWidth;

        if (screenHeight < minDim)
        {
            minDim = screenHeight;
        }

        int hit = minDim >> 2;
        int y = this.headerY + (this.footerHeight >> 1) - font.getHeight();
        font.drawString(g, this.itemLabels[0], screenWidth >> 1, y, Graphics.HCENTER | Graphics.TOP);
        y = this.headerY + (this.footerHeight >> 1);
        font.drawString(g, this.menuStrings[16][this.tabSelect], screenWidth >> 1, y, Graphics.HCENTER | Graphics.TOP);
        int index = this.pageOffset;
        int lineHeight = font.getHeight() * 3 >> 1;

        if (this.selectionLine != null && lineHeight < this.selectionLine.getHeight())
        {
            lineHeight = this.selectionLine.getHeight();
        }

        // Rows that fit below the header; the leftover height is split to centre the rows
        // vertically.
        int rows = (this.listHeight - this.headerBottom) / lineHeight;
        int padding = this.listHeight - this.headerBottom - rows * lineHeight >> 1;

        // The page start is clamped to 0..recordCount - rows. The upper bound is applied first, so
        // with 3 records and 5 rows it briefly becomes -2 and then 0.
        if (index > this.recordCount - rows)
        {
            index = this.recordCount - rows;
            this.pageOffset = index;
        }

        if (index < 0)
        {
            index = 0;
        }

        this.pageOffset = index;
        int barW = this.edgeWidth;
        int sliderX = screenWidth - barW;
        int sliderHeight = this.listHeight - this.headerY;
        int sliderH = sliderHeight / 5;
        int sliderY = this.headerY;
        int numX = font.charWidth(' ');
        int valueX = screenWidth - font.charWidth(' ') - (barW << 1);
        // The number column is as wide as the widest "N." label, sized from longestTab + 1, plus
        // one space.
        String widest = "." + (this.longestTab + 1);
        int labelX = numX + (font.stringWidth(widest) + font.charWidth(' '));
        int rowY = this.headerBottom + padding + (lineHeight >> 1);
        int lineW = sliderX - barW;

        for (int j = 0; j < rows; ++j)
        {
            if (index == this.focusIndex)
            {
                this.paintSelectionLine(g, lineW >> 1, rowY, lineW);
            }

            String name;
            String value;

            // Rows past the last record show a placeholder label from menuStrings[17] with no
            // value, keeping the layout full.
            if (index < this.recordCount)
            {
                name = this.currentNames[index];
                value = "" + this.currentValues[index];
            }
            else
            {
                name = this.menuStrings[17][0];
                value = "";
            }

            int nameEnd = valueX - font.stringWidth(value) - font.charWidth(' ');
            font.drawString(g, "" + (index + 1) + ".", numX, rowY, Graphics.LEFT | Graphics.VCENTER);
            ImageLoader.drawClippedText(g, font, name, labelX, rowY - (font.getHeight() >> 1) - 1, nameEnd - labelX, font.getHeight() + 2, false, labelX, rowY, Graphics.LEFT | Graphics.VCENTER);
            font.drawString(g, value, valueX, rowY, Graphics.RIGHT | Graphics.VCENTER);
            rowY += lineHeight;
            ++index;
        }

        // The scrollbar exists only when the records overflow, so the division by recordCount -
        // rows never sees zero. The thumb is a fifth of the track and moves in proportion to
        // pageOffset.
        if (rows < this.recordCount)
        {
            g.setColor(0x629CFF);
            g.fillRect(sliderX, sliderY, barW, sliderHeight);
            g.setColor(0xCBDEFF);
            g.fillRect(sliderX, sliderY + (sliderHeight - sliderH) * this.pageOffset / (this.recordCount - rows), barW, sliderH);
        }

        // Drag steps are a sixteenth of a row, but stepForward and stepBackward set a 50 ms key
        // repeat delay after each move, so a long drag still pages at most one record per step
        // allowed by that delay.
        int step = lineHeight >> 4;

        if (step < 1)
        {
            step = 1;
        }

        int delta = 0;

        if (GameScreen2.dragPressed)
        {
            this.dragStartY = GameScreen2.pointerY;
            this.dragOffset = 0;
            this.dragActive = GameScreen2.isPressedIn(0, 0, screenWidth, this.listHeight);
        }
        else
        {
            delta = GameScreen2.pointerY - this.dragStartY;
            this.dragStartY = GameScreen2.pointerY;
        }

        if (this.dragActive)
        {
            this.dragOffset += delta;

            if (this.dragOffset > step)
            {
                while (this.dragOffset > step)
                {
                    this.dragOffset -= step;
                    this.onScrollUp();
                }
            }

            if (this.dragOffset < -step)
            {
                while (this.dragOffset < -step)
                {
                    this.dragOffset += step;
                    this.onScrollDown();
                }
            }
        }

        // Four tab icons are drawn in equal quarters of the screen, bottom-anchored at bottomLine,
        // which updateFrame slides up from below the screen to targetY.
        int iconWidth = this.tabImages[0].getWidth();
        int tabWidth = screenWidth / 4;
        int tabX = screenWidth - tabWidth * 4 >> 1;
        int iconOffsetX = tabWidth - iconWidth >> 1;
        int barY = this.bottomLine;

        for (int k = 0; k < 4; ++k)
        {
            if (k == this.tabSelect)
            {
                g.drawImage(this.selectedTabImages[k], tabX + iconOffsetX, barY, Graphics.LEFT | Graphics.BOTTOM);
            }
            else
            {
                g.drawImage(this.tabImages[k], tabX + iconOffsetX, barY, Graphics.LEFT | Graphics.BOTTOM);
            }

            // A tap in a tab's quarter of the bottom strip switches to that tab and consumes the
            // release, so the catch-all tap below does not also fire.
            if (GameScreen2.isReleasedIn(tabX, screenHeight - hit, tabWidth, hit))
            {
                this.tabSelect = k;
                this.loadTab(k);
                GameScreen2.consumeRelease();
                GameScreen2.repaintNow();
            }

            tabX += tabWidth;
        }

        if (GameScreen2.isReleasedIn(0, 0, screenWidth, screenHeight))
        {
            this.owner.sendCommand(Canvas.KEY_NUM5);
            GameScreen2.consumeRelease();
        }
    }

    /**
     * Draws a scrollbar track filled with fillColor and a thumb an eighth of its height in
     * strokeColor, placed by value / maxValue. For example, h 160, value 50 and maxValue 200 give
     * a 20 px thumb (160 >> 3) at offset 140 * 50 / 200 = 35. maxValue must be non-zero.
     */
    public final void paintBar(Graphics g, int x, int y, int w, int h, int value, int maxValue)
    {
        g.setClip(0, 0, screenWidth, screenHeight);
        int barH = h >> 3;
        int yOffset = (h - barH) * value / maxValue;
        g.setColor(this.fillColor);
        g.fillRect(x, y, w, h);
        g.setColor(this.strokeColor);

        if (GameScreen2.alphaBlending)
        {
            GameScreen2.drawPanel(g, x, y + yOffset, w, barH, g.getColor());
        }
        else
        {
            g.fillRect(x, y + yOffset, w, barH);
        }
    }

    /**
     * Paints the two-row picker: a title and two rows of three images, each row a quarter of the
     * list area apart. A press picks a row and a release on the already picked row confirms it
     * with KEY_NUM5; the picked row then becomes owner.gameMode in confirmSelection. One image at
     * a time, chosen at random, plays three frames.
     */
    private void paintWheels(Graphics g)
    {
        int top = this.listTop;
        int bottom = this.listBottom;
        int imgHeight = this.frontImages[0].getHeight();
        int spacing = bottom - top >> 2;
        int titleY = top + (spacing >> 1);
        font.drawString(g, this.itemLabels[0], screenWidth >> 1, titleY, Graphics.HCENTER | Graphics.VCENTER);
        int frontY = titleY + spacing;
        int wheelSpacing = imgHeight + (imgHeight >> 1);
        int startX = (screenWidth >> 1) - wheelSpacing;
        int backY = frontY + spacing;
        int selY = frontY;

        if (this.selectorSide == 1)
        {
            selY = backY;
        }

        // The highlight bar spans four image pitches centred on the picked row.
        this.paintHighlightBar(g, screenWidth >> 1, selY, wheelSpacing << 2, 0);
        int totalW = wheelSpacing << 2;
        int tapH = this.rowHeight + (this.rowHeight >> 1);

        if (GameScreen2.isPressedIn((screenWidth >> 1) - (totalW >> 1), frontY - (tapH >> 1), totalW, tapH))
        {
            this.selectorSide = 0;
        }

        if (GameScreen2.isReleasedIn((screenWidth >> 1) - (totalW >> 1), frontY - (tapH >> 1), totalW, tapH))
        {
            if (this.selectorSide == 0)
            {
                this.owner.lastKey = Canvas.KEY_NUM5;
                this.owner.sendCommand(Canvas.KEY_NUM5);
                this.owner.refreshRequested = true;
                GameScreen2.repaintNow();
            }

            this.selectorSide = 0;
        }

        if (GameScreen2.isPressedIn((screenWidth >> 1) - (totalW >> 1), backY - (tapH >> 1), totalW, tapH))
        {
            this.selectorSide = 1;
        }

        if (GameScreen2.isReleasedIn((screenWidth >> 1) - (totalW >> 1), backY - (tapH >> 1), totalW, tapH))
        {
            if (this.selectorSide == 1)
            {
                this.owner.lastKey = Canvas.KEY_NUM5;
                this.owner.sendCommand(Canvas.KEY_NUM5);
                this.owner.refreshRequested = true;
                GameScreen2.repaintNow();
            }

            this.selectorSide = 1;
        }

        for (int i = 0; i < 3; ++i)
        {
            int frontFrame = 0;
            int backFrame = 0;

            // Frames are square cells laid out horizontally, so frame f is drawn by shifting the
            // strip left by f * imgHeight; only the animating image on the picked row moves.
            if (this.swingIndex == i)
            {
                if (this.selectorSide == 0)
                {
                    frontFrame = this.frameTick;
                }
                else
                {
                    backFrame = this.frameTick;
                }
            }

            GameScreen2.drawImageCell(g, this.frontImages[i], startX + wheelSpacing * i, frontY, -imgHeight * frontFrame, 0, imgHeight, imgHeight, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(this.backImages[i], startX + wheelSpacing * i, backY, Graphics.HCENTER | Graphics.VCENTER);
            GameScreen2.drawImageCell(g, this.clipImage, startX + wheelSpacing * i, backY, -imgHeight * backFrame, 0, imgHeight, imgHeight, Graphics.HCENTER | Graphics.VCENTER);
        }

        // After frames 0, 1, 2 the animation restarts on a newly chosen image.
        ++this.frameTick;

        if (this.frameTick > 2)
        {
            this.frameTick = 0;
            this.swingIndex = DataStore.random(3);
        }

        this.paintSoftkeys(g);
    }

    /**
     * Draws wrapped lines clipped to the given box, one every lineStep pixels, stopping once a
     * line would start below the box. A leading '/' right-aligns the rest of the line and a
     * leading '|' centres it, with the marker character not drawn. An empty line reads as prefix
     * '\0' and is drawn as plain text.
     */
    private void paintWrappedText(Graphics g, String[] lines, int lineStep, int x, int y, int width, int height)
    {
        this.viewportHeight = height;
        int lineY = y + 1;
        int align = 0;
        g.setClip(x - 2, y, width + 4, height + 1);

        for (int i = 0; i < lines.length; ++i)
        {
            if (lineY > y - lineStep)
            {
                boolean doAlign = false;
                int drawX = x;
                char prefix = '\0';

                try
                {
                    prefix = lines[i].charAt(0);
                }
                catch (Exception ex)
                {
                }

                switch (prefix)
                {
                    case '/':
                        align = Graphics.RIGHT;
                        // Right-aligned lines end at a mirror of the left margin: screen width
                        // minus twice x.
                        drawX = GameScreen2.screenWidth - x * 2;
                        doAlign = true;
                        break;

                    case '|':
                        align = Graphics.HCENTER;
                        drawX = x + (width >> 1);
                        doAlign = true;
                        break;

                    default:
                        break;
                }

                if (doAlign)
                {
                    font.drawSubstring(g, lines[i], 1, lines[i].length() - 1, drawX, lineY, align | Graphics.TOP);
                }
                else
                {
                    font.drawString(g, lines[i], drawX, lineY, Graphics.TOP | Graphics.LEFT);
                }
            }

            lineY += lineStep;

            if (lineY > y + height)
            {
                return;
            }
        }
    }

    /**
     * Draws every text line using the current textScroll.
     */
    public final void paintLines(Graphics g, int x, int y, int w, int h)
    {
        this.paintLinesBlock(g, x, y, w, h, x, 0, this.lines.length, false);
    }

    /**
     * Paints a scrolling text screen: the text in a clipped area, a scrollbar on the right and
     * only the right softkey label. A tap anywhere sends KEY_NUM5, which onFire turns into back on
     * these screens.
     */
    private void paintTextScreen(Graphics g)
    {
        if (GameScreen2.isReleasedIn(0, 0, screenWidth, screenHeight))
        {
            this.owner.sendCommand(Canvas.KEY_NUM5);
            GameScreen2.consumeRelease();
        }

        int barW = this.edgeWidth;
        int x = barW >> 1;
        int y = this.listTop + (font.getHeight() >> 2);
        int w = screenWidth - (barW << 1);
        int visibleHeight = this.listBottom - this.listTop - font.getHeight();
        g.setClip(x, y, w, visibleHeight);
        this.paintLinesBlock(g, x + (this.textFont.getHeight() >> 1), y, w, visibleHeight, x + (this.textFont.getHeight() >> 1), 0, this.lines.length, false);
        int sliderX = screenWidth - (barW << 1);
        this.fillColor = 0x4179D4;
        this.strokeColor = 0xFFFFFF;
        // The scrollbar maximum matches the wrap-around point in updateScroll: all lines plus one
        // viewport plus half a line.
        this.paintBar(g, sliderX, y, barW, visibleHeight, this.textScroll, this.lines.length * font.getHeight() + this.viewportHeight + (font.getHeight() >> 1));
        this.paintLabelPair(g, null, this.menuStrings[3][1]);
    }

    /**
     * Draws one line of rich text at y, or the inline image it names. A line holding "<n>" is
     * drawn as image n of imageSprites instead of text; if the number does not parse or has no
     * image, the line falls back to text, tag included. Lines starting with '/' or '|' align right
     * or centre within left..left+width, without the marker. Content outside
     * clipTop..clipTop+clipHeight is skipped.
     */
    public final void paintRichText(Graphics g, int x, int y, int left, int width, int clipTop, int clipHeight, String line)
    {
        int lineHeight = this.textFont.getHeight();
        int align = 0;
        int imageIndex = 0;
        Image img = null;
        boolean needsAlign = false;
        char prefix = '\0';

        try
        {
            prefix = line.charAt(0);
        }
        catch (Exception ex)
        {
        }

        int open = line.indexOf("<", 0);
        int close = line.indexOf(">", 0);

        if (open >= 0 && close >= 0)
        {
            try
            {
                imageIndex = Integer.parseInt(line.substring(open + 1, close));
                img = this.imageSprites[imageIndex];
            }
            catch (Exception ex)
            {
                img = null;
            }
        }

        switch (prefix)
        {
            case '/':
                align = Graphics.RIGHT;
                x = left + width;
                needsAlign = true;
                break;

            case '|':
                align = Graphics.HCENTER;
                x = left + (width >> 1);
                needsAlign = true;
                break;

            default:
                break;
        }

        if (img != null)
        {
            // Eight ints per sprite; indices 4..7 hold frame size and frame multipliers.
            int info = imageIndex << 3;
            int imgW = this.spriteData[info + 4];
            int imgH = this.spriteData[info + 5];
            // The frame offset is entry 2 times the frame size times the multiplier in entry 6 or
            // 7; showWrapped sets entry 2 to 0, so the first frame is shown.
            int offsetX = this.spriteData[info + 2] * imgW * this.spriteData[info + 6];
            int offsetY = this.spriteData[info + 2] * imgH * this.spriteData[info + 7];
            int centerY = y + (this.textFont.getHeight() >> 1);

            // The image is drawn only when its vertical extent, centred on the line, overlaps the
            // clip band.
            if (centerY - (imgH >> 1) < clipTop + clipHeight && centerY + (imgH >> 1) > clipTop)
            {
                if (needsAlign)
                {
                    drawClipped(g, img, x, y + (this.textFont.getHeight() >> 1), align | Graphics.VCENTER, imgW, imgH, offsetX, offsetY);
                    return;
                }

                drawClipped(g, img, x, y + (this.textFont.getHeight() >> 1), Graphics.LEFT | Graphics.VCENTER, imgW, imgH, offsetX, offsetY);
            }

            return;
        }

        if (y < clipTop + clipHeight && y > clipTop - lineHeight)
        {
            if (needsAlign)
            {
                this.textFont.drawSubstring(g, line, 1, line.length() - 1, x, y, align | Graphics.TOP);
                return;
            }

            this.textFont.drawString(g, line, x, y, align | Graphics.TOP);
        }
    }

    /**
     * Lays out lines[start..start+count) from the bottom of the viewport upward by textScroll, one
     * lineBlock apart. Unless fixed is set, textScroll 0 puts the first line half a line below the
     * view, and larger values slide the text up. For example, viewHeight 200, font height 20 and
     * lineBlock 20 put the first line at y + 210 for textScroll 0 and at y - 20 for textScroll
     * 230. Any exception, such as lines being null after releaseResources, stops drawing silently.
     */
    private void paintLinesBlock(Graphics g, int x, int y, int width, int viewHeight, int clipX, int start, int count, boolean fixed)
    {
        this.viewportHeight = viewHeight;
        int lineY = y + viewHeight - (this.textFont.getHeight() >> 1);

        if (fixed)
        {
            lineY = y + viewHeight;
        }

        if (!fixed)
        {
            lineY -= this.textScroll - this.lineBlock;
        }

        int drawX = x;
        g.setClip(clipX, y, width, viewHeight + 2);

        try
        {
            int end = start + count;

            if (end > this.lines.length)
            {
                end = this.lines.length;
            }

            for (int i = start; i < end; ++i)
            {
                this.paintRichText(g, drawX, lineY, x, width, y, viewHeight, this.lines[i]);
                lineY += this.lineBlock;
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Returns the centre y of visible row row when count rows are centred between listTop and
     * listBottom; a negative count is first recounted the way paintListScreen does. For example,
     * listTop 40, listBottom 280, 4 rows of 30: the block starts at 160 - 60 = 100, so row 0 is
     * centred at 115 and row 3 at 205.
     */
    private int rowY(int row, int visibleCount)
    {
        if (visibleCount < 0)
        {
            visibleCount = 0;

            for (int i = this.firstEnabledFrom(this.firstRow); i < this.itemLabels.length; ++i)
            {
                ++visibleCount;

                if (visibleCount >= this.visibleCount)
                {
                    break;
                }
            }
        }

        return this.listTop + (this.listBottom - this.listTop >> 1) - (visibleCount * this.rowHeight >> 1) + row * this.rowHeight + (this.rowHeight >> 1);
    }

    /**
     * Steps a selector row's option by direction, wrapping at both ends, then refreshes its label
     * and calls owner.applySettings. Type 3 rows store their value on the row their packed arg
     * points to, so several pages can share one setting. For example, with three options a value
     * of 2 plus 1 wraps to 0 and 0 minus 1 wraps to 2. Rows of any other type are ignored.
     */
    private void changeValue(int pageIndex, int itemIndex, int direction)
    {
        if (this.typeTable[pageIndex][itemIndex] != 2 && this.typeTable[pageIndex][itemIndex] != 3)
        {
            return;
        }

        int realPage = pageIndex;
        int realIndex = itemIndex;

        if (this.typeTable[pageIndex][itemIndex] == 3)
        {
            // Packed link: high byte is the page, low byte the item.
            short link = this.argTable[pageIndex][itemIndex];
            realIndex = link & 255;
            realPage = link >> 8;
        }

        short index = this.argTable[realPage][realIndex];
        this.valueTable[realPage][realIndex] += direction;

        if (this.valueTable[realPage][realIndex] >= this.menuStrings[index].length)
        {
            this.valueTable[realPage][realIndex] = 0;
        }

        if (this.valueTable[realPage][realIndex] < 0)
        {
            this.valueTable[realPage][realIndex] = (short) (this.menuStrings[index].length - 1);
        }

        // The label is written into labelStrings for this page; for the current page that is the
        // same array as itemLabels, so the list shows the new option at once.
        this.labelStrings[pageIndex][itemIndex] = this.menuStrings[index][this.valueTable[realPage][realIndex]];
        this.owner.applySettings();
    }

    /**
     * Draws each occupied slot centred on its position, ignoring draw failures, then moves all
     * sprites one step.
     */
    private void paintSprites(Graphics g)
    {
        if (this.slots == null)
        {
            return;
        }

        for (int i = 0; i < this.slotLimit; ++i)
        {
            if (this.slots[i << 2] >= 0)
            {
                try
                {
                    g.drawImage(this.boxImages[this.slots[i << 2]], this.slots[(i << 2) + 1], this.slots[(i << 2) + 2], Graphics.HCENTER | Graphics.VCENTER);
                }
                catch (Exception ex)
                {
                }
            }
        }

        this.updateSlots();
    }

    /**
     * The softkey image holds two plate designs side by side; side 0 uses the left half and side 1
     * is drawn shifted by half the image width to use the right half.
     */
    private void paintTileStrip(Graphics g, int x, int y, int w, int side, int frame)
    {
        int mid = this.softkeyImages[0].getWidth() >> 1;

        if (side == 0)
        {
            this.paintTileRow(g, x, y, w, frame, 0);
        }

        if (side == 1)
        {
            this.paintTileRow(g, x, y, w, frame, -mid);
        }
    }

    /**
     * Stretches one plate to width w from a half image made of three equal tiles: left cap,
     * repeating middle, right cap. For example, a 96 px image has 48 px halves and 16 px tiles.
     * The middle tiles are clipped to the space between the caps, and the clip is left set for the
     * caller to reset.
     */
    private void paintTileRow(Graphics g, int x, int y, int w, int frame, int offsetX)
    {
        int half = this.softkeyImages[frame].getWidth() >> 1;
        int tile = half / 3;
        int tileH = this.softkeyImages[frame].getHeight();
        GameScreen2.drawImageCell(g, this.softkeyImages[frame], x, y, offsetX, 0, tile, tileH, Graphics.TOP | Graphics.LEFT);
        GameScreen2.drawImageCell(g, this.softkeyImages[frame], x + w - tile, y, -(half - tile) + offsetX, 0, tile, tileH, Graphics.TOP | Graphics.LEFT);
        int currentX = x + tile;
        int rightX = x + w - tile;
        g.setClip(x + tile, y, w - (tile << 1), tileH);

        for (; currentX < rightX; currentX += tile)
        {
            GameScreen2.drawImageCell(g, this.softkeyImages[frame], currentX, y, -tile + offsetX, 0, tile, tileH, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Paints the background and then the current screen by id: 220 message, 250 wrapped text, 401
     * records, 500 picker, 900 keyboard, other ids below 1000 as lists. Ids above 1000 are
     * scrolling text, with an owner overlay on 1200; id 1000 itself gets only the background.
     */
    public final void paint(Graphics g)
    {
        g.setClip(0, 0, screenWidth, screenHeight);
        this.paintScene(g, true);

        if (this.screenId < 1000)
        {
            switch (this.screenId)
            {
                case 220:
                    this.paintMessageScreen(g);
                    break;

                case 250:
                    this.paintCenteredList(g, screenWidth >> 1, screenHeight >> 1, false);
                    break;

                case 401:
                    this.paintRecordList(g);
                    return;

                case 500:
                    this.paintWheels(g);
                    break;

                case 900:
                    this.paintTextInput(g);
                    break;

                default:
                    this.paintListScreen(g);
                    break;
            }
        }
        else if (this.screenId > 1000)
        {
            this.paintTextScreen(g);

            if (this.screenId == 1200)
            {
                this.owner.paintOverlay(screenWidth, screenHeight);
            }
        }
    }

    /**
     * Draws a vertical bar centred on (x, y) and height pixels tall from scrollTile's three
     * stacked tiles: top cap, repeating middle, bottom cap. The middle tiles are clipped between
     * the caps and the caller's clip is restored before the caps are drawn.
     */
    public final void paintVerticalTiles(Graphics g, int x, int y, int height)
    {
        int imgW = this.scrollTile.getWidth();
        int tile = this.scrollTile.getHeight() / 3;
        int drawX = x - (imgW >> 1);
        int top = y - (height >> 1);
        int rowY = top + tile;
        int bottomY = top + height - tile;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setClip(drawX, rowY, imgW, height - tile - tile);

        for (; rowY < bottomY; rowY += tile)
        {
            GameScreen2.drawImageCell(g, this.scrollTile, drawX, rowY, 0, -tile, imgW, tile, Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
        GameScreen2.drawImageCell(g, this.scrollTile, drawX, top, 0, 0, imgW, tile, Graphics.TOP | Graphics.LEFT);
        GameScreen2.drawImageCell(g, this.scrollTile, drawX, top + height - tile, 0, -(this.scrollTile.getHeight() - tile), imgW, tile, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the selection bar centred on (x, y), width pixels wide, from rowImage's three
     * horizontal tiles. The height argument is not used; the bar is always the image's height. The
     * caller's clip is saved and restored around the repeated middle.
     */
    public final void paintHighlightBar(Graphics g, int x, int y, int width, int height)
    {
        int tile = this.rowImage.getWidth() / 3;
        int tileH = this.rowImage.getHeight();
        x = x - (width >> 1);
        y = y - (tileH >> 1);
        int leftX = x + tile;
        int rightX = x + width - tile;
        int orgClipX = g.getClipX();
        int orgClipY = g.getClipY();
        int orgClipW = g.getClipWidth();
        int orgClipH = g.getClipHeight();
        g.setClip(leftX, y, width - tile - tile, tileH);

        for (int ex = leftX; ex < rightX; ex += tile)
        {
            GameScreen2.drawImageCell(g, this.rowImage, ex, y, -tile, 0, tile, tileH, Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(orgClipX, orgClipY, orgClipW, orgClipH);
        GameScreen2.drawImageCell(g, this.rowImage, x, y, 0, 0, tile, tileH, Graphics.TOP | Graphics.LEFT);
        GameScreen2.drawImageCell(g, this.rowImage, x + width - tile, y, -this.rowImage.getWidth() + tile, 0, tile, tileH, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Highlights the player's row on the records screen, stretching selectionLine's three tiles
     * across w pixels. Without that image it draws a filled, outlined box two font lines tall
     * instead.
     */
    private void paintSelectionLine(Graphics g, int x, int y, int w)
    {
        if (this.selectionLine != null)
        {
            int selW = this.selectionLine.getWidth() / 3;
            int selH = this.selectionLine.getHeight();
            int leftX = x - (w >> 1);
            int rightX = leftX + w;
            int drawY = y - (selH >> 1);
            drawClipped(g, this.selectionLine, leftX, drawY, Graphics.TOP | Graphics.LEFT, selW, selH, 0, 0);
            drawClipped(g, this.selectionLine, rightX - selW, drawY, Graphics.TOP | Graphics.LEFT, selW, selH, -(selW << 1), 0);
            int rightEnd = rightX - selW;

            for (int lx = leftX + selW; lx < rightEnd; lx += selW)
            {
                drawClipped(g, this.selectionLine, lx, drawY, Graphics.TOP | Graphics.LEFT, selW, selH, -selW, 0);
            }

            return;
        }

        int boxX = x - (w >> 1);
        int boxH = font.getHeight() << 1;
        int boxY = y - (boxH >> 1);
        g.setColor(0x3659BB);
        g.fillRect(boxX, boxY, w, boxH);
        g.setColor(0xFFFFFF);
        g.drawRect(boxX, boxY, w - 1, boxH - 1);
    }

    /**
     * Draws the width x height cell of an image at an anchor, resolved here by hand. The cell is
     * intersected with the current clip, and the image is drawn shifted by offsetX/offsetY so that
     * only the cell shows; the caller's clip is then restored. For example, HCENTER | VCENTER with
     * a 20x10 cell at (100, 50) draws from (90, 45). A null image draws nothing.
     */
    private static void drawClipped(Graphics g, Image image, int x, int y, int anchor, int width, int height, int offsetX, int offsetY)
    {
        if (image == null)
        {
            return;
        }

        int orgClipX = g.getClipX();
        int orgClipY = g.getClipY();
        int orgClipW = g.getClipWidth();
        int orgClipH = g.getClipHeight();
        int alignX = 0;
        int alignY = 0;

        if ((anchor & Graphics.BOTTOM) > 0)
        {
            alignY = -height;
        }

        if ((anchor & Graphics.RIGHT) > 0)
        {
            alignX = -width;
        }

        if ((anchor & Graphics.VCENTER) > 0)
        {
            alignY -= height >> 1;
        }

        if ((anchor & Graphics.HCENTER) > 0)
        {
            alignX -= width >> 1;
        }

        int drawX = x + alignX;
        int drawY = y + alignY;
        int clipX = drawX;
        int clipY = drawY;
        int clipW = width;
        int clipH = height;

        if (clipX < orgClipX)
        {
            clipW -= orgClipX - drawX;
            clipX = orgClipX;
        }

        if (clipY < orgClipY)
        {
            clipH -= orgClipY - drawY;
            clipY = orgClipY;
        }

        if (clipX + clipW > orgClipX + orgClipW)
        {
            clipW -= clipX + clipW - (orgClipX + orgClipW);
        }

        if (clipY + clipH > orgClipY + orgClipH)
        {
            clipH -= clipY + clipH - (orgClipY + orgClipH);
        }

        g.setClip(clipX, clipY, clipW, clipH);
        g.drawImage(image, drawX + offsetX, drawY + offsetY, Graphics.TOP | Graphics.LEFT);
        g.setClip(orgClipX, orgClipY, orgClipW, orgClipH);
    }

    /**
     * Marks that records are being viewed and opens the records screen, which either submits a
     * saved name or asks for one.
     */
    private void startRecordPage()
    {
        GameScreen2.viewingRecords = 1;
        this.openScreen(401);
    }

    /**
     * Draws a solid triangle of 2 * size one-pixel rows centred on x, growing by two pixels per
     * row from the tip. dir -1 puts the tip at y - size and grows downward (an up arrow); dir 1
     * mirrors it. For example, size 3 gives six rows with widths 1 through 11.
     */
    private static void drawArrow(Graphics g, int x, int y, int size, int dir)
    {
        int lineY = y + size * dir;
        int lenX = 1;
        int count = size << 1;

        for (int i = 0; i < count; ++i)
        {
            g.fillRect(x - i, lineY, lenX, 1);
            lineY -= dir;
            lenX += 2;
        }
    }

    private void clearLists()
    {
        this.currentNames = null;
        this.currentValues = null;
        this.tabNames = null;
        this.tabValues = null;
    }

    /**
     * Drops the text screen's wrapped lines and inline images along with DataStore's own held
     * data; openScreen calls this first, so text never carries over to the next screen.
     */
    public final void releaseResources()
    {
        DataStore.release();
        this.lines = null;
        this.imageSprites = null;
        this.spriteData = null;
    }

    /**
     * Array index of the selected row on list screens, skipping disabled rows as firstEnabledFrom
     * does; on screens from 1000 up selectedRow is returned as is.
     */
    private int currentIndex()
    {
        int index = this.selectedRow;
        int lastIndex = this.selectedRow;

        if (this.screenId < 1000)
        {
            for (int i = 1; i < lastIndex; ++i)
            {
                if (this.enabledFlags[this.pageIndex][i] == 0)
                {
                    ++index;
                    ++lastIndex;
                }
            }

            while (this.enabledFlags[this.pageIndex][index] == 0)
            {
                ++index;
            }

            return index;
        }

        return index;
    }

    /**
     * Returns the stored value of item id on the page whose row 0 holds screenId, or -1 when
     * either lookup fails. Only rows from 1 up are searched, and the first match wins.
     */
    public final int lookupValue(int screenId, int id)
    {
        int tableIndex = -1;
        int idIndex = -1;

        for (int i = 0; i < this.idTable.length; ++i)
        {
            if (this.idTable[i][0] == screenId)
            {
                tableIndex = i;
                break;
            }
        }

        if (tableIndex < 0)
        {
            return -1;
        }

        for (int i = 1; i < this.idTable[tableIndex].length; ++i)
        {
            if (this.idTable[tableIndex][i] == id)
            {
                idIndex = i;
                break;
            }
        }

        if (idIndex < 0)
        {
            return -1;
        }

        return this.valueTable[tableIndex][idIndex];
    }

    /**
     * Sets up the sprite pool and the two bands and fills every slot with a sprite already on
     * screen, so the scene is busy from the first frame. For listTop 0 and listBottom 320 the
     * track is 320 tall with midY 160. leftSpan is 80 and rightSpan 80 - 20 = 60, leftY = 80 - 40
     * = 40 (centred in the upper half) and rightY = 160 + 80 - 30 = 210 (centred in the lower
     * half).
     */
    private void initLayout(int direction)
    {
        this.activeSlots = 0;
        this.direction = direction;
        this.slotLimit = screenWidth >> 2;
        this.slots = new int[this.slotLimit << 2];
        this.loadScreenImages(0);
        this.topY = this.listTop;
        this.bottomY = this.listBottom;
        this.trackLength = this.bottomY - this.topY;
        int midY = this.topY + (this.trackLength >> 1);
        this.leftSpan = this.bottomY - this.topY >> 2;
        this.rightSpan = this.bottomY - this.topY >> 2;
        this.rightSpan -= this.rightSpan >> 2;
        this.leftY = this.topY + (midY - this.topY >> 1) - (this.leftSpan >> 1);
        this.rightY = midY + (this.bottomY - midY >> 1) - (this.rightSpan >> 1);

        try
        {
            this.itemSpacing = this.boxImages[0].getWidth() * 128 >> 8;
        }
        catch (Exception ex)
        {
            this.itemSpacing = screenWidth >> 7;
        }

        // The final itemSpacing is a sixteenth of the smaller screen side, at least 8: 15 on
        // 240x320, raised to 8 on small screens.
        this.itemSpacing = screenWidth;

        if (screenHeight < this.itemSpacing)
        {
            this.itemSpacing = screenHeight;
        }

        this.itemSpacing >>= 4;

        if (this.itemSpacing < 8)
        {
            this.itemSpacing = 8;
        }

        this.sideToggle = false;
        this.spawnIndex = 0;

        // Initial sprites get random x positions across the screen and follow the same band
        // alternation and speed rules as spawnSprite.
        for (int i = 0; i < this.slotLimit; ++i)
        {
            this.slots[i << 2] = DataStore.random(5);

            if (!this.sideToggle && this.slots[i << 2] < 4)
            {
                this.slots[i << 2] += 4;
            }

            this.slots[(i << 2) + 1] = DataStore.random(screenWidth);
            this.slots[(i << 2) + 2] = midY;
            ++this.activeSlots;

            if (this.sideToggle)
            {
                this.slots[(i << 2) + 2] = this.rightY + DataStore.random(this.rightSpan);
            }
            else
            {
                this.slots[(i << 2) + 2] = this.leftY + DataStore.random(this.leftSpan);
            }

            this.slots[(i << 2) + 3] = (DataStore.random(this.itemSpacing) + 2) * this.direction;

            if (!this.sideToggle)
            {
                this.slots[(i << 2) + 3] = -(this.slots[(i << 2) + 3] >> 1);
            }

            ++this.spawnIndex;

            if (this.spawnIndex > 8)
            {
                this.spawnIndex = 0;
            }

            this.sideToggle = this.spawnIndex > 3;
        }
    }

    /**
     * Loads the shared font once, when both font archive entries exist, and sets its descent by
     * screen width: 5 below 240, 6 from 240, 10 from 360.
     */
    public static void loadFont()
    {
        if (font == null && hasFontAssets(""))
        {
            font = Font.load();
        }

        font.descent = 5;

        if (GameScreen2.screenWidth >= 176)
        {
            font.descent = 5;
        }

        if (GameScreen2.screenWidth >= 240)
        {
            font.descent = 6;
        }

        if (GameScreen2.screenWidth >= 360)
        {
            font.descent = 10;
        }
    }

    /**
     * Starts the menu for the given game. It takes the screen size from GameScreen2, resets press
     * and record state, and sizes the softkey plates to the widest label. It then opens the main
     * menu and starts the sprite drift in a random direction. loadTable and loadFont must already
     * have run, because this reads menuStrings and font.
     */
    public final void enter(GameScreen2 game)
    {
        this.owner = game;
        screenWidth = GameScreen2.screenWidth;
        screenHeight = GameScreen2.screenHeight;
        this.chosenLevel = -1;
        this.publishing = 0;
        this.pressTimer = -1;
        this.pressedSoftkey = -1;
        this.listTop = 0;
        this.listBottom = screenHeight;
        this.rowHeight = font.getHeight() * 4 / 3;
        // Plates are a quarter of the screen wide, or the widest softkey label if longer, plus one
        // space: with 240 px and a 70 px label that is 70 + space.
        this.labelWidth = screenWidth / 4;
        int space = font.charWidth(' ');
        int widest = font.stringWidth(this.menuStrings[3][0]);

        for (int k = 1; k < this.menuStrings[3].length; ++k)
        {
            int w = font.stringWidth(this.menuStrings[3][k]);

            if (w > widest)
            {
                widest = w;
            }
        }

        if (widest > this.labelWidth)
        {
            this.labelWidth = widest;
        }

        this.labelWidth += space;
        this.openScreen(200);
        // Starting the offset at the full plate height makes tickAnimations slide the softkeys up
        // into place.
        this.softkeyOffset = this.softkeyImages[0].getHeight();
        int dir = DataStore.random(2);

        if (dir == 0)
        {
            dir = -1;
        }

        this.initLayout(dir);
    }

    /**
     * Shows text with flag 4 only, so it scrolls on its own and wraps back to the start.
     */
    public final void showText(String string, int width, int height)
    {
        this.showWrapped(string, width, height, 4, font);
    }

    /**
     * Wraps a text for a scrolling text screen and resets the scroll state. Lines are wrapped to
     * width minus two edge widths and one font height. The inline image arrays are taken from
     * DataStore and its static references cleared, so this screen alone holds them until
     * releaseResources. With flag 0x10 the text starts at its end, still.
     */
    public final void showWrapped(String string, int width, int height, int flags, Font font)
    {
        this.textFont = font;
        this.textFlags = flags;
        this.textMode = true;
        this.textScroll = 0;
        this.scrollSpeed = 1;
        this.scrollInput = 0;
        this.lineBlock = this.textFont.getHeight();
        this.scrollBase = this.lineBlock;
        this.textWidthParam = width;
        this.viewportHeight = height;
        int wrap = this.textWidthParam - (this.edgeWidth << 1) - this.textFont.getHeight();
        this.lines = DataStore.wrapRichText(string, this.textFont, wrap, true);
        this.imageSprites = DataStore.wrapImages;
        this.spriteData = DataStore.wrapImageInfo;
        DataStore.wrapImages = null;
        DataStore.wrapData = null;
        DataStore.wrapImageInfo = null;

        if (this.imageSprites != null)
        {
            for (int i = 0; i < this.imageSprites.length; ++i)
            {
                // Each inline image is reshaped for paintRichText: entries 4 and 5 (cell size)
                // both take entry 1, entry 2 is zeroed, entry 3 becomes entry 0 divided by that
                // size, and multipliers -1 and 0 make frames step leftward.
                int sp = i << 3;
                this.spriteData[sp + 4] = this.spriteData[sp + 1];
                this.spriteData[sp + 5] = this.spriteData[sp + 1];
                this.spriteData[sp + 2] = 0;
                this.spriteData[sp + 3] = this.spriteData[sp] / this.spriteData[sp + 5];
                this.spriteData[sp + 6] = -1;
                this.spriteData[sp + 7] = 0;
            }
        }

        if ((this.textFlags & 0x10) > 0)
        {
            this.scrollSpeed = 0;
            int total = this.lines.length * this.lineBlock;
            this.textScroll = total + (this.lineBlock >> 1);
            this.viewportHeight = total;
        }
    }

    /**
     * Lays out the name keyboard: cell sizes from the font (larger on touch screens), the grid
     * between the input box and the optional arrows, rows and columns from the layout length, and
     * the name capacity. If not every keyboard row fits without arrows, it lays out once more with
     * arrows, which page through the rows. The typed name is reset.
     */
    private void layoutTextBox(boolean arrows)
    {
        this.activeFont = font;
        this.fontRef = font;
        int keysWidth = screenWidth - (this.fontRef.charWidth(' ') << 1);

        if (screenWidth < 176)
        {
            keysWidth = screenWidth - this.fontRef.charWidth(' ');
        }

        int cellW = this.fontRef.charWidth(' ') * 3 >> 1;
        int cellH = this.fontRef.getHeight() * 3 >> 1;

        if (screenWidth < 176)
        {
            cellW = this.fontRef.charWidth(' ') * 5 >> 2;
        }

        if (GameScreen2.touchScreen)
        {
            cellW = this.fontRef.charWidth(' ') << 1;
            cellH = this.fontRef.getHeight() * 2;
        }

        this.listTop = 0;

        if (this.topBanner != null)
        {
            this.listTop = this.topBanner.getHeight() - (this.topBanner.getHeight() >> 3);
        }

        this.listBottom = screenHeight - this.softkeyHeight + (this.lineHeightUnit << 1);
        int bottom = this.listBottom;
        int boxH = font.getHeight() * 3 >> 1;
        int top = this.listTop;
        int gridTop = top + boxH + (boxH >> 2);
        int arrow = 0;

        if (arrows)
        {
            gridTop = gridTop + (boxH >> 1) + (boxH >> 2);
            arrow = this.lineHeightUnit;
        }

        int gridBottom = bottom - (arrow * 2 + arrow * 3);
        int gridH = gridBottom - (gridTop + (arrow * 2 + arrow * 3));
        this.visibleRows = gridH / cellH;
        this.firstKeyRow = 0;
        // A key cell is three cellW units wide; columnsPerRow is how many fit across keysWidth.
        this.cellWidth = cellW * 3;
        this.cellHeight = gridH / this.visibleRows;
        this.charCap = 24;
        this.inputWidth = screenWidth;
        this.charCap = this.inputWidth / font.charWidth('W');

        if (this.charCap > 24)
        {
            this.charCap = 24;
        }

        this.keyboard = this.menuStrings[8][0];
        this.capitalKeyboard = this.menuStrings[9][0];
        this.columnsPerRow = keysWidth / this.cellWidth;
        // keyRows is rounded up: a 33 key layout with 8 columns needs 5 rows, the last holding one
        // key.
        this.keyRows = this.keyboard.length() / this.columnsPerRow;

        if (this.keyRows * this.columnsPerRow < this.keyboard.length())
        {
            ++this.keyRows;
        }

        if (this.visibleRows > this.keyRows)
        {
            this.visibleRows = this.keyRows;
        }

        if (this.visibleRows < this.keyRows && !arrows)
        {
            this.layoutTextBox(true);
            return;
        }

        if (this.visibleRows < this.keyRows)
        {
            this.cellHeight = gridH / this.visibleRows;
        }
        else
        {
            // When every row fits, cells keep one spare cell height of margin; if the check fails,
            // cellHeight keeps the value from gridH / visibleRows.
            int fitted = (gridH - cellH) / this.visibleRows;

            if (fitted * this.visibleRows / cellH <= this.visibleRows)
            {
                this.cellHeight = fitted;
            }
        }

        this.keyArrows = arrows;
        this.typedChars = new char[this.charCap];
        this.typedLength = 0;
    }

    /**
     * Loads an image through GameScreen2.loadImage.
     */
    private static Image loadImage(String path)
    {
        return GameScreen2.loadImage(path);
    }

    /**
     * Loads the images a screen needs, caching shared ones in fields and loading per-screen ones
     * afresh each time. The background is loaded once and rescaled when its width differs from the
     * screen or it is too short. The banner is loaded only outside a level and not for the
     * keyboard screen. Screen 500 needs all three picker images, and one missing disables the
     * picker, which openScreen then skips. Screen 401 loads normal and selected tab icons and the
     * selection line.
     */
    private void loadScreenImages(int screen)
    {
        if (this.backgroundImage == null)
        {
            this.backgroundImage = GameScreen2.decodeImage(GameScreen2.openResource("/bg.png"));

            if (this.backgroundImage != null && (this.backgroundImage.getWidth() != screenWidth || this.backgroundImage.getHeight() < screenHeight))
            {
                this.backgroundImage = ImageLoader.scaleImage(this.backgroundImage, 0, 0, this.backgroundImage.getWidth(), this.backgroundImage.getHeight(), screenWidth, screenHeight, 0, false, true);
            }
        }

        if (this.rowImage == null)
        {
            this.rowImage = loadImage("/ml.png");
        }

        if (this.scrollTile == null)
        {
            this.scrollTile = loadImage("/iml.png");
        }

        if (screen != 900 && !GameScreen2.levelInPlay && this.topBanner == null)
        {
            this.topBanner = loadImage("/mh.png");
        }

        if (this.softkeyImages == null)
        {
            this.softkeyImages = new Image[2];
            this.softkeyImages[0] = loadImage("/kn.png");
            this.softkeyImages[1] = loadImage("/kn2.png");
        }

        if (this.rowImage == null)
        {
            this.rowImage = loadImage("/ml.png");
        }

        if (!GameScreen2.levelInPlay && this.boxImages == null)
        {
            this.boxImages = new Image[8];

            for (int i = 0; i < 8; ++i)
            {
                this.boxImages[i] = loadImage("/mb" + i + ".png");
            }
        }

        if (screen == 500)
        {
            this.frontImages = new Image[3];
            this.backImages = new Image[3];

            for (int i = 0; i < 3; ++i)
            {
                this.frontImages[i] = loadImage("/ca" + i + ".png");

                if (this.frontImages[i] == null)
                {
                    this.frontImages = null;
                    this.backImages = null;
                    break;
                }

                this.backImages[i] = loadImage("/c" + i + ".png");
            }

            this.clipImage = null;

            if (this.frontImages != null && this.backImages != null)
            {
                this.clipImage = loadImage("/clf.png");
            }
        }

        if (screen == 401)
        {
            this.tabImages = new Image[4];
            this.selectedTabImages = new Image[4];

            for (int i = 0; i < 4; ++i)
            {
                this.tabImages[i] = GameScreen2.loadImage("/rec" + i + ".png");
            }

            for (int i = 0; i < 4; ++i)
            {
                this.selectedTabImages[i] = GameScreen2.loadImage("/rec" + i + "a.png");
            }

            this.selectionLine = GameScreen2.loadImage("/selline.png");
        }
    }

    /**
     * Moves value toward target by step without overshooting. For example, value 400, target 320
     * and step 12 give 388; from 325 it lands on 320.
     */
    private static int clampStep(int value, int target, int step)
    {
        int result = value;

        if (value < target)
        {
            result = value + step;

            if (result > target)
            {
                result = target;
            }
        }
        else if (value > target)
        {
            result = value - step;

            if (result < target)
            {
                result = target;
            }
        }

        return result;
    }

    /**
     * Works out the records screen's vertical layout once the tab icons and tab data are loaded.
     * The header starts 3/16 of the banner height above its bottom (a 64 px banner gives 52), with
     * two font lines for the title and tab name; the list ends a quarter icon above the tab bar.
     * The tab bar starts one and a half icon heights below the screen and slides up to the bottom
     * edge by a quarter icon per frame, at least 2 px.
     */
    private void computeHeaders()
    {
        int bannerHeight = font.getHeight();

        if (this.topBanner != null)
        {
            bannerHeight = this.topBanner.getHeight();
        }

        this.footerHeight = font.getHeight() * 2;
        this.headerY = bannerHeight;

        if (this.topBanner != null)
        {
            this.headerY -= (bannerHeight >> 3) + (bannerHeight >> 4);
        }

        this.headerBottom = this.headerY + this.footerHeight;
        int gap = this.tabImages[0].getHeight() >> 2;
        this.listHeight = screenHeight - this.tabImages[0].getHeight() - gap;
        this.footerY = font.getHeight();
        this.recordAreaHeight = this.listHeight - this.headerBottom - this.footerY;
        this.longestTab = this.tabNames[0].length;

        for (int i = 1; i < this.tabNames.length; ++i)
        {
            if (this.tabNames[i].length > this.longestTab)
            {
                this.longestTab = this.tabNames[i].length;
            }
        }

        this.bottomLine = screenHeight + (this.tabImages[0].getHeight() * 3 >> 1);
        this.targetY = screenHeight;
        this.scrollStepPx = this.tabImages[0].getHeight() >> 2;

        if (this.scrollStepPx < 2)
        {
            this.scrollStepPx = 2;
        }
    }

    /**
     * When the picker images are packaged, the mode is chosen on screen 500 first. Otherwise mode
     * 1 is set and the game continues or starts at once.
     */
    private void chooseMode(boolean continueChosen)
    {
        if (DataStore.resourceIndex.contains("/ca0.png"))
        {
            this.openScreen(500);
            return;
        }

        this.owner.gameMode = 1;

        if (continueChosen)
        {
            this.owner.continueGame();
            return;
        }

        this.owner.newGame();
    }

    /**
     * Parses the menu table from the named resource, four strings per item: label, id, type and
     * arg. Row 0 of every page is its header and starts disabled, as do type 6 rows; every page's
     * remembered selection starts at 1. The option strings in menu_s are loaded last.
     */
    public final void loadTable(String data)
    {
        String[][] table = DataStore.readStringTable(data);
        this.labelStrings = new String[table.length][];
        this.idTable = new short[table.length][];
        this.typeTable = new short[table.length][];
        this.argTable = new short[table.length][];
        this.valueTable = new short[table.length][];
        this.enabledFlags = new byte[table.length][];
        this.savedRows = new short[table.length];

        for (int i = 0; i < table.length; ++i)
        {
            int length = table[i].length / 4;
            this.labelStrings[i] = new String[length];
            this.idTable[i] = new short[length];
            this.typeTable[i] = new short[length];
            this.argTable[i] = new short[length];
            this.valueTable[i] = new short[length];
            this.enabledFlags[i] = new byte[length];
            this.savedRows[i] = 1;

            for (int j = 0; j < length; ++j)
            {
                this.labelStrings[i][j] = table[i][j * 4];
                this.idTable[i][j] = Short.parseShort(table[i][j * 4 + 1]);
                this.typeTable[i][j] = Short.parseShort(table[i][j * 4 + 2]);
                this.argTable[i][j] = Short.parseShort(table[i][j * 4 + 3]);
                this.valueTable[i][j] = 0;

                if (j > 0 && this.typeTable[i][j] != 6)
                {
                    this.enabledFlags[i][j] = 1;
                }
                else
                {
                    this.enabledFlags[i][j] = 0;
                }
            }
        }

        // Replace linked item ids with packed (page << 8) + item positions.
        for (int i = 0; i < this.labelStrings.length; ++i)
        {
            for (int j = 0; j < this.labelStrings[i].length; ++j)
            {
                if (this.typeTable[i][j] == 3 || this.typeTable[i][j] == 5)
                {
                    for (int k = 0; k < this.labelStrings.length; ++k)
                    {
                        for (int index = 1; index < this.labelStrings[k].length; ++index)
                        {
                            if (this.idTable[k][index] == this.argTable[i][j])
                            {
                                // The arg is packed as (page << 8) + row, so a match at page 2,
                                // row 5 becomes 517; if the id appears more than once, the last
                                // match wins.
                                this.argTable[i][j] = (short) ((index & 255) + ((k & 255) << 8));
                            }
                        }
                    }
                }
            }
        }

        this.menuStrings = DataStore.readStringTable("menu_s");
    }

    /**
     * Parses one tab's records into labels[index] and values[index]. Entries are separated by '/',
     * and each reads as a number and ". " followed by the name, one more character, then '*' and
     * the score. For example, "1. Ann *500/2. Bo *30" gives names Ann and Bo and scores 500 and
     * 30. A score that fails to parse becomes 0. An entry with no '*' or no '.' reuses the
     * previous entry's score or name.
     */
    private static void parseEntries(String string, String[][] labels, int[][] values, int index)
    {
        String label = "";
        int length = string.length();
        int start = 0;
        int ix = 0;
        int value = 0;
        int count = 0;

        for (int i = 0; i < length; ++i)
        {
            if (string.charAt(i) == '/' || i == length - 1)
            {
                ++count;
            }
        }

        labels[index] = new String[count];
        values[index] = new int[count];

        for (int i = 0; i < length; ++i)
        {
            if (string.charAt(i) == '/' || i == length - 1)
            {
                // A final entry without a trailing '/' moves i past the end so the substrings
                // include its last character.
                if (i == length - 1 && string.charAt(i) != '/')
                {
                    i = length;
                }

                int pos = i - 1;

                while (pos > start)
                {
                    if (string.charAt(pos) != '*')
                    {
                        --pos;
                        continue;
                    }

                    String number = string.substring(pos + 1, i);

                    try
                    {
                        value = Integer.parseInt(number);
                    }
                    catch (Exception ex)
                    {
                        value = 0;
                    }

                    --pos;
                    break;
                }

                int labelEnd = pos;

                for (; pos > start; --pos)
                {
                    if (string.charAt(pos) == '.')
                    {
                        label = string.substring(pos + 2, labelEnd);
                        break;
                    }
                }

                labels[index][ix] = label;
                values[index][ix] = value;
                start = i + 1;
                ++ix;
            }
        }
    }

    /**
     * Starts play with owner.gameMode set to the picker row: a chosen level first, else continue
     * or a new game.
     */
    private void confirmSelection()
    {
        this.owner.gameMode = this.selectorSide;

        if (this.chosenLevel >= 0)
        {
            this.owner.startLevel(this.chosenLevel);
            this.chosenLevel = -1;
            return;
        }

        if (this.continuing)
        {
            this.owner.continueGame();
            return;
        }

        this.owner.newGame();
    }

    /**
     * Handles the fire key with the same two-phase delay as onBack, except on the keyboard screen,
     * where the action runs on the first press so typing feels immediate. Text screens treat fire
     * as back, and a pending records visit resumes the game. Pages whose row 0 has type 3 have
     * their own fire action. Otherwise the selected row opens a screen (type 1), steps its option
     * (types 2 and 3) or runs the action for its item id.
     */
    public final void onFire()
    {
        this.owner.inputLocked = true;

        if (this.pressedSoftkey < 0)
        {
            this.pressTimer = 125;
            this.pressedSoftkey = 1;

            if (this.screenId != 900)
            {
                return;
            }
        }

        if (this.screenId != 900)
        {
            if (this.pressTimer >= 0)
            {
                return;
            }

            this.pressedSoftkey = -1;
        }

        if (this.screenId > 1000)
        {
            this.onBack();
            return;
        }

        if (this.screenId != 900 && this.publishing > 0)
        {
            this.continueAfterRecords();
            return;
        }

        if (this.itemTypes[0] == 3)
        {
            switch (this.screenId)
            {
                case 220:
                    this.owner.setScreen(401);
                    this.publishing = 1;
                    return;

                case 401:
                    // Marks softkey 2 as held so onBack's own first-press delay is skipped and
                    // back runs at once.
                    this.pressedSoftkey = 2;
                    this.onBack();
                    return;

                case 500:
                    this.confirmSelection();
                    break;

                case 900:
                {
                    // Grid position to layout index: row 2, column 3 with 8 columns is key 19.
                    int i = this.rowSelect * this.columnsPerRow + this.columnSelect;
                    char ch = this.keyboard.charAt(i);

                    // The last key of the layout deletes the previous character.
                    if (i == this.keyboard.length() - 1)
                    {
                        --this.typedLength;

                        if (this.typedLength < 0)
                        {
                            this.typedLength = 0;
                        }

                        break;
                    }

                    // Input stops at charCap; the first character comes from the capitals layout
                    // at the same position.
                    if (this.typedLength < this.charCap)
                    {
                        if (this.typedLength == 0)
                        {
                            this.typedChars[this.typedLength] = this.capitalKeyboard.charAt(i);
                        }
                        else
                        {
                            this.typedChars[this.typedLength] = ch;
                        }

                        ++this.typedLength;
                    }

                    return;
                }

                default:
                    return;
            }

            return;
        }

        int index = this.currentIndex();
        short id = this.itemIds[index];

        if (this.itemTypes[index] == 1)
        {
            this.openScreen(this.itemArgs[index]);
            return;
        }

        if (this.itemTypes[index] == 2 || this.itemTypes[index] == 3)
        {
            this.changeValue(this.pageIndex, index, 1);
            return;
        }

        switch (this.screenId)
        {
            case 100:
                switch (id)
                {
                    case 101:
                        this.owner.turnSoundOn();
                        this.owner.saveSettings();
                        this.openScreen(200);
                        break;

                    case 102:
                        GameScreen2.soundLevel = 0;
                        this.owner.saveSettings();
                        this.openScreen(200);
                        return;

                    default:
                        break;
                }

                break;

            case 200:
                switch (id)
                {
                    case 201:
                        this.continuing = false;
                        this.chooseMode(this.continuing);
                        break;

                    case 202:
                        this.startRecordPage();
                        break;

                    case 205:
                        this.continuing = true;
                        this.chooseMode(true);
                        break;

                    case 290:
                        GameScreen2.levelInPlay = true;
                        InputHandler.startTutorial();
                        break;

                    case 299:
                        // openScreen resets confirmAction, so it is set only after opening the
                        // confirm screen.
                        this.openScreen(600);
                        this.confirmAction = 1;
                        return;

                    default:
                        break;
                }

                break;

            case 260:
                // Level rows carry ids 2600 + n, so n - 1 is the zero-based level handed to the
                // picker.
                this.chosenLevel = id - 2600 - 1;
                this.openScreen(500);
                return;

            case 600:
                switch (id)
                {
                    case 601:
                        switch (this.confirmAction)
                        {
                            case 1:
                                this.owner.quit();
                                break;

                            case 2:
                                this.owner.openSettings();
                                break;

                            default:
                                break;
                        }

                        return;

                    case 602:
                        this.openScreen(this.returnScreen);
                        break;

                    default:
                        return;
                }

                break;

            case 700:
                switch (id)
                {
                    case 701:
                        this.owner.resumeLevel();
                        this.owner.ignoreTouch = true;
                        break;

                    case 703:
                        this.owner.toggleHint();
                        this.owner.resumeLevel();
                        this.owner.ignoreTouch = true;
                        break;

                    case 704:
                        this.openScreen(600);
                        this.confirmAction = 2;
                        break;

                    case 705:
                        this.openScreen(600);
                        this.confirmAction = 1;
                        return;

                    case 710:
                        this.owner.openHelp();
                        this.owner.resumeLevel();
                        this.owner.ignoreTouch = true;
                        break;

                    default:
                        break;
                }

                break;

            case 800:
                switch (id)
                {
                    case 801:
                        this.owner.resetProgress(true);
                        this.openScreen(250);
                        // The confirmation message is shown on screen 250 for 2000 ms, after which
                        // updateFrame returns to the main menu.
                        this.setWrappedLabel(this.menuStrings[13][0], this.wrapWidth);
                        this.autoTimer = 2000;
                        break;

                    default:
                        break;
                }

                return;

            default:
                return;
        }
    }

    /**
     * Handles the down key, gated by the same key repeat delay as the keyboard. On records it
     * scrolls one record; on the picker it selects the lower row. On the keyboard it moves down a
     * row, keeping the column inside a short last row and scrolling the visible rows. On lists it
     * moves the selection down, wrapping from the last enabled row to the first.
     */
    private void stepForward()
    {
        if (this.owner.keyRepeatTimer > 0)
        {
            return;
        }

        if (this.owner.previousKey != this.owner.lastKey)
        {
            this.owner.keyRepeatTimer = 500;
        }

        switch (this.screenId)
        {
            case 401:
                ++this.pageOffset;

                if (this.pageOffset > this.recordCount)
                {
                    this.pageOffset = this.recordCount;
                }

                // A short 50 ms delay replaces the 500 ms one so records scroll quickly while
                // held; paintRecordList clamps pageOffset again when drawing.
                this.owner.keyRepeatTimer = 50;
                return;

            case 500:
                ++this.selectorSide;

                if (this.selectorSide > 1)
                {
                    this.selectorSide = 1;
                }

                break;

            case 900:
                ++this.rowSelect;

                if (this.rowSelect >= this.keyRows)
                {
                    this.rowSelect = this.keyRows - 1;
                }

                if (this.rowSelect * this.columnsPerRow + this.columnSelect >= this.keyboard.length())
                {
                    this.columnSelect = this.keyboard.length() - this.rowSelect * this.columnsPerRow - 1;
                }

                // Keeps the selected row in the visible window: with 3 visible rows, selecting row
                // 3 from a window starting at 0 moves the window to start at 1.
                if (this.rowSelect >= this.firstKeyRow + this.visibleRows)
                {
                    this.firstKeyRow = this.rowSelect - this.visibleRows + 1;
                }

                if (this.firstKeyRow > this.keyRows - this.visibleRows)
                {
                    this.firstKeyRow = this.keyRows - this.visibleRows;
                }

                return;

            default:
                this.pendingTicks[1] = 250;
                ++this.selectedRow;

                if (this.selectedRow > this.enabledCount)
                {
                    this.selectedRow = 1;
                }

                this.clampViewport();
                return;
        }
    }

    /**
     * Mirror of stepForward for the up key; lists wrap from row 1 to the last enabled row.
     */
    private void stepBackward()
    {
        if (this.owner.keyRepeatTimer > 0)
        {
            return;
        }

        if (this.owner.previousKey != this.owner.lastKey)
        {
            this.owner.keyRepeatTimer = 500;
        }

        switch (this.screenId)
        {
            case 401:
                --this.pageOffset;

                if (this.pageOffset < 0)
                {
                    this.pageOffset = 0;
                }

                this.owner.keyRepeatTimer = 50;
                return;

            case 500:
                --this.selectorSide;

                if (this.selectorSide < 0)
                {
                    this.selectorSide = 0;
                }

                break;

            case 900:
                --this.rowSelect;

                if (this.rowSelect < 0)
                {
                    this.rowSelect = 0;
                }

                if (this.rowSelect < this.firstKeyRow)
                {
                    this.firstKeyRow = this.rowSelect;
                }

                return;

            default:
                this.pendingTicks[0] = 250;
                --this.selectedRow;

                if (this.selectedRow < 1)
                {
                    this.selectedRow = this.enabledCount;
                }

                this.clampViewport();
                return;
        }
    }

    /**
     * Resumes the game and ends the records visit started from screen 220.
     */
    private void continueAfterRecords()
    {
        this.owner.continueGame();
        this.publishing = 0;
    }

    /**
     * Text screens only record a scroll impulse for updateScroll to use; other screens step at
     * once.
     */
    public final void onScrollDown()
    {
        if (this.screenId > 1000)
        {
            this.scrollInput = 1;
        }
        else
        {
            this.stepForward();
        }

        if (this.hasCursor)
        {
            this.fadeTimers[1] = 250;
        }

        if (this.textMode)
        {
            this.fadeAmounts[1] = 250;
        }
    }

    public final void onScrollUp()
    {
        if (this.screenId > 1000)
        {
            this.scrollInput = -1;
        }
        else
        {
            this.stepBackward();
        }

        if (this.hasCursor)
        {
            this.fadeTimers[0] = 250;
        }

        if (this.textMode)
        {
            this.fadeAmounts[0] = 250;
        }
    }

    /**
     * Splits the record data on '+' into tabs, parses each one with parseEntries and shows tab 0.
     * A final tab without a trailing '+' keeps its last character.
     */
    private void parseTabbedValues(String rawData)
    {
        int length = rawData.length();
        int count = 0;
        int lastIndex = 0;

        for (int i = 0; i < length; ++i)
        {
            if (rawData.charAt(i) == '+' || i == length - 1)
            {
                ++count;
            }
        }

        this.tabCount = count;
        this.tabNames = new String[this.tabCount][];
        this.tabValues = new int[this.tabCount][];
        int tab = 0;

        for (int i = 0; i < length; ++i)
        {
            if (rawData.charAt(i) == '+' || i == length - 1)
            {
                if (i == length - 1 && rawData.charAt(i) != '+')
                {
                    parseEntries(rawData.substring(lastIndex, i + 1), this.tabNames, this.tabValues, tab++);
                }
                else
                {
                    parseEntries(rawData.substring(lastIndex, i), this.tabNames, this.tabValues, tab++);
                }

                lastIndex = i + 1;
            }
        }

        this.loadTab(0);
    }

    /**
     * Stores value for item id on the page whose row 0 holds screenId; unknown pages or ids are
     * ignored.
     */
    public final void setEntryValue(int screenId, int id, int value)
    {
        int tableIndex = -1;
        int idIndex = -1;

        for (int i = 0; i < this.idTable.length; ++i)
        {
            if (this.idTable[i][0] == screenId)
            {
                tableIndex = i;
                break;
            }
        }

        if (tableIndex < 0)
        {
            return;
        }

        for (int i = 1; i < this.idTable[tableIndex].length; ++i)
        {
            if (this.idTable[tableIndex][i] == id)
            {
                idIndex = i;
                break;
            }
        }

        if (idIndex < 0)
        {
            return;
        }

        this.valueTable[tableIndex][idIndex] = (short) value;
    }

    /**
     * Switches to screen id. It releases the old screen's text and images, remembers the outgoing
     * page's selection, loads the new images and points the item arrays at the page whose row 0
     * holds id. Per-screen setup follows; some cases open another screen instead and return. The
     * shared tail computes enabled rows, column width and how many rows fit. An id with no page
     * returns early, after the old resources are already released and with screenId unchanged.
     */
    public final void openScreen(int id)
    {
        this.releaseResources();
        this.continuing = this.continuing && id == 500;
        this.savedRows[this.pageIndex] = (short) this.selectedRow;
        this.scrollPos = 0;
        this.scrollGoal = 0;
        this.autoTimer = -1;
        this.releaseScreenImages(id);
        this.loadScreenImages(id);
        this.softkeyHeight = 0;

        if (this.softkeyImages != null && this.softkeyImages[0] != null)
        {
            this.softkeyHeight = this.softkeyImages[0].getHeight();
        }

        this.lineHeightUnit = font.getHeight() * 3 / 5 - 1;
        int minDim = screenWidth;

        if (minDim > screenHeight)
        {
            minDim = screenHeight;
        }

        // Arrow size scales with the smaller screen side: 4 px at 240, 2 px at 176 (704 / 240),
        // never below 2.
        this.lineHeightUnit = 4 * minDim / 240;

        if (this.lineHeightUnit < 2)
        {
            this.lineHeightUnit = 2;
        }

        this.hasCursor = false;
        this.textMode = false;
        this.edgeWidth = font.charWidth(' ') / 3;

        if (this.edgeWidth < 2)
        {
            this.edgeWidth = 2;
        }

        this.viewWidth = screenWidth;
        this.wrapWidth = screenWidth - (font.charWidth(' ') << 1);
        int page = -1;

        for (int i = 0; i < this.idTable.length; ++i)
        {
            if (this.idTable[i][0] == id)
            {
                page = i;
                break;
            }
        }

        if (page < 0)
        {
            return;
        }

        this.savedSelection = this.savedRows[this.pageIndex];
        this.listTop = 0;

        if (this.topBanner != null)
        {
            this.listTop = this.topBanner.getHeight();
            this.listTop -= this.topBanner.getHeight() >> 3;
        }

        this.listBottom = screenHeight - this.softkeyImages[0].getHeight();
        int areaHeight = this.listBottom - this.listTop;
        // Remembering the previous id lets back and cancel return to whichever screen opened this
        // one.
        this.returnScreen = this.screenId;
        this.screenId = id;
        this.pageIndex = page;
        this.confirmAction = 0;
        this.itemLabels = this.labelStrings[this.pageIndex];
        this.itemIds = this.idTable[this.pageIndex];
        this.itemTypes = this.typeTable[this.pageIndex];
        this.itemArgs = this.argTable[this.pageIndex];
        this.itemValues = this.valueTable[this.pageIndex];
        this.selectedRow = this.savedRows[this.pageIndex];

        // Leaving the keyboard flips the sprite direction and rebuilds the sprites.
        if (this.returnScreen == 900)
        {
            int dir = this.direction;

            if (dir == 1)
            {
                dir = -1;
            }
            else if (dir == -1)
            {
                dir = 1;
            }

            this.initLayout(dir);
        }

        switch (id)
        {
            case 100:
                this.selectedRow = 1;
                break;

            case 200:
                this.publishing = 0;
                this.bannerOffset = 0;

                // The banner starts one banner height above the screen; updateFrame lowers it by
                // an eighth of its height per frame.
                if (this.topBanner != null)
                {
                    this.bannerOffset = -this.topBanner.getHeight();
                }

                this.softkeyOffset = this.softkeyImages[0].getHeight();
                break;

            case 220:
                this.setWrappedLabel(this.menuStrings[18][0], this.viewWidth);
                break;

            case 240:
            case 250:
            case 300:
            case 400:
            case 600:
            case 700:
            case 1100:
                break;

            case 260:
                this.chosenLevel = -1;
                this.buildLevelList();
                break;

            case 401:
                // With a saved name, the records screen submits it through Prompt.request, limited
                // by GameScreen2.resultToSend. A non-null result is the record data to parse and
                // show. Otherwise the visit ends, and when newName was set or Prompt.status is 1
                // the name is forgotten so the next visit asks for one; a message screen then
                // reports the status. Without a name the keyboard opens instead.
                if (this.owner.nameLength > 0)
                {
                    int limit = GameScreen2.resultToSend();
                    String result = Prompt.request(new String(GameScreen2.nameChars, 0, this.owner.nameLength), null, limit, GameScreen2.newName != 0);

                    if (result != null)
                    {
                        GameScreen2.newName = 0;
                        this.parseTabbedValues(result);
                        this.computeHeaders();
                        this.owner.restartMusic();

                        if (GameScreen2.soundLevel > 0)
                        {
                            GameScreen2.refreshSoundState();
                        }

                        break;
                    }

                    this.publishing = 0;

                    if (GameScreen2.newName != 0 || Prompt.status == 1)
                    {
                        GameScreen2.newName = 1;
                        this.owner.nameLength = 0;
                    }

                    this.owner.restartMusic();
                    this.promptStatus = Prompt.status;
                    this.openScreen(1500);
                    break;
                }

                this.openScreen(900);
                return;

            case 500:
                this.selectorSide = 1;
                this.frameTick = 0;

                // Without the picker images there is nothing to choose, so play starts at once
                // with the default row.
                if (this.frontImages != null && this.backImages != null)
                {
                    break;
                }

                this.confirmSelection();
                return;

            case 800:
                this.selectedRow = 1;
                break;

            case 900:
                this.layoutTextBox(false);
                break;

            case 1200:
                this.showText(DataStore.readText("cr"), this.viewWidth, areaHeight);
                break;

            case 1300:
                try
                {
                    // Asks the platform to open the more-games address; on success owner.active is
                    // cleared and no layout is done. If the request throws, a message with the
                    // address is shown instead.
                    NET_Lizard.instance.platformRequest(GameScreen2.moreGamesUrl);
                    this.owner.active = false;
                    return;
                }
                catch (Exception ex)
                {
                    this.showText(this.menuStrings[12][0] + GameScreen2.moreGamesUrl, this.viewWidth, areaHeight);
                    break;
                }

            case 1500:
            {
                String message = this.menuStrings[15][0];

                if (this.promptStatus == 1)
                {
                    message = this.menuStrings[14][0];
                }

                this.showWrapped(message, this.viewWidth, areaHeight, 4, font);
                break;
            }

            case 2100:
                this.showText(DataStore.readText("hl_r_s"), this.viewWidth, areaHeight);
                break;

            case 2200:
                this.showText(DataStore.readText("hl_b_s"), this.viewWidth, areaHeight);
                break;

            case 2300:
            {
                String help = null;

                // The touch help text is preferred on touch screens, with the key help as fallback
                // when it is missing.
                if (GameScreen2.touchScreen)
                {
                    help = DataStore.readText("hl_c2_s");
                }

                if (help == null)
                {
                    help = DataStore.readText("hl_c1_s");
                }

                this.showText(help, this.viewWidth, areaHeight);
                break;
            }

            default:
                return;
        }

        // List rows are as tall as the highlight image.
        this.rowHeight = this.rowImage.getHeight();
        int step = this.rowHeight;
        int listArea = this.listBottom - this.listTop;
        byte[] flags = this.enabledFlags[this.pageIndex];

        for (int i = 0; i < flags.length; ++i)
        {
            // Some rows are shown or hidden from live state rather than the table: continue
            // follows owner.currentLevel, level select needs progress or cheatAllLevels, 250 is
            // always hidden, and others follow the tutorial mode, a more-games address, hints, a
            // saved configuration record or owner.targetBoard.
            switch (this.itemIds[i])
            {
                case 205:
                    flags[i] = (byte) this.owner.currentLevel;
                    break;

                case 210:
                    if (GameScreen2.cheatAllLevels)
                    {
                        flags[i] = 1;
                        break;
                    }

                    flags[i] = (byte) (this.owner.highestLevel > 0 ? 1 : 0);
                    break;

                case 250:
                    flags[i] = 0;
                    break;

                case 290:
                    flags[i] = (byte) (GameScreen2.tutorialMode ? 1 : 0);
                    break;

                case 291:
                    flags[i] = (byte) (GameScreen2.moreGamesUrl != null ? 1 : 0);
                    break;

                case 292:
                    flags[i] = (byte) (GameScreen2.hintsEnabled ? 1 : 0);
                    break;

                case 304:
                    flags[i] = 0;

                    if (DataStore.loadRecord("Boxes2_cfg") != null)
                    {
                        flags[i] = 1;
                    }

                    break;

                case 703:
                    flags[i] = 0;

                    if (this.owner.targetBoard != null)
                    {
                        flags[i] = 1;
                    }

                    break;

                default:
                    break;
            }
        }

        this.columnWidth = 0;
        int widest = 0;

        for (int i = 0; i < this.itemLabels.length; ++i)
        {
            int width;

            // Selector rows are measured by their widest option, so the column does not jump when
            // the option changes.
            if (this.itemTypes[i] != 2 && (this.itemTypes[i] != 3 || this.enabledFlags[this.pageIndex][i] <= 0))
            {
                width = font.stringWidth(this.itemLabels[i]);
            }
            else
            {
                width = this.measureItemWidth(i);
            }

            if (widest < width)
            {
                widest = width;
            }
        }

        if (this.columnWidth < widest)
        {
            // The column gets one font height of padding, limited to the screen width.
            this.columnWidth = widest + font.getHeight();

            if (this.columnWidth > screenWidth)
            {
                this.columnWidth = screenWidth;
            }
        }

        this.firstRow = 1;
        this.rowsFit = listArea / step;

        // A spare row is kept only when the leftover height exceeds four arrow units. For example,
        // a 240 px area with 32 px rows fits 7 with 16 px left; with lineHeightUnit 4, 16 is not
        // more than 16, so maxRows is 6.
        if (listArea - step * this.rowsFit > this.lineHeightUnit << 2)
        {
            this.maxRows = this.rowsFit;
        }
        else
        {
            this.maxRows = this.rowsFit - 1;
        }

        this.pauseMaxRows = this.maxRows;
        this.countEnabled();

        if (this.screenId == 100)
        {
            this.selectedRow = 2;
        }

        this.clampViewport();
        this.refreshItemLabels();

        // A remembered row that no longer exists, such as after rows were hidden, resets the list
        // to the top.
        if (this.selectedRow > this.enabledCount)
        {
            this.firstRow = 1;
            this.selectedRow = 1;
        }

        this.scrollTarget = 0;
    }

    /**
     * Wraps label into centred lines for the message shown above a list and pushes listTop down by
     * the lines plus two spare. Line spacing is the font height plus twice a quarter font height
     * (at least 2 each): a 16 px font gives 24, so two lines add 96 px. Screens narrower than 176
     * use the bare font height.
     */
    private void setWrappedLabel(String label, int width)
    {
        if (label != null)
        {
            this.textWidth = width;
            this.wrappedLines = DataStore.wrapText(label, font, this.textWidth, true);
            int padding = font.getHeight() >> 2;

            if (padding < 2)
            {
                padding = 2;
            }

            this.lineSpacing = font.getHeight() + (padding << 1);

            if (screenWidth < 176)
            {
                this.lineSpacing = font.getHeight();
            }

            if (this.wrappedLines != null)
            {
                for (int i = 0; i < this.wrappedLines.length; ++i)
                {
                    // The '|' prefix makes paintWrappedText centre each line.
                    this.wrappedLines[i] = "|" + this.wrappedLines[i];
                }
            }

            this.listTop += (this.wrappedLines.length + 2) * this.lineSpacing;
        }
    }

    /**
     * Shows record tab index and scrolls to the row whose name equals the saved player name, or -1
     * when absent, which paintRecordList clamps to 0. Missing tab data leaves the current rows,
     * and any exception is ignored.
     */
    private void loadTab(int index)
    {
        try
        {
            if (this.tabNames == null || this.tabValues == null)
            {
                return;
            }

            if (this.tabNames[index] == null || this.tabValues[index] == null)
            {
                return;
            }

            this.currentNames = this.tabNames[index];
            this.currentValues = this.tabValues[index];
            this.recordCount = this.tabNames[index].length;
            this.focusIndex = -1;
            String savedName = new String(GameScreen2.nameChars, 0, this.owner.nameLength);

            for (int i = 0; i < this.currentNames.length; ++i)
            {
                if (savedName.equals(this.currentNames[i]))
                {
                    this.focusIndex = i;
                    break;
                }
            }

            this.pageOffset = this.focusIndex;
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Width of the widest option string of a selector row, following a type 3 link to the row that
     * owns the options; 0 when the group is empty or missing.
     */
    private int measureItemWidth(int index)
    {
        int pageIdx = this.pageIndex;
        int itemIdx = index;

        if (this.itemTypes[index] == 3)
        {
            short link = this.itemArgs[index];
            itemIdx = link & 255;
            pageIdx = link >> 8;
        }

        short menuIndex = this.argTable[pageIdx][itemIdx];
        int maxWidth = 0;

        try
        {
            int count = this.menuStrings[menuIndex].length;

            if (count > 0)
            {
                maxWidth = font.stringWidth(this.menuStrings[menuIndex][0]);

                for (int i = 1; i < count; ++i)
                {
                    int width;

                    if ((width = font.stringWidth(this.menuStrings[menuIndex][i])) > maxWidth)
                    {
                        maxWidth = width;
                    }
                }

                return maxWidth;
            }
        }
        catch (Exception ex)
        {
        }

        return maxWidth;
    }

    /**
     * Drops the images and record lists tied to one screen before the next loads its own; a
     * negative index also drops the sprite images and the banner.
     */
    public final void releaseScreenImages(int index)
    {
        if (index < 0)
        {
            this.boxImages = null;
        }

        if (index < 0)
        {
            this.topBanner = null;
        }

        this.frontImages = null;
        this.backImages = null;
        this.clipImage = null;
        this.tabImages = null;
        this.selectedTabImages = null;
        this.selectionLine = null;
        this.clearLists();
    }

    /**
     * Counts enabled rows from index 1, so the header row never counts here.
     */
    private void countEnabled()
    {
        this.enabledCount = 0;

        for (int i = 1; i < this.enabledFlags[this.pageIndex].length; ++i)
        {
            if (this.enabledFlags[this.pageIndex][i] > 0)
            {
                ++this.enabledCount;
            }
        }
    }

    /**
     * Moves every sprite by its speed and recycles those that drift more than twice their width
     * plus twice itemSpacing past either edge. For example, a 40 px image with spacing 15 is freed
     * at x < -110 or x > screenWidth + 110. spawnSprite starts sprites closer than that, so new
     * ones are not freed at once.
     */
    private void updateSlots()
    {
        if (this.slots == null)
        {
            return;
        }

        for (int i = 0; i < this.slotLimit; ++i)
        {
            if (this.slots[i << 2] >= 0)
            {
                this.slots[(i << 2) + 1] += this.slots[(i << 2) + 3];
                int reach = (this.boxImages[this.slots[i << 2]].getWidth() << 1) + (this.itemSpacing << 1);

                if (this.slots[(i << 2) + 1] + reach < 0 || this.slots[(i << 2) + 1] - reach > screenWidth)
                {
                    --this.activeSlots;
                    this.slots[i << 2] = -1;
                    this.spawnSprite();
                }
            }
        }
    }

    /**
     * Per-frame easing. The softkey plates rise by a quarter of their height per frame, so a 40 px
     * offset goes 30, 20, 10, 0. scrollPos steps toward scrollGoal and, once it reaches a goal
     * above it, the goal resets to 0 so the next frames step it back down. scrollAmount grows to
     * scrollLimit while scrollPhase differs from scrollTarget, then takes the target and shrinks
     * back to 0.
     */
    public final void tickAnimations()
    {
        if (this.softkeyOffset > 0)
        {
            int step = this.softkeyImages[0].getHeight() >> 2;

            if (step < 1)
            {
                step = 1;
            }

            this.softkeyOffset -= step;

            if (this.softkeyOffset < 0)
            {
                this.softkeyOffset = 0;
            }
        }

        if (this.scrollPos < this.scrollGoal)
        {
            this.scrollPos += this.scrollStep;

            if (this.scrollPos >= this.scrollGoal)
            {
                this.scrollPos = this.scrollGoal;
                this.scrollGoal = 0;
            }
        }

        if (this.scrollPos > this.scrollGoal)
        {
            this.scrollPos -= this.scrollStep;

            if (this.scrollPos <= this.scrollGoal)
            {
                this.scrollPos = this.scrollGoal;
            }
        }

        if (this.scrollPhase != this.scrollTarget && this.scrollAmount < this.scrollLimit)
        {
            this.scrollAmount += this.scrollStep;

            if (this.scrollAmount >= this.scrollLimit)
            {
                this.scrollAmount = this.scrollLimit;
                this.scrollPhase = this.scrollTarget;
            }
        }

        if (this.scrollPhase == this.scrollTarget && this.scrollAmount > 0)
        {
            this.scrollAmount -= this.scrollStep;

            if (this.scrollAmount <= 0)
            {
                this.scrollAmount = 0;
            }
        }
    }

    /**
     * Rebuilds the labels of value rows from their current values. Type 2 shows the chosen option
     * and type 3 the option of the linked row. Types 4 and 5 show entry 0 of the group, a space,
     * the number and entry 1; for example, "Volume", 80 and "%" give "Volume 80%".
     */
    private void refreshItemLabels()
    {
        for (int i = 1; i < this.itemLabels.length; ++i)
        {
            switch (this.itemTypes[i])
            {
                case 2:
                    this.itemLabels[i] = this.menuStrings[this.itemArgs[i]][this.itemValues[i]];
                    break;

                case 3:
                {
                    short link = this.itemArgs[i];
                    int index = link & 255;
                    int realPage = link >> 8;
                    this.itemLabels[i] = this.menuStrings[this.argTable[realPage][index]][this.valueTable[realPage][index]];
                    break;
                }

                case 4:
                    this.itemLabels[i] = this.menuStrings[this.itemArgs[i]][0] + " " + this.itemValues[i] + this.menuStrings[this.itemArgs[i]][1];
                    break;

                case 5:
                {
                    short link = this.itemArgs[i];
                    int index = link & 255;
                    int realPage = link >> 8;
                    this.itemLabels[i] = this.menuStrings[this.argTable[realPage][index]][0] + " " + this.valueTable[realPage][index] + this.menuStrings[this.argTable[realPage][index]][1];
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Advances the menu by one frame: easing, the softkey press delay, banner slide, timers, the
     * records tab bar and the auto-return timer. When the press delay ends, the held softkey's
     * action runs and the rest of the frame is skipped. On the keyboard screen an expired fire
     * press is only cleared, since onFire already acted. While screen 700 is shown,
     * owner.levelTime is lowered by the frame time.
     */
    public final void updateFrame()
    {
        this.tickAnimations();

        if (this.pressTimer >= 0)
        {
            this.pressTimer = (int) (this.pressTimer - GameScreen2.frameTime);
        }
        else if (this.pressedSoftkey > 0)
        {
            if (this.screenId == 900)
            {
                if (this.pressedSoftkey == 1)
                {
                    this.pressedSoftkey = -1;
                }
                else if (this.pressedSoftkey == 2)
                {
                    this.onBack();
                    return;
                }
            }
            else
            {
                if (this.pressedSoftkey == 1)
                {
                    this.onFire();
                    return;
                }

                if (this.pressedSoftkey == 2)
                {
                    this.onBack();
                    return;
                }
            }
        }

        if (this.bannerOffset < 0)
        {
            this.bannerOffset += this.topBanner.getHeight() >> 3;

            if (this.bannerOffset > 0)
            {
                this.bannerOffset = 0;
            }
        }

        if (this.screenId == 700)
        {
            this.owner.levelTime = (int) (this.owner.levelTime - GameScreen2.frameTime);
        }

        if (this.screenId > 1000)
        {
            this.updateScroll();
        }

        for (int i = 0; i < 2; ++i)
        {
            if (this.fadeAmounts[i] > 0)
            {
                this.fadeAmounts[i] = (int) (this.fadeAmounts[i] - GameScreen2.frameTime);
            }
        }

        for (int i = 0; i < 2; ++i)
        {
            if (this.pendingTicks[i] > 0)
            {
                this.pendingTicks[i] = (int) (this.pendingTicks[i] - GameScreen2.frameTime);
            }
        }

        for (int i = 0; i < 4; ++i)
        {
            if (this.fadeTimers[i] > 0)
            {
                this.fadeTimers[i] = (int) (this.fadeTimers[i] - GameScreen2.frameTime);
            }
        }

        // On the main menu, currentFade rises toward targetFade by a step from fadeIcon's height
        // and fadeValue falls toward fadeTarget by a step from slideIcon's width, each clamped at
        // its target; a 32 px icon gives steps of (32 << 16) / 1024 = 2048.
        if (this.screenId == 200)
        {
            if (this.currentFade < this.targetFade)
            {
                if (this.currentFade < this.targetFade)
                {
                    this.currentFade += (this.fadeIcon.getHeight() << 16) / 1024;
                }

                if (this.targetFade < this.currentFade)
                {
                    this.currentFade = this.targetFade;
                }
            }

            if (this.fadeValue > this.fadeTarget)
            {
                if (this.fadeValue > this.fadeTarget)
                {
                    this.fadeValue -= (this.slideIcon.getWidth() << 16) / 1536;
                }

                if (this.fadeTarget > this.fadeValue)
                {
                    this.fadeValue = this.fadeTarget;
                }
            }
        }

        if (this.screenId == 401 && this.bottomLine != this.targetY)
        {
            this.bottomLine = clampStep(this.bottomLine, this.targetY, this.scrollStepPx);
        }

        if (this.autoTimer >= 0)
        {
            this.autoTimer = (int) (this.autoTimer - GameScreen2.frameTime);

            if (this.autoTimer < 0)
            {
                this.autoTimer = -1;
                this.openScreen(200);
            }
        }
    }

    /**
     * Moves a text screen's scroll position once per frame from key impulses, drag and automatic
     * motion, then keeps it in range. With flag 0x10, speed decays to 0 without input. Otherwise
     * it settles at 2, since a speed of 1 or below is raised and anything higher lowered, so the
     * text creeps forward on its own. Speed stays within -20..20.
     */
    public final void updateScroll()
    {
        if ((this.textFlags & 4) > 0)
        {
            int areaW = screenWidth;
            int areaH = screenHeight;
            this.scrollSpeed += this.scrollInput;

            if (this.scrollSpeed == 0)
            {
                if ((this.textFlags & 0x10) > 0)
                {
                    if (this.scrollInput < 0)
                    {
                        this.scrollSpeed = -1;
                    }

                    if (this.scrollInput > 0)
                    {
                        this.scrollSpeed = 1;
                    }
                }
                else
                {
                    if (this.scrollInput < 0)
                    {
                        this.scrollSpeed = -1;
                    }

                    if (this.scrollInput >= 0)
                    {
                        this.scrollSpeed = 1;
                    }
                }
            }

            if (this.scrollSpeed > 20)
            {
                this.scrollSpeed = 20;
            }

            if (this.scrollSpeed < -20)
            {
                this.scrollSpeed = -20;
            }

            if ((this.textFlags & 0x10) > 0)
            {
                if (this.scrollInput == 0)
                {
                    if (this.scrollSpeed > 0)
                    {
                        --this.scrollSpeed;
                    }

                    if (this.scrollSpeed < 0)
                    {
                        ++this.scrollSpeed;
                    }
                }
            }
            else if (this.scrollInput == 0)
            {
                if (this.scrollSpeed > 1)
                {
                    --this.scrollSpeed;
                }

                if (this.scrollSpeed <= 1)
                {
                    ++this.scrollSpeed;
                }
            }

            int delta = 0;

            if (GameScreen2.dragging)
            {
                if (GameScreen2.dragPressed)
                {
                    this.textDragY = GameScreen2.pointerY;
                    this.textDragLock = false;
                    this.textDragging = GameScreen2.isPressedIn(0, 0, areaW, areaH);

                    if (this.textDragging)
                    {
                        GameScreen2.repaintNow();
                    }

                    if (!this.textDragging && GameScreen2.isPressedIn(0, 0, 0, 0))
                    {
                        this.textDragging = false;

                        if (GameScreen2.isPressedIn(0, 0, 0, 0))
                        {
                            this.textDragLock = true;
                        }
                        else
                        {
                            if (GameScreen2.isPressedIn(0, 0, 0, 0))
                            {
                                this.scrollSpeed = -20;
                            }

                            if (GameScreen2.isPressedIn(0, 0, 0, 0))
                            {
                                this.scrollSpeed = 20;
                            }
                        }
                    }
                }
                else
                {
                    // Dragging up gives a positive delta, which scrolls forward; while a drag
                    // holds, the speed is exactly the finger movement of this frame.
                    delta = -(GameScreen2.pointerY - this.textDragY);
                    this.textDragY = GameScreen2.pointerY;
                }

                if (this.textDragging)
                {
                    this.scrollSpeed = delta;

                    if (delta < 0)
                    {
                        this.fadeTimers[0] = 250;
                    }

                    if (delta > 0)
                    {
                        this.fadeTimers[1] = 250;
                    }
                }
            }
            else
            {
                this.textDragging = false;
                this.textDragLock = false;
            }

            if (this.textDragging)
            {
                this.textScroll += this.scrollSpeed;
            }
            else if ((this.textFlags & 0x10) == 0x10)
            {
                // In damped mode each speed unit moves a quarter of scrollBase, capped at a
                // quarter of it (at least 2): with scrollBase 16 the step is at most 4 px.
                int move = Math.abs(this.scrollSpeed) * this.scrollBase >> 2;
                int limit = this.scrollBase >> 2;

                if (limit < 2)
                {
                    limit = 2;
                }

                if (move > limit)
                {
                    move = limit;
                }

                if (this.scrollSpeed < 0)
                {
                    move = -move;
                }

                this.textScroll += move;
            }
            else
            {
                // In automatic mode each speed unit moves an eighth of scrollBase, between 1 px
                // and scrollBase: with scrollBase 16 and speed 2 that is 4 px.
                int move = Math.abs(this.scrollSpeed) * this.scrollBase >> 3;
                int limit = this.scrollBase;

                if (limit < 2)
                {
                    limit = 2;
                }

                if (move > limit)
                {
                    move = limit;
                }

                if (move < 1)
                {
                    move = 1;
                }

                if (this.scrollSpeed < 0)
                {
                    move = -move;
                }

                this.textScroll += move;
            }
        }

        if (GameScreen2.dragReleased && this.textDragLock)
        {
            this.textDragLock = false;
        }

        if (!this.textDragLock)
        {
            // With flag 0x20 the position is held between the viewport height and the end of the
            // text; otherwise passing the end of the text plus one viewport wraps back to 0, and
            // negative values stop at 0.
            if ((this.textFlags & 0x20) == 0x20)
            {
                int maxScroll = this.lines.length * this.lineBlock + (this.lineBlock >> 1);

                if (this.textScroll >= maxScroll)
                {
                    this.textScroll = maxScroll;
                }

                if (this.textScroll < this.viewportHeight)
                {
                    this.textScroll = this.viewportHeight;
                }
            }
            else
            {
                if (this.textScroll >= this.lines.length * this.lineBlock + this.viewportHeight + (this.lineBlock >> 1))
                {
                    this.textScroll = 0;
                }

                if (this.textScroll < 0)
                {
                    this.textScroll = 0;
                }
            }
        }

        // Each key impulse counts for one frame only.
        this.scrollInput = 0;
    }

    /**
     * Chooses how many rows to show and scrolls firstRow so selectedRow is visible. Enabled flags
     * are counted from index 0, so a header marked enabled by buildLevelList counts too. When the
     * rows do not all fit, visibleCount is maxRows, or pauseMaxRows on screen 700. For example,
     * firstRow 1 with visibleCount 5 and selectedRow 7 moves firstRow to 3.
     */
    private void clampViewport()
    {
        int count = 0;

        for (int i = 0; i < this.enabledFlags[this.pageIndex].length; ++i)
        {
            if (this.enabledFlags[this.pageIndex][i] > 0)
            {
                ++count;
            }
        }

        if (count > this.rowsFit)
        {
            this.visibleCount = this.screenId == 700 && count < this.pauseMaxRows ? count : (this.screenId == 700 ? this.pauseMaxRows : this.maxRows);
        }
        else
        {
            this.visibleCount = count;
        }

        if (this.selectedRow > this.firstRow + this.visibleCount - 1)
        {
            while (this.selectedRow > this.firstRow + this.visibleCount - 1)
            {
                ++this.firstRow;
            }
        }

        if (this.selectedRow < this.firstRow)
        {
            while (this.selectedRow < this.firstRow)
            {
                --this.firstRow;
            }
        }
    }

    /**
     * True when both the "cf" and "fnt" archive entries for the variant have data; a null variant
     * counts as the empty one.
     */
    private static boolean hasFontAssets(String fontVariant)
    {
        if (fontVariant == null)
        {
            fontVariant = "";
        }

        return ImageLoader.archive.sizeOf("cf" + fontVariant) > 0 && ImageLoader.archive.sizeOf("fnt" + fontVariant) > 0;
    }
}
