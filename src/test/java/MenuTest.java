import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MenuTest
{
    @After
    public void tearDown() throws Exception
    {
        Phone.stop();
    }

    @Test
    public void firstRunAsksAboutSoundThenShowsTheMainMenu() throws Exception
    {
        Phone.start();
        Phone.openScreen(100);
        Phone.pastFirstRun();
        // Outside a level the game stays paused while the menu shows.
        assertTrue(GameScreen2.instance.paused);
    }

    @Test
    public void arrowsMoveTheHighlightAndWrap() throws Exception
    {
        Phone.start();
        Phone.pastFirstRun();
        GameScreen menu = Phone.menu();
        // Rows count from 1; UP from row 1 wraps to the last enabled row, which is enabledCount.
        assertEquals(1, menu.selectedRow);
        Phone.press(Phone.DOWN);
        assertEquals(2, menu.selectedRow);
        Phone.press(Phone.UP, Phone.UP);
        assertEquals(menu.enabledCount, menu.selectedRow);
        Phone.press(Phone.DOWN);
        assertEquals(1, menu.selectedRow);
    }

    @Test
    public void gameActionKeysAndSoftkeysOpenAPageAndComeBack() throws Exception
    {
        GameScreen2 game = Phone.start();
        Phone.pastFirstRun();
        // New game, Records, Options: Continue, Select level and Tutorial are hidden.
        Phone.press(game.getKeyCode(Canvas.DOWN), game.getKeyCode(Canvas.DOWN));
        Phone.press(game.getKeyCode(Canvas.FIRE));
        Phone.openScreen(300);
        // The right softkey goes back from Options to the main menu, and the left softkey fires
        // the highlighted row, Options again.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.openScreen(200);
        Phone.press(Phone.SOFT_LEFT);
        Phone.openScreen(300);
    }

    @Test
    public void hiddenItemsAreSkippedAndShownByTheirProperties() throws Exception
    {
        Phone.start();
        Phone.pastFirstRun();
        // New game, Records, Options, Help, About, Exit.
        assertEquals(6, Phone.menu().enabledCount);
        // start stops the running game first, so this second start reads the new JAD lines.
        Phone.start("Tutorial: true", "Hints: true", "More-Games-URL: http://localhost/games", "All-Levels: true");
        Phone.pastFirstRun();
        // Select level, Tutorial, Hints and More games too; Continue stays hidden.
        assertEquals(10, Phone.menu().enabledCount);
    }

    @Test
    public void aTapSelectsARowAndTheLeftSoftkeyFiresIt() throws Exception
    {
        Phone.start();
        Phone.pastFirstRun();
        // rowY counts visible rows from 0 while selectedRow counts from 1: rowY(2) is Options, row
        // 3.
        Phone.tap(120, Phone.rowY(2));
        // A tap on a row fires it at once: Options.
        Phone.openScreen(300);
        Phone.press(Phone.POUND);
        Phone.openScreen(200);
        // A press without a release only selects row 4; the left softkey then fires it.
        Phone.display().pointerPressed(120, Phone.rowY(3));
        Thread.sleep(150);
        assertEquals(4, Phone.menu().selectedRow);
        Phone.tap(10, 310);
        Phone.openScreen(400);
    }

    @Test
    public void aHeldBackKeyOrATapAboveTheListActsOnce() throws Exception
    {
        Phone.start();
        Phone.pastFirstRun();
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.openScreen(300);
        // Held past its press animation, back leaves one page, not on to the Exit question.
        Phone.hold(Phone.SOFT_RIGHT, 300);
        Thread.sleep(300);
        assertEquals(200, Phone.menu().screenId);
        // The page remembers Options; a tap above the list moves up one row and stays there.
        Phone.tap(120, 5);
        Thread.sleep(700);
        assertEquals(2, Phone.menu().selectedRow);
    }

    @Test
    public void exitAsksNoReturnsYesEndsTheMidlet() throws Exception
    {
        GameScreen2 game = Phone.start();
        Phone.pastFirstRun();
        Phone.press(Phone.POUND);
        Phone.openScreen(600);
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.openScreen(200);
        // POUND on the main menu asks the Exit question directly, and UP from row 1 wraps to Exit.
        Phone.press(Phone.UP, Phone.FIRE);
        Phone.openScreen(600);
        // The page remembers No; up goes back to Yes.
        Phone.press(Phone.UP, Phone.FIRE);
        Phone.waitFor(() -> !game.active);
        assertFalse(game.active);
    }
}
