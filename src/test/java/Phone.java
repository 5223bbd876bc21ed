import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

// Test helper: runs the game in MicroEmulator, in this JVM, as a player would.
public final class Phone
{
    /**
     * The number keys 2, 8, 4, 6 and 5 stand for the arrows and fire.
     */
    public static final int UP = Canvas.KEY_NUM2;
    public static final int DOWN = Canvas.KEY_NUM8;
    public static final int LEFT = Canvas.KEY_NUM4;
    public static final int RIGHT = Canvas.KEY_NUM6;
    public static final int FIRE = Canvas.KEY_NUM5;
    public static final int POUND = Canvas.KEY_POUND;
    /**
     * MIDP defines no softkey constant, so the codes are given as raw negative numbers.
     */
    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;

    // Starts the MIDlet with a fresh record store; extra JAD lines as "Name: value".
    public static GameScreen2 start(String... properties) throws Exception
    {
        stop();
        String jad = new String(Files.readAllBytes(Paths.get("target/boxes2.jad")), "UTF-8");
        File file = File.createTempFile("boxes2", ".jad");
        file.deleteOnExit();
        FileWriter out = new FileWriter(file);
        // Optional lines are cut from the built JAD, so each test turns them on only by its own
        // properties. A line matches only with its trailing \n.
        out.write(jad.replaceAll("(?m)^(Tutorial|Hints|More-Games-URL|All-Levels|Records-URL):.*\n", ""));

        for (String property : properties)
        {
            out.write(property + "\n");
        }

        out.close();
        // Cleared so the wait below sees the new instance, not one left by a previous test.
        GameScreen2.instance = null;
        // A 240x320 screen, the size that the tests' tap and pixel coordinates assume.
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "--propertiesjad", file.getPath(), "NET_Lizard"});
        waitFor(() -> GameScreen2.instance != null);
        return GameScreen2.instance;
    }

    // Ends the running MIDlet and starts it again in the same emulator, on the same record store.
    public static GameScreen2 restart() throws Exception
    {
        GameScreen2 old = stop();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        // The old instance may still be set, so this waits for a different one.
        waitFor(() -> GameScreen2.instance != null && GameScreen2.instance != old);
        return GameScreen2.instance;
    }

    public static GameScreen2 stop() throws Exception
    {
        GameScreen2 game = GameScreen2.instance;

        if (game != null && game.active)
        {
            // Clearing active ends the game; the sleep gives it time to wind down before the next
            // start.
            game.active = false;
            Thread.sleep(300);
        }

        return game;
    }

    public static GameScreen menu()
    {
        return GameScreen2.instance.menu;
    }

    public static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess(NET_Lizard.instance).getDisplayAccess();
    }

    public static void press(int... keys) throws Exception
    {
        for (int key : keys)
        {
            // A press is a hold of 0 ms, so every key also waits in settle.
            hold(key, 0);
        }
    }

    public static void hold(int key, int millis) throws Exception
    {
        display().keyPressed(key);
        Thread.sleep(millis);
        display().keyReleased(key);
        settle();
    }

    // Waits out the menu's press animation, after which a fired item has acted.
    private static void settle() throws Exception
    {
        Thread.sleep(100);
        // During play paused is false and nothing is waited for; on a menu pressedSoftkey stays 0
        // or more until the press animation ends.
        waitFor(() -> !GameScreen2.instance.paused || menu().pressedSoftkey < 0);
        Thread.sleep(100);
    }

    public static void tap(int x, int y) throws Exception
    {
        swipe(x, y, x, y);
    }

    public static void swipe(int x, int y, int toX, int toY) throws Exception
    {
        display().pointerPressed(x, y);
        Thread.sleep(120);
        display().pointerDragged(toX, toY);
        display().pointerReleased(toX, toY);
        settle();
    }

    // The centre of the row'th visible row of the list on screen.
    public static int rowY(int row)
    {
        GameScreen m = menu();
        // Rows are centred in listTop..listBottom, and >> binds after -, so (listBottom - listTop)
        // is halved. E.g. 40, 280, 6 rows of 30: 40 + 120 - 90 + row * 30 + 15, so row 0 is at 85.
        return m.listTop + (m.listBottom - m.listTop >> 1) - (m.visibleCount * m.rowHeight >> 1) + row * m.rowHeight + (m.rowHeight >> 1);
    }

    // White pixels in the rows y..y+h of a frame painted now.
    public static int whitePixels(GameScreen2 game, int y, int h)
    {
        Image frame = Image.createImage(240, 320);
        // Painted into an off-screen image, so the count does not depend on what the emulator
        // shows.
        game.paint(frame.getGraphics());
        int[] pixels = new int[240 * h];
        frame.getRGB(pixels, 0, 240, 0, y, 240, h);
        int white = 0;

        for (int pixel : pixels)
        {
            // Alpha is masked off, and only pure white counts.
            white += (pixel & 0xFFFFFF) == 0xFFFFFF ? 1 : 0;
        }

        return white;
    }

    public static void waitFor(BooleanSupplier condition) throws Exception
    {
        // Polls 200 times every 50 ms, about 10 s, then fails with the menu's state in the
        // message.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); ++i)
        {
            Thread.sleep(50);
        }

        assertTrue("on screen " + menu().screenId + " row " + menu().selectedRow + " pressed " + menu().pressedSoftkey + " " + menu().pressTimer, condition.getAsBoolean());
    }

    public static void openScreen(int id) throws Exception
    {
        waitFor(() -> menu().screenId == id);
    }

    // From the main menu with New game highlighted: the back row (sliding boxes), level 1 solved.
    public static void solveFirstLevel() throws Exception
    {
        press(FIRE);
        openScreen(500);
        press(FIRE);
        waitFor(() -> !GameScreen2.instance.paused);
        // In the default sliding mode FIRE, RIGHT, DOWN solve level 1, and the result screen (220)
        // opens.
        press(FIRE, RIGHT, DOWN);
        openScreen(220);
    }

    // Answers the first-run question with No and waits for the main menu.
    public static void pastFirstRun() throws Exception
    {
        openScreen(100);
        press(FIRE);
        openScreen(200);
    }
}
