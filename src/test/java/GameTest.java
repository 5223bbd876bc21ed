/*
 * Plays the game through Phone with keys and pointer events, as a player would, and then checks
 * the game's public state: level index and progress, board cells, mode, the pause and help flags,
 * and the screen id the menu shows. Each test begins with Phone.start, which stops any game still
 * running, and tearDown stops the last one. Screens are told apart only by id, so a test waits
 * with openScreen for the id it expects before pressing keys meant for that screen.
 */
import java.io.File;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GameTest
{
    @After
    public void tearDown() throws Exception
    {
        Phone.stop();
    }

    /**
     * Fire on the main menu's first row opens the mode choice, screen 500. With no modeKeys, Fire
     * confirms the sliding mode, gameMode 1; Up switches to gameMode 0.
     */
    private static GameScreen2 playFirstLevel(int... modeKeys) throws Exception
    {
        GameScreen2 game = Phone.start();
        Phone.pastFirstRun();
        Phone.press(Phone.FIRE);
        Phone.openScreen(500);
        Phone.press(modeKeys);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> !game.paused);
        assertTrue(GameScreen2.levelInPlay);
        assertEquals(0, game.levelIndex);
        return game;
    }

    /**
     * The board is one row-major array, so with boardWidth 6 the cell (2, 1) is index 1 * 6 + 2 =
     * 8.
     */
    private static char cell(GameScreen2 game, int x, int y)
    {
        return game.board[y * game.boardWidth + x];
    }

    @Test
    public void solvedLevelsAdvanceAndAreOfferedAgain() throws Exception
    {
        GameScreen2 game = Phone.start();
        Phone.pastFirstRun();
        // highestLevel counts solved levels and currentLevel numbers the next one from one, while
        // levelIndex counts from zero, so that level is index 1.
        Phone.solveFirstLevel();
        assertEquals(1, game.highestLevel);
        assertEquals(2, game.currentLevel);
        assertEquals("|result?", Phone.menu().wrappedLines[1]);
        // On the result screen the right softkey starts the next level at once, with no mode
        // choice.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(() -> !game.paused);
        assertEquals(1, game.levelIndex);
        assertEquals('a', cell(game, 1, 1));
        // Quit level, then Yes.
        Phone.press(Phone.POUND);
        Phone.openScreen(700);
        // Five Downs from Resume reach row 6, the quit row, and on screen 600 Fire takes the first
        // answer.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.openScreen(600);
        Phone.press(Phone.FIRE);
        Phone.openScreen(260);
        assertFalse(GameScreen2.levelInPlay);
        assertEquals(2, Phone.menu().enabledCount);
        assertEquals("2. Two boxes", Phone.menu().itemLabels[2]);
        Phone.press(Phone.POUND);
        Phone.openScreen(200);
        // Continue is the first row now, where the menu still stands.
        assertEquals(1, Phone.menu().selectedRow);
        Phone.press(Phone.FIRE);
        Phone.openScreen(500);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> !game.paused);
        assertEquals(1, game.levelIndex);
    }

    @Test
    public void withoutTheChoiceImagesContinueStillContinues() throws Exception
    {
        Phone.start();
        Phone.pastFirstRun();
        Phone.solveFirstLevel();
        GameScreen2 game = Phone.restart();
        // restart keeps the record store, so the saved progress puts Continue on the highlighted
        // first row.
        Phone.openScreen(200);
        File image = new File("target/classes/ca1.png");
        File moved = new File("target/ca1.png");
        // The assert comes before the try, so the finally block only moves back a file that was
        // really moved.
        assertTrue(image.renameTo(moved));

        try
        {
            // Continue: the choice screen cannot be drawn, so it confirms at once.
            Phone.press(Phone.FIRE);
            Phone.waitFor(() -> !game.paused);
            assertEquals(1, game.levelIndex);
        }
        finally
        {
            moved.renameTo(image);
        }
    }

    @Test
    public void pastTheLastLevelTheMainMenuReturns() throws Exception
    {
        GameScreen2 game = Phone.start("All-Levels: true");
        Phone.pastFirstRun();
        // All-Levels puts Select level on the second row; on its list two Downs pick the third
        // level, index 2.
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.openScreen(260);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.openScreen(500);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> !game.paused);
        assertEquals(2, game.levelIndex);
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        Phone.press(Phone.UP, Phone.UP, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.FIRE, Phone.RIGHT, Phone.FIRE);
        Phone.press(Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.UP);
        Phone.openScreen(220);
        assertEquals(3, game.highestLevel);
        // The message is drawn over the finished board.
        assertTrue(Phone.whitePixels(game, 140, 40) > 0);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.openScreen(200);
        assertFalse(GameScreen2.levelInPlay);
    }

    @Test
    public void theModeDecidesHowFarABoxGoes() throws Exception
    {
        GameScreen2 game = playFirstLevel(Phone.UP);
        assertEquals(0, game.gameMode);
        // Fire picks the box under the cursor at (1, 1); in mode 0 Right moves it one cell, to (2,
        // 1).
        Phone.press(Phone.FIRE, Phone.RIGHT);
        assertEquals('a', cell(game, 2, 1));
        assertEquals(1, game.moves);
        game = playFirstLevel();
        assertEquals(1, game.gameMode);
        Phone.press(Phone.FIRE, Phone.RIGHT);
        assertEquals('a', cell(game, 3, 1));
        // A box meeting a wall does not move, and no move is counted.
        Phone.press(Phone.RIGHT, Phone.UP);
        assertEquals('a', cell(game, 3, 1));
        assertEquals(1, game.moves);
        // Dropped, the arrows move the cursor only.
        Phone.press(Phone.FIRE, Phone.LEFT);
        assertEquals('a', cell(game, 3, 1));
        assertEquals(2, game.cursorX);
    }

    @Test
    public void aTapPicksABoxAndASwipeMovesIt() throws Exception
    {
        GameScreen2 game = playFirstLevel(Phone.UP);
        // The centre of cell (1, 1) is one and a half cells past the board's corner: with cellSize
        // 20, that is boardX + 30.
        int x = game.boardX + game.cellSize + (game.cellSize >> 1);
        int y = game.boardY + game.cellSize + (game.cellSize >> 1);
        Phone.swipe(x, y, x, y + game.cellSize);
        assertEquals('a', cell(game, 1, 2));
        assertEquals('.', cell(game, 1, 1));
        // The Menu label at the bottom right opens the pause menu.
        Phone.tap(230, 310);
        Phone.openScreen(700);
    }

    @Test
    public void thePauseMenuResumesShowsTheTargetAndHelps() throws Exception
    {
        GameScreen2 game = playFirstLevel();
        Phone.press(Phone.FIRE, Phone.RIGHT, Phone.POUND);
        Phone.openScreen(700);
        assertEquals("Moves 1", Phone.menu().itemLabels[2]);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> !game.paused);
        // Resuming drops the box that was picked up before the pause.
        assertFalse(game.boxSelected);
        Phone.press(Phone.POUND, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> !game.paused);
        assertTrue(game.hintShown);
        // The pause menu keeps its row: from Show target up to Help.
        Phone.press(Phone.POUND, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
        Phone.waitFor(() -> !game.paused);
        assertTrue(game.helpShown);
        // The next key only closes the help.
        Phone.press(Phone.DOWN);
        assertFalse(game.helpShown);
        assertEquals(1, game.cursorY);
        // Back on the pause menu resumes too; the clock does not count the pause.
        Phone.press(Phone.POUND);
        Phone.openScreen(700);
        int clock = game.levelTime;
        Thread.sleep(1000);
        // The pause menu is open for the whole second, so levelTime may grow by less than 300
        // only.
        assertTrue(game.levelTime - clock < 300);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(() -> !game.paused);
    }

    @Test
    public void theTutorialShowsTheControlsOverTheFirstLevel() throws Exception
    {
        GameScreen2 game = Phone.start("Tutorial: true");
        Phone.pastFirstRun();
        // Without progress, Tutorial is the second row; it starts level 1 at once, with the help
        // over the board.
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> !game.paused);
        assertEquals(0, game.levelIndex);
        assertTrue(game.helpShown);
        // MicroEmulator's phone has a touch screen: the touch controls.
        assertEquals("Tap a box to pick it up.", Phone.menu().lines[0]);
        Phone.tap(120, 160);
        assertFalse(game.helpShown);
    }
}
