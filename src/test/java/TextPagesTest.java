/*
 * Checks the text pages (help, controls, hints, credits and the More games message) with the keys
 * that scroll them and lead back. Pixel counts from Phone.whitePixels show whether text reaches
 * the band above the softkeys. A proxied emulator makes opening a web address fail, so the
 * fallback message can be seen.
 */
import java.lang.reflect.Proxy;

import javax.microedition.io.ConnectionNotFoundException;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class TextPagesTest
{
    @After
    public void tearDown() throws Exception
    {
        Phone.stop();
    }

    // White pixels in the band just above the softkeys, below the scrolling text's clip.
    private static int whiteAboveSoftkeys(GameScreen2 game) throws Exception
    {
        // Six rows starting ten above listBottom: with listBottom 290, that is rows 280 to 285.
        return Phone.whitePixels(game, Phone.menu().listBottom - 10, 6);
    }

    @Test
    public void helpPagesShowTheirTextScrollAndGoBack() throws Exception
    {
        GameScreen2 game = Phone.start();
        Phone.pastFirstRun();
        // New game, Records, Options, Help.
        Phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
        Phone.openScreen(400);
        Phone.press(Phone.FIRE);
        Phone.openScreen(2100);
        GameScreen menu = Phone.menu();
        assertEquals("Each level shows a board of", menu.lines[0]);
        Phone.waitFor(() -> menu.textScroll > 20);
        // Scrolled text leaves this band empty, so the scroll is clipped above the softkeys.
        assertEquals(0, whiteAboveSoftkeys(game));
        // Up slows the scroll down and turns it back.
        Phone.press(Phone.UP, Phone.UP, Phone.UP);
        int before = menu.textScroll;
        Phone.waitFor(() -> menu.textScroll < before);
        // Dragging moves the text with the finger.
        GameScreen2.instance.pointerPressed(120, 200);
        Thread.sleep(150);
        int held = menu.textScroll;
        GameScreen2.instance.pointerDragged(120, 140);
        Thread.sleep(150);
        // The finger rose 60 pixels, from 200 to 140, so the text must have moved up at least as
        // far.
        assertTrue(menu.textScroll >= held + 60);
        GameScreen2.instance.pointerReleased(120, 140);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.openScreen(400);
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.openScreen(2300);
        assertEquals("Tap a box to pick it up.", menu.lines[0]);
        Phone.press(Phone.POUND);
        Phone.openScreen(400);
        Phone.press(Phone.POUND);
        Phone.openScreen(200);
    }

    @Test
    public void aboutShowsTheCreditsWithTheirImageNameAndVersion() throws Exception
    {
        GameScreen2 game = Phone.start();
        Phone.pastFirstRun();
        Phone.press(Phone.UP, Phone.UP, Phone.FIRE);
        Phone.openScreen(1200);
        GameScreen menu = Phone.menu();
        assertEquals("|<0>", menu.lines[5]);
        assertNotNull(menu.imageSprites[0]);
        // Unlike the help text, the credits page draws into the band above the softkeys.
        assertTrue(whiteAboveSoftkeys(game) > 0);
        Phone.press(Phone.POUND);
        Phone.openScreen(200);
        // Leaving the page drops its lines.
        assertEquals(null, menu.lines);
    }

    @Test
    public void hintsAndMoreGamesFollowTheirProperties() throws Exception
    {
        GameScreen2 game = Phone.start("Hints: true", "More-Games-URL: http://127.0.0.1/games");
        Phone.pastFirstRun();
        // New game, Records, Options, Help, Hints.
        Phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
        Phone.openScreen(2200);
        assertTrue(Phone.menu().lines[0].startsWith("Look at the target"));
        Phone.press(Phone.POUND);
        Phone.openScreen(200);
        MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        // The proxy forwards every emulator call except platformRequest, which fails as if there
        // were no browser.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(), new Class[] {MicroEmulator.class}, (proxy, method, args) ->
        {
            if (method.getName().equals("platformRequest"))
            {
                throw new ConnectionNotFoundException("no browser");
            }

            return method.invoke(emulator, args);
        }));
        // Two Downs from the remembered Hints row reach More games, and the failed request shows
        // the address instead.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.openScreen(1300);
        assertEquals("Visit http://127.0.0.1/games", String.join(" ", Phone.menu().lines));
        Phone.press(Phone.POUND);
        Phone.openScreen(200);
        // The real emulator goes back before the next Fire, which opens the address.
        MIDletBridge.setMicroEmulator(emulator);
        // Where the phone can, it opens the address and the game ends.
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> !game.active);
    }
}
