/*
 * Runs a sliding-box puzzle on a full-screen canvas, with its own frame thread and a saved
 * settings record. The constructor reads the MIDlet's properties, the level table "lv", the menu
 * and the saved record, then starts run. About every 40 ms, under the object lock, run advances
 * the timers, latches pointer events for one frame, repeats a held key, and updates either the
 * menu or the level before repainting. The key and pointer callbacks take the same lock and only
 * set shared fields. paused decides whether input and painting go to the menu or to the board.
 * Solving a board raises the saved progress through saveSettings.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameScreen2 extends Canvas implements Runnable
{
    public static GameScreen2 instance;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Milliseconds between the last two frames. It drives the level clock and the key repeat
     * timer.
     */
    public static long frameTime;
    public static int pointerX;
    public static int pointerY;
    public static boolean dragging;
    /**
     * dragPressed and dragReleased are true for exactly one frame. run copies pressEvent and
     * releaseEvent into them, then clears them after the repaint.
     */
    public static boolean dragPressed;
    public static boolean dragReleased;
    /**
     * Set by the pointer callbacks between frames and moved into dragPressed by run.
     */
    public static boolean pressEvent;
    public static boolean releaseEvent;
    /**
     * Set by consumeRelease so that only one isReleasedIn check can claim a release in a frame.
     * Reset at the start of each frame.
     */
    public static boolean releaseConsumed;
    public static boolean alphaBlending;
    public static boolean touchScreen;
    /**
     * While this is true the level clock runs. quit uses it to choose between leaving the level
     * and ending the app.
     */
    public static boolean levelInPlay;
    public static boolean tutorialMode;
    public static boolean hintsEnabled;
    public static boolean cheatAllLevels;
    public static String moreGamesUrl;
    public static int soundLevel;
    /**
     * Holds up to 24 name characters; nameLength of them are saved.
     */
    public static char[] nameChars = new char[24];
    public static int newName;
    /**
     * While this is nonzero, resultToSend reports 0 instead of the progress.
     */
    public static int viewingRecords;
    public static Player player;
    public GameScreen menu;
    public Graphics graphics;
    public boolean active;
    public boolean paused;
    /**
     * Each in-level command sets this and each key press clears it, so a held key repeats in menus
     * but acts only once on the board.
     */
    public boolean inputLocked;
    public boolean refreshRequested;
    public boolean ignoreTouch;
    public int keyRepeatTimer;
    public int lastKey;
    public int previousKey;
    public int levelTime;
    public byte nameLength;
    /**
     * Rows of the "lv" table: field 0 is the name, field 1 the start board and field 2 the target,
     * with each board's rows joined by '/'.
     */
    public String[][] levels;
    public String[] levelNames;
    public int levelIndex;
    public String levelName;
    /**
     * One-based: the level to continue from, equal to levelIndex + 1.
     */
    public int currentLevel;
    /**
     * The highest levelIndex + 1 reached by a solved level; it never decreases.
     */
    public int highestLevel;
    /**
     * 0 moves a box one cell per step; any other value slides it until it is blocked.
     */
    public int gameMode;
    // Boards are row-major cells: '#' wall, '.' empty, a letter a box of that colour.
    public char[] board;
    /**
     * Same layout as board. The level is solved when the two are equal cell for cell.
     */
    public char[] targetBoard;
    public int boardWidth;
    public int boardHeight;
    public int cursorX;
    public int cursorY;
    public boolean boxSelected;
    public int moves;
    public boolean hintShown;
    public boolean helpShown;
    /**
     * Pointer position where a box was picked up by touch. The release position is measured from
     * it.
     */
    public int swipeX;
    public int swipeY;
    /**
     * Pixel size of one cell. boardX and boardY are the top-left corner of the centred board.
     */
    public int cellSize;
    public int boardX;
    public int boardY;

    public GameScreen2()
    {
        instance = this;
        this.setFullScreenMode(true);
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        // More than two alpha levels means the display can blend, not just show opaque or
        // transparent pixels.
        alphaBlending = Display.getDisplay(NET_Lizard.instance).numAlphaLevels() > 2;
        touchScreen = this.hasPointerEvents();
        // Each flag is on only when the property's text is exactly "true"; a missing property
        // leaves it off.
        tutorialMode = "true".equals(NET_Lizard.instance.getAppProperty("Tutorial"));
        hintsEnabled = "true".equals(NET_Lizard.instance.getAppProperty("Hints"));
        cheatAllLevels = "true".equals(NET_Lizard.instance.getAppProperty("All-Levels"));
        moreGamesUrl = NET_Lizard.instance.getAppProperty("More-Games-URL");
        levelInPlay = false;
        soundLevel = 0;
        newName = 1;
        viewingRecords = 0;
        this.levels = DataStore.readStringTable("lv");
        this.levelNames = new String[this.levels.length];

        for (int i = 0; i < this.levels.length; ++i)
        {
            this.levelNames[i] = this.levels[i][0];
        }

        GameScreen.loadFont();
        this.menu = new GameScreen();
        this.menu.loadTable("menu");
        // Saved layout: a byte for the sound level, an int for the highest level, an int for the
        // current level, a byte for the name length, that many chars, and a byte for newName.
        // saveSettings writes the same order.
        byte[] record = DataStore.loadRecord("Boxes2_cfg");

        if (record != null)
        {
            try
            {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
                soundLevel = in.readByte();
                this.highestLevel = in.readInt();
                this.currentLevel = in.readInt();
                this.nameLength = in.readByte();

                for (int i = 0; i < this.nameLength; ++i)
                {
                    nameChars[i] = in.readChar();
                }

                // A short or malformed record stops the reading, and the fields read before that
                // point keep their loaded values.
                newName = in.readByte();
            }
            catch (Exception ex)
            {
            }

            // The menu entry pair 300/301 carries the sound level; applySettings reads it back
            // from there.
            this.menu.setEntryValue(300, 301, soundLevel);
        }

        this.active = true;
        // Starting paused sends the first frames and all input to the menu.
        this.paused = true;
        this.menu.enter(this);

        // A missing record means a first run, which opens menu screen 100.
        if (record == null)
        {
            this.menu.openScreen(100);
        }

        refreshSoundState();
        // The frame thread starts last, once every field it reads has been set.
        new Thread(this).start();
    }

    public void run()
    {
        long last = System.currentTimeMillis();

        while (this.active)
        {
            long now = System.currentTimeMillis();

            synchronized (this)
            {
                frameTime = now - last;
                last = now;
                this.keyRepeatTimer = (int) (this.keyRepeatTimer - frameTime);
                // Pointer events that arrived since the last frame become visible for this frame
                // only. New events go to pressEvent and releaseEvent for the next frame.
                dragPressed = pressEvent;
                dragReleased = releaseEvent;
                pressEvent = false;
                releaseEvent = false;
                releaseConsumed = false;

                try
                {
                    // A key still held repeats; a tap sets lastKey alone.
                    if (this.lastKey != 0 && this.lastKey == this.previousKey && !this.inputLocked)
                    {
                        // Sent again every frame while the key is held. In-level commands set
                        // inputLocked, so only menu commands repeat.
                        this.sendCommand(this.lastKey);
                    }

                    if (levelInPlay)
                    {
                        this.levelTime = (int) (this.levelTime + frameTime);
                    }

                    if (this.paused)
                    {
                        this.menu.updateFrame();
                    }
                    else
                    {
                        this.updateLevel();
                    }
                }
                catch (Exception ex)
                {
                    // An exception in one frame is printed, and the loop goes on with the next
                    // frame.
                    ex.printStackTrace();
                }
            }

            // Repainting happens outside the lock. paint synchronizes on this object and
            // serviceRepaints waits for paint, so holding the lock here would stall both threads.
            this.repaint();
            this.serviceRepaints();

            synchronized (this)
            {
                // Cleared after painting, so the menu and the board act on a press or release only
                // once.
                dragPressed = false;
                dragReleased = false;
            }

            try
            {
                Thread.sleep(40);
            }
            catch (InterruptedException ex)
            {
            }
        }

        // Settings are saved first, then the player is released and the MIDlet ends.
        this.saveSettings();

        if (player != null)
        {
            player.close();
            player = null;
        }

        NET_Lizard.instance.notifyDestroyed();
    }

    /**
     * Runs under the same lock as the frame update, so it never sees a half-finished update. The
     * Graphics is kept for paintOverlay.
     */
    public synchronized void paint(Graphics g)
    {
        this.graphics = g;

        try
        {
            if (this.paused)
            {
                this.menu.paint(g);
            }
            else
            {
                this.drawScene(g);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Folds raw key codes into six commands: KEY_NUM2, 4, 6 and 8 for directions, KEY_NUM5 for
     * select, and KEY_POUND for back. Digit and pound keys pass through, the raw codes -6 and -7
     * become select and back, and other keys go through their game action. Unmapped keys give 0,
     * which sendCommand ignores.
     */
    private int commandOf(int keyCode)
    {
        switch (keyCode)
        {
            case KEY_POUND:
            case KEY_NUM2:
            case KEY_NUM4:
            case KEY_NUM5:
            case KEY_NUM6:
            case KEY_NUM8:
                return keyCode;

            case -6:
                return KEY_NUM5;

            case -7:
                return KEY_POUND;

            default:
                break;
        }

        // getGameAction throws for a code that is not a valid key, and that case also yields 0.
        try
        {
            switch (this.getGameAction(keyCode))
            {
                case UP:
                    return KEY_NUM2;

                case DOWN:
                    return KEY_NUM8;

                case LEFT:
                    return KEY_NUM4;

                case RIGHT:
                    return KEY_NUM6;

                case FIRE:
                    return KEY_NUM5;

                default:
                    break;
            }
        }
        catch (Exception ex)
        {
        }

        return 0;
    }

    /**
     * Unlocks input for the new press, runs the command at once, then marks it as held so run can
     * repeat it.
     */
    protected synchronized void keyPressed(int keyCode)
    {
        int code = this.commandOf(keyCode);
        this.inputLocked = false;
        this.lastKey = code;
        this.sendCommand(code);
        this.previousKey = code;
    }

    protected synchronized void keyReleased(int keyCode)
    {
        // Clearing both keys stops any repeat.
        this.lastKey = 0;
        this.previousKey = 0;
        this.keyRepeatTimer = 0;
    }

    protected synchronized void pointerPressed(int x, int y)
    {
        pointerX = x;
        pointerY = y;
        dragging = true;
        pressEvent = true;
    }

    protected synchronized void pointerDragged(int x, int y)
    {
        pointerX = x;
        pointerY = y;
    }

    protected synchronized void pointerReleased(int x, int y)
    {
        pointerX = x;
        pointerY = y;
        dragging = false;
        releaseEvent = true;
    }

    /**
     * While paused, the six commands drive the menu. On the board, each command locks input
     * against repeat, any key first closes an open help text, and the other commands steer, select
     * or open the pause screen.
     */
    public void sendCommand(int key)
    {
        if (this.paused)
        {
            switch (key)
            {
                case KEY_NUM2:
                    this.menu.onScrollUp();
                    break;

                case KEY_NUM8:
                    this.menu.onScrollDown();
                    break;

                case KEY_NUM4:
                    this.menu.selectPrevious();
                    break;

                case KEY_NUM6:
                    this.menu.selectNext();
                    break;

                case KEY_NUM5:
                    this.menu.onFire();
                    break;

                case KEY_POUND:
                    this.menu.onBack();
                    break;

                default:
                    break;
            }

            return;
        }

        this.inputLocked = true;

        if (this.helpShown)
        {
            this.helpShown = false;
            return;
        }

        switch (key)
        {
            case KEY_POUND:
                // The move count goes to menu entry 700/702 before screen 700 opens.
                this.menu.setEntryValue(700, 702, this.moves);
                this.setScreen(700);
                break;

            case KEY_NUM2:
                this.steer(0, -1);
                break;

            case KEY_NUM8:
                this.steer(0, 1);
                break;

            case KEY_NUM4:
                this.steer(-1, 0);
                break;

            case KEY_NUM6:
                this.steer(1, 0);
                break;

            case KEY_NUM5:
                // Select toggles. A selected box is always dropped; otherwise only a box is picked
                // up, since '#' and '.' do not sort above '.' while box letters do.
                this.boxSelected = !this.boxSelected && this.cellAt(this.cursorX, this.cursorY) > '.';
                break;

            default:
                break;
        }
    }

    /**
     * Hit test for this frame's press on the half-open rectangle [x, x + w) by [y, y + h): x = 10
     * with w = 20 accepts pointer x from 10 to 29.
     */
    public static boolean isPressedIn(int x, int y, int w, int h)
    {
        return dragPressed && pointerX >= x && pointerY >= y && pointerX < x + w && pointerY < y + h;
    }

    public static boolean isReleasedIn(int x, int y, int w, int h)
    {
        // Once consumeRelease has been called in a frame this is false, so overlapping areas
        // cannot both handle one release.
        return dragReleased && !releaseConsumed && pointerX >= x && pointerY >= y && pointerX < x + w && pointerY < y + h;
    }

    public static void consumeRelease()
    {
        releaseConsumed = true;
    }

    public static void repaintNow()
    {
        instance.repaint();
    }

    public static Image loadImage(String path)
    {
        return decodeImage(openResource(path));
    }

    public static InputStream openResource(String path)
    {
        // Paths resolve against the jar, so names start with '/'. The result is null when the
        // resource is absent.
        return GameScreen2.class.getResourceAsStream(path);
    }

    /**
     * Returns null when the stream is null or is not a decodable image.
     */
    public static Image decodeImage(InputStream stream)
    {
        try
        {
            return Image.createImage(stream);
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Draws the w by h window of img at x, y, with the image shifted by offX, offY inside it, so a
     * negative offset shows a later part of a larger image. The anchor moves the window: HCENTER
     * with w = 16 at x = 100 puts its left edge at 92. The clip is narrowed to the window for the
     * draw and then restored.
     */
    public static void drawImageCell(Graphics g, Image img, int x, int y, int offX, int offY, int w, int h, int anchor)
    {
        if ((anchor & Graphics.HCENTER) != 0)
        {
            x -= w >> 1;
        }
        else if ((anchor & Graphics.RIGHT) != 0)
        {
            x -= w;
        }

        if ((anchor & Graphics.VCENTER) != 0)
        {
            y -= h >> 1;
        }
        else if ((anchor & Graphics.BOTTOM) != 0)
        {
            y -= h;
        }

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(x, y, w, h);
        g.drawImage(img, x + offX, y + offY, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Fills a w by h block with color at about half opacity: every pixel is alpha 0x80 over the
     * color's low 24 bits. Non-positive sizes return early, since createRGBImage rejects them.
     */
    public static void drawPanel(Graphics g, int x, int y, int w, int h, int color)
    {
        if (w <= 0 || h <= 0)
        {
            return;
        }

        int[] pixels = new int[w * h];

        for (int i = 0; i < pixels.length; ++i)
        {
            pixels[i] = 0x80000000 | (color & 0xFFFFFF);
        }

        // Drawn as an image: MicroEmulator's drawRGB replaces the pixels instead of blending them.
        g.drawImage(Image.createRGBImage(pixels, w, h, true), x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Brings the music in line with soundLevel. Above 0, the MIDI player is created once and
     * started; at 0, an existing player is stopped. On any failure player becomes null, so the
     * next call tries to create it again.
     */
    public static void refreshSoundState()
    {
        try
        {
            if (soundLevel > 0)
            {
                if (player == null)
                {
                    player = Manager.createPlayer(openResource("/m.mid"), "audio/midi");
                    // A loop count of -1 repeats the tune without end.
                    player.setLoopCount(-1);
                }

                player.start();
            }
            else if (player != null)
            {
                player.stop();
            }
        }
        catch (Exception ex)
        {
            player = null;
        }
    }

    public void turnSoundOn()
    {
        soundLevel = 1;
        this.menu.setEntryValue(300, 301, soundLevel);
        this.restartMusic();
    }

    /**
     * Rewinds the tune to its start and plays it again, but only when sound is on. A failed rewind
     * is ignored, and playback still starts.
     */
    public void restartMusic()
    {
        if (soundLevel <= 0)
        {
            return;
        }

        try
        {
            if (player != null)
            {
                player.stop();
                player.setMediaTime(0);
            }
        }
        catch (Exception ex)
        {
        }

        refreshSoundState();
    }

    public void applySettings()
    {
        // Takes the sound level chosen in the menu, applies it at once and stores it.
        soundLevel = this.menu.lookupValue(300, 301);
        refreshSoundState();
        this.saveSettings();
    }

    /**
     * Writes the layout the constructor reads back. The first save creates the store and adds
     * record 1; later saves overwrite record 1. Failures are ignored.
     */
    public void saveSettings()
    {
        RecordStore store = null;

        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(soundLevel);
            out.writeInt(this.highestLevel);
            out.writeInt(this.currentLevel);
            out.writeByte(this.nameLength);

            for (int i = 0; i < this.nameLength; ++i)
            {
                out.writeChar(nameChars[i]);
            }

            out.writeByte(newName);
            byte[] data = bytes.toByteArray();
            store = RecordStore.openRecordStore("Boxes2_cfg", true);

            if (store.getNumRecords() == 0)
            {
                store.addRecord(data, 0, data.length);
            }
            else
            {
                store.setRecord(1, data, 0, data.length);
            }
        }
        catch (Exception ex)
        {
        }
        finally
        {
            try
            {
                store.closeRecordStore();
            }
            catch (Exception ex)
            {
            }
        }
    }

    /**
     * Clears level progress in memory and deletes the whole store. The sound level and name
     * therefore leave storage until the next saveSettings writes them back from memory. A missing
     * store is ignored.
     */
    public void resetProgress(boolean deleteRecord)
    {
        this.highestLevel = 0;
        this.currentLevel = 0;
        this.levelIndex = 0;

        try
        {
            RecordStore.deleteRecordStore("Boxes2_cfg");
        }
        catch (Exception ex)
        {
        }
    }

    public static int resultToSend()
    {
        return viewingRecords == 0 ? instance.highestLevel : 0;
    }

    public void setScreen(int id)
    {
        this.paused = true;
        this.menu.openScreen(id);
    }

    public void newGame()
    {
        this.goToLevel(0);
    }

    public void continueGame()
    {
        // currentLevel is one-based, so a value of 3 resumes index 2. After index 2 is solved it
        // becomes 4, and play resumes at index 3, the next board.
        this.goToLevel(this.currentLevel > 0 ? this.currentLevel - 1 : 0);
    }

    public void startLevel(int level)
    {
        this.goToLevel(level);
    }

    public void goToLevel(int index)
    {
        // Past the last level, play stops and menu screen 200 opens.
        if (index >= this.levels.length)
        {
            levelInPlay = false;
            this.setScreen(200);
            return;
        }

        this.levelIndex = index;
        this.levelName = this.levelNames[index];
        this.currentLevel = index + 1;
        this.board = this.readBoard(this.levels[index][1]);
        this.targetBoard = this.readBoard(this.levels[index][2]);
        // The width is the length of the first row and the height is the cell count divided by it:
        // "#..#/#ab#/####" gives width 4, 12 cells and height 3.
        this.boardWidth = this.levels[index][1].indexOf('/');
        this.boardHeight = this.board.length / this.boardWidth;
        this.cursorX = 1;
        this.cursorY = 1;
        this.boxSelected = false;
        this.moves = 0;
        this.levelTime = 0;
        this.hintShown = false;
        this.helpShown = false;
        // The cell size is the smaller of the fits to width with a 40-pixel margin and to height
        // with a 100-pixel margin. On 240x320 with an 8x10 board, 200 / 8 = 25 and 220 / 10 = 22,
        // so cells are 22.
        this.cellSize = (screenWidth - 40) / this.boardWidth;

        if (this.cellSize > (screenHeight - 100) / this.boardHeight)
        {
            this.cellSize = (screenHeight - 100) / this.boardHeight;
        }

        // The subtraction binds before the shift, so the board is centred: (240 - 176) >> 1 = 32.
        this.boardX = screenWidth - this.cellSize * this.boardWidth >> 1;
        this.boardY = screenHeight - this.cellSize * this.boardHeight >> 1;
        levelInPlay = true;
        this.paused = false;
    }

    /**
     * Drops the '/' row separators, leaving the cells in row-major order.
     */
    private char[] readBoard(String rows)
    {
        StringBuffer cells = new StringBuffer();

        for (int i = 0; i < rows.length(); ++i)
        {
            if (rows.charAt(i) != '/')
            {
                cells.append(rows.charAt(i));
            }
        }

        char[] result = new char[cells.length()];
        cells.getChars(0, result.length, result, 0);
        return result;
    }

    /**
     * Off-board cells read as walls, so slides stop at the edge and the touch code can test any
     * computed cell.
     */
    private char cellAt(int x, int y)
    {
        if (x < 0 || y < 0 || x >= this.boardWidth || y >= this.boardHeight)
        {
            return '#';
        }

        return this.board[y * this.boardWidth + x];
    }

    // Moves the cursor, or the selected box: one cell in mode 0, up to a wall or a box in mode 1.
    private void steer(int dx, int dy)
    {
        if (!this.boxSelected)
        {
            if (this.cursorX + dx >= 0 && this.cursorX + dx < this.boardWidth && this.cursorY + dy >= 0 && this.cursorY + dy < this.boardHeight)
            {
                this.cursorX += dx;
                this.cursorY += dy;
            }

            return;
        }

        int x = this.cursorX;
        int y = this.cursorY;

        // Slides from the box's cell while the next cell is empty; mode 0 stops after one step.
        while (this.cellAt(x + dx, y + dy) == '.')
        {
            x += dx;
            y += dy;

            if (this.gameMode == 0)
            {
                break;
            }
        }

        // A blocked move changes nothing and is not counted.
        if (x == this.cursorX && y == this.cursorY)
        {
            return;
        }

        // The box letter moves to the new cell and the cursor follows it, so the box stays
        // selected for the next move.
        this.board[y * this.boardWidth + x] = this.board[this.cursorY * this.boardWidth + this.cursorX];
        this.board[this.cursorY * this.boardWidth + this.cursorX] = '.';
        this.cursorX = x;
        this.cursorY = y;
        ++this.moves;

        // Solved only when every cell, walls and floor included, matches the target.
        if (new String(this.board).equals(new String(this.targetBoard)))
        {
            // highestLevel only grows, so replaying an earlier level keeps later progress.
            if (this.highestLevel < this.levelIndex + 1)
            {
                this.highestLevel = this.levelIndex + 1;
            }

            // levelIndex and currentLevel advance before the save, so a continue after this win
            // starts the next board.
            ++this.levelIndex;
            this.currentLevel = this.levelIndex + 1;
            this.boxSelected = false;
            this.saveSettings();
            viewingRecords = 0;
            this.setScreen(220);
        }
    }

    private void updateLevel()
    {
        if (this.helpShown)
        {
            this.menu.updateScroll();

            // A release anywhere closes the help text.
            if (dragReleased)
            {
                this.helpShown = false;
            }

            return;
        }

        if (this.ignoreTouch)
        {
            // Touches stay ignored until the pointer is lifted.
            this.ignoreTouch = dragging;
            return;
        }

        // Integer division truncates toward zero, so a pointer just left of or above the board
        // would map to cell 0. The >= boardX and >= boardY tests below rule that out.
        int x = (pointerX - this.boardX) / this.cellSize;
        int y = (pointerY - this.boardY) / this.cellSize;

        // A press on a box selects it and records where the swipe starts.
        if (dragPressed && pointerX >= this.boardX && pointerY >= this.boardY && this.cellAt(x, y) > '.')
        {
            this.cursorX = x;
            this.cursorY = y;
            this.boxSelected = true;
            this.swipeX = pointerX;
            this.swipeY = pointerY;
        }

        if (dragReleased && this.boxSelected)
        {
            int dx = pointerX - this.swipeX;
            int dy = pointerY - this.swipeY;

            // A swipe longer than half a cell moves along the axis with the larger movement,
            // horizontal on a tie. With cellSize 22 the threshold is 11, so dx 15 and dy -12 move
            // the box right.
            if (Math.abs(dx) > this.cellSize >> 1 && Math.abs(dx) >= Math.abs(dy))
            {
                this.steer(dx > 0 ? 1 : -1, 0);
            }
            else if (Math.abs(dy) > this.cellSize >> 1)
            {
                this.steer(0, dy > 0 ? 1 : -1);
            }
        }
    }

    /**
     * Any box letter other than 'a' and 'b' shares the default colour.
     */
    private static int colorOf(char cell)
    {
        switch (cell)
        {
            case '#':
                return 0x303840;

            case '.':
                return 0x8da9c4;

            case 'a':
                return 0xe63946;

            case 'b':
                return 0x2a9d8f;

            default:
                return 0xe9c46a;
        }
    }

    /**
     * Draws the menu background, then the board, the cursor, a HUD row above the board, a progress
     * bar in the left margin and, when open, the help text over the board.
     */
    public void drawScene(Graphics g)
    {
        this.menu.paintScene(g, false);
        int size = this.cellSize;
        int boxes = 0;
        int placed = 0;

        for (int i = 0; i < this.board.length; ++i)
        {
            int x = this.boardX + i % this.boardWidth * size;
            int y = this.boardY + i / this.boardWidth * size;
            g.setColor(colorOf(this.board[i]));
            // Each cell is one pixel smaller than its step, leaving a grid line between cells.
            g.fillRect(x, y, size - 1, size - 1);

            // Counts the cells that should hold a box and those that already hold the right one,
            // for the progress bar.
            if (this.targetBoard[i] > '.')
            {
                ++boxes;

                if (this.board[i] == this.targetBoard[i])
                {
                    ++placed;
                }

                if (this.hintShown)
                {
                    g.setColor(colorOf(this.targetBoard[i]));
                    // The hint marks the target colour in the middle third of the cell.
                    g.fillRect(x + size / 3, y + size / 3, size / 3, size / 3);
                    g.setColor(0xFFFFFF);
                    g.drawRect(x + size / 3, y + size / 3, size / 3, size / 3);
                }
            }
        }

        // The cursor outline turns yellow while a box is selected.
        g.setColor(this.boxSelected ? 0xFFFF00 : 0xFFFFFF);
        g.drawRect(this.boardX + this.cursorX * size, this.boardY + this.cursorY * size, size - 2, size - 2);
        g.drawRect(this.boardX + this.cursorX * size + 1, this.boardY + this.cursorY * size + 1, size - 4, size - 4);
        Font font = GameScreen.font;
        // The HUD row is centred vertically in the space above the board.
        int hudY = this.boardY >> 1;
        this.menu.paintHighlightBar(g, screenWidth >> 1, hudY, screenWidth, 0);
        font.drawString(g, this.levelName, font.charWidth(' '), hudY, Graphics.LEFT | Graphics.VCENTER);
        font.drawString(g, this.menu.menuStrings[1][0] + " " + this.moves, screenWidth >> 1, hudY, Graphics.HCENTER | Graphics.VCENTER);
        // 65,300 ms gives 65 s, which shows as 1:05.
        int seconds = this.levelTime / 1000;
        font.drawString(g, seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60, screenWidth - font.charWidth(' '), hudY, Graphics.RIGHT | Graphics.VCENTER);
        int barHeight = this.boardHeight * size;
        this.menu.paintVerticalTiles(g, this.boardX >> 1, this.boardY + (barHeight >> 1), barHeight);
        this.menu.fillColor = 0x4179D4;
        this.menu.strokeColor = 0xFFFFFF;
        // The bar sits in the left margin and gets placed and boxes as its two values.
        this.menu.paintBar(g, (this.boardX >> 1) - 2, this.boardY + 4, 4, barHeight - 8, placed, boxes);

        if (this.helpShown)
        {
            int top = this.boardY;
            // The help text is shown over a half-transparent panel covering the board's rows.
            drawPanel(g, 0, top, screenWidth, barHeight, 0);
            this.menu.paintLines(g, font.charWidth(' '), top, screenWidth - (font.charWidth(' ') << 1), barHeight);
        }

        this.menu.paintLabelPair(g, null, this.menu.menuStrings[3][3]);
    }

    public void resumeLevel()
    {
        // Clearing the selection stops the first key after resuming from moving a box that was
        // picked before pausing.
        this.paused = false;
        this.boxSelected = false;
    }

    public void toggleHint()
    {
        this.hintShown = !this.hintShown;
    }

    public static void clearHintState()
    {
        instance.hintShown = false;
    }

    /**
     * On touch screens the touch help "hl_c2_s" is tried first; a missing text falls back to
     * "hl_c1_s". The text is laid out at screen width and board height, matching the panel
     * drawScene draws behind it.
     */
    public void openHelp()
    {
        String help = null;

        if (touchScreen)
        {
            help = DataStore.readText("hl_c2_s");
        }

        if (help == null)
        {
            help = DataStore.readText("hl_c1_s");
        }

        this.menu.showText(help, screenWidth, this.boardHeight * this.cellSize);
        this.helpShown = true;
    }

    public void openSettings()
    {
        // Leaving the level for settings stops the level clock.
        levelInPlay = false;
        this.setScreen(300);
    }

    public void quit()
    {
        // During a level, quitting opens menu screen 260 and stops the clock instead of ending the
        // app.
        if (levelInPlay)
        {
            levelInPlay = false;
            this.setScreen(260);
            return;
        }

        // The loop saves the settings as it ends.
        this.active = false;
    }

    /**
     * Uses the Graphics kept by paint, so it must be called only while painting.
     */
    public void paintOverlay(int w, int h)
    {
        String text = NET_Lizard.instance.getAppProperty("MIDlet-Name") + " " + NET_Lizard.instance.getAppProperty("MIDlet-Version");
        GameScreen.font.drawString(this.graphics, text, w >> 1, h - this.menu.softkeyHeight, Graphics.HCENTER | Graphics.BOTTOM);
    }
}
