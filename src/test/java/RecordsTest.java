/*
 * Checks the records screens against a RecordsServer on a port the system picks. setUp starts the
 * server and builds the Records-URL property from its port, each test passes that property to
 * Phone.start, and tearDown stops the game before the server. Screen 900 is the name keyboard, 401
 * the result tables and 1500 a message page.
 */
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RecordsTest
{
    private RecordsServer server;
    private String url;

    @Before
    public void setUp() throws Exception
    {
        this.server = RecordsServer.start(0);
        this.url = "Records-URL: http://127.0.0.1:" + this.server.port() + "/records";
    }

    @After
    public void tearDown() throws Exception
    {
        Phone.stop();
        this.server.stop();
    }

    // Moves the keyboard's highlight to the index'th key and presses it.
    private static void typeKey(int index) throws Exception
    {
        GameScreen menu = Phone.menu();

        // Keys are numbered row by row from zero in a grid columnsPerRow wide: with 10 columns,
        // key 36 is row 3, column 6. The loops read the highlight again after every press and stop
        // when it reaches the key.
        while (menu.rowSelect != index / menu.columnsPerRow)
        {
            Phone.press(menu.rowSelect < index / menu.columnsPerRow ? Phone.DOWN : Phone.UP);
        }

        while (menu.columnSelect != index % menu.columnsPerRow)
        {
            Phone.press(menu.columnSelect < index % menu.columnsPerRow ? Phone.RIGHT : Phone.LEFT);
        }

        Phone.press(Phone.FIRE);
    }

    // From the main menu: Records, then the name typed on the keyboard.
    private static void openRecordsAs(int... keys) throws Exception
    {
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.openScreen(900);
        Phone.press(keys);
        Phone.press(Phone.POUND);
    }

    @Test
    public void aTypedNameIsSentAndTheTablesShowItsRow() throws Exception
    {
        GameScreen2 game = Phone.start(this.url);
        Phone.pastFirstRun();
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.openScreen(900);
        // An empty name, then one of spaces, is not sent.
        Phone.press(Phone.POUND);
        Phone.openScreen(900);
        typeKey(36);
        Phone.press(Phone.POUND);
        Phone.openScreen(900);
        // One character, the space, is held, yet Pound stayed on the keyboard.
        assertEquals(1, Phone.menu().typedLength);
        // '<', the last key, deletes; the first letter is upper case.
        typeKey(39);
        // Traced: 39 deletes the space, 1 types B, 0 types a, 1 types b, and 39 removes that b.
        typeKey(1);
        typeKey(0);
        typeKey(1);
        typeKey(39);
        assertEquals("Ba", new String(Phone.menu().typedChars, 0, Phone.menu().typedLength));
        Phone.press(Phone.POUND);
        Phone.openScreen(401);
        assertEquals("Ba", new String(GameScreen2.nameChars, 0, game.nameLength));
        // Once accepted, the name is kept by the game and is no longer marked new.
        assertEquals(0, GameScreen2.newName);
        assertEquals(4, Phone.menu().tabCount);
        assertEquals("Ba", Phone.menu().currentNames[Phone.menu().focusIndex]);
        Phone.press(Phone.RIGHT);
        assertEquals(1, Phone.menu().tabSelect);
        Phone.tap(230, 310);
        assertEquals(3, Phone.menu().tabSelect);
        Phone.press(Phone.POUND);
        Phone.openScreen(200);
        // The name is kept: Records goes straight to the tables.
        Phone.press(Phone.FIRE);
        Phone.openScreen(401);
    }

    @Test
    public void aNameBeyondAsciiReachesTheServerAsItIs() throws Exception
    {
        GameScreen2 game = Phone.start(this.url);
        Phone.pastFirstRun();
        "Zo\u00eb \u0141".getChars(0, 5, GameScreen2.nameChars, 0);
        game.nameLength = 5;
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.openScreen(401);
        assertEquals("Zo\u00eb \u0141", Phone.menu().currentNames[Phone.menu().focusIndex]);
    }

    @Test
    public void aTakenNameIsForgottenAndSaidSo() throws Exception
    {
        Phone.start(this.url);
        Phone.pastFirstRun();
        openRecordsAs(Phone.FIRE);
        Phone.openScreen(401);
        // The server keeps its names across the two runs, so the fresh run's same name, sent as
        // new, gets 409.
        GameScreen2 game = Phone.start(this.url);
        Phone.pastFirstRun();
        openRecordsAs(Phone.FIRE);
        Phone.openScreen(1500);
        assertEquals("This name is taken. Choose another one.", String.join(" ", Phone.menu().lines));
        assertEquals(0, game.nameLength);
        assertEquals(1, GameScreen2.newName);
    }

    @Test
    public void noServerMeansNoConnection() throws Exception
    {
        // With the server stopped first, the game's request cannot connect.
        this.server.stop();
        Phone.start(this.url);
        Phone.pastFirstRun();
        openRecordsAs(Phone.FIRE);
        Phone.openScreen(1500);
        assertEquals("No connection to the records server.", String.join(" ", Phone.menu().lines));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.openScreen(200);
    }

    @Test
    public void aPublishedLevelShowsItsResultThenTheNextLevel() throws Exception
    {
        GameScreen2 game = Phone.start(this.url);
        Phone.pastFirstRun();
        Phone.solveFirstLevel();
        // With no name yet, publishing from the result screen opens the keyboard first.
        Phone.press(Phone.SOFT_LEFT);
        Phone.openScreen(900);
        Phone.press(Phone.FIRE, Phone.POUND);
        Phone.openScreen(401);
        // The all-time tab, index 3, holds 1 for this name after one solved level.
        assertTrue(Arrays.toString(Phone.menu().tabValues[3]), Phone.menu().tabValues[3][0] == 1);
        Phone.press(Phone.POUND);
        Phone.waitFor(() -> !game.paused);
        assertEquals(1, game.levelIndex);
    }
}
