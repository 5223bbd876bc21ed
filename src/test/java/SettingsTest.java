/*
 * Checks the sound option and the progress reset through the menus, and that both are saved.
 * Phone.restart starts the MIDlet again on the same record store, so values read after it come
 * from storage.
 */
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SettingsTest
{
    @After
    public void tearDown() throws Exception
    {
        Phone.stop();
    }

    /**
     * Assumes the main menu's first row is highlighted: two Downs reach Options (screen 300),
     * whose first row is the sound setting.
     */
    private static String optionsSoundLabel() throws Exception
    {
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.openScreen(300);
        return Phone.menu().itemLabels[1];
    }

    @Test
    public void soundChosenInOptionsIsKeptAcrossARestart() throws Exception
    {
        Phone.start();
        Phone.pastFirstRun();
        assertEquals(0, GameScreen2.soundLevel);
        assertEquals("Sound off", optionsSoundLabel());
        // Right on the sound row switches it; Fire does the same further down.
        Phone.press(Phone.RIGHT);
        assertEquals("Sound on", Phone.menu().itemLabels[1]);
        assertEquals(1, GameScreen2.soundLevel);
        Phone.restart();
        Phone.openScreen(200);
        assertEquals(1, GameScreen2.soundLevel);
        assertEquals("Sound on", optionsSoundLabel());
        Phone.press(Phone.FIRE);
        assertEquals("Sound off", Phone.menu().itemLabels[1]);
        assertEquals(0, GameScreen2.soundLevel);
    }

    @Test
    public void yesOnTheFirstRunTurnsSoundOnAndIsSaved() throws Exception
    {
        Phone.start();
        Phone.openScreen(100);
        // Up moves the first-run question from No to Yes.
        Phone.press(Phone.UP, Phone.FIRE);
        Phone.openScreen(200);
        assertEquals(1, GameScreen2.soundLevel);
        assertEquals("Sound on", optionsSoundLabel());
        Phone.restart();
        Phone.openScreen(200);
        assertEquals(1, GameScreen2.soundLevel);
    }

    @Test
    public void resetProgressClearsTheLevelsAndDeletesTheRecord() throws Exception
    {
        Phone.start();
        Phone.pastFirstRun();
        Phone.solveFirstLevel();
        Phone.restart();
        Phone.openScreen(200);
        // Continue and Select level are back with the saved progress.
        assertEquals(8, Phone.menu().enabledCount);
        // Four Downs from Continue reach Options, row 5. Its second row resets progress, which is
        // confirmed on screen 800, after which message 250 gives way to the main menu by itself.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.openScreen(300);
        assertEquals(2, Phone.menu().enabledCount);
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.openScreen(800);
        Phone.press(Phone.FIRE);
        Phone.openScreen(250);
        assertEquals("|Progress reset", Phone.menu().wrappedLines[0]);
        Phone.openScreen(200);
        assertEquals(6, Phone.menu().enabledCount);
        // The menu keeps row 5, now About; Options is two rows up.
        Phone.press(Phone.UP, Phone.UP, Phone.FIRE);
        Phone.openScreen(300);
        // With nothing to reset, Options keeps only the sound row, and the saved record is gone.
        assertEquals(1, Phone.menu().enabledCount);
        assertEquals(null, DataStore.loadRecord("Boxes2_cfg"));
    }

    @Test
    public void theSoundItemOfThePauseMenuChangesTheSameOption() throws Exception
    {
        Phone.start();
        Phone.pastFirstRun();
        Phone.press(Phone.FIRE);
        Phone.openScreen(500);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> !GameScreen2.instance.paused);
        Phone.press(Phone.POUND);
        Phone.openScreen(700);
        // Resume, Moves, Show target, Sound.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.RIGHT);
        assertEquals("Sound on", Phone.menu().itemLabels[4]);
        assertEquals(1, GameScreen2.soundLevel);
        // The value the Options screen looks up under screen 300 changes along with the pause
        // menu's row.
        assertEquals(1, Phone.menu().lookupValue(300, 301));
    }
}
