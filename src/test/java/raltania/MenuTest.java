/*
 * Drives the main menu through real key taps on one MIDlet started once for the whole class.
 * Because JUnit does not fix the order of the tests, each test first waits until a Menu is shown,
 * and each one leaves the MIDlet on a screen that returns to the menu.
 */
package raltania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static raltania.Emulator.action;
import static raltania.Emulator.current;
import static raltania.Emulator.press;
import static raltania.Emulator.waitFor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

import raltania.game.Player;
import raltania.graphics.GraphicUNO;
import raltania.graphics.Menu;

/** The main menu's jobs, from the MIDlet's start in MicroEmulator. */
public class MenuTest {

    /**
     * Only one MIDlet can run per JVM, so it is started once here and every test shares it.
     */
    @BeforeClass
    public static void startMidlet() {
        Emulator.start();
    }

    private static void backToMenu() {
        assertTrue(waitFor(3000, () -> current() instanceof Menu));
    }

    @Test
    public void startShowsTheMainMenu() {
        backToMenu();
    }

    @Test
    public void helpShowsTheHelpFormAndBackReturns() throws Exception {
        backToMenu();
        // Two downs from the first entry reach index 2, Help.
        action(Canvas.DOWN);
        action(Canvas.DOWN);
        action(Canvas.FIRE);
        assertTrue(waitFor(3000, () -> current() instanceof Form));
        // The title tells the help form apart from any other Form.
        assertEquals("xUno ME - Help", current().getTitle());
        Emulator.command("Back");
        backToMenu();
    }

    @Test
    public void singlePlayerDealsTwoThreeOrFourHands() {
        for (int players = 2; players <= 4; players++) {
            backToMenu();
            // On the main menu, FIRE on Single Player switches to the player-count menu instead of
            // starting a game; the selection stays at 0.
            action(Canvas.FIRE);
            // players - 2 downs pick the entry for that count, since Menu starts players + 2 on
            // the chosen index: 2 gives none, 4 gives two.
            for (int i = 2; i < players; i++) {
                action(Canvas.DOWN);
            }
            action(Canvas.FIRE);
            assertTrue(waitFor(3000, () -> current() instanceof GraphicUNO));
            Player[] hands = Emulator.game().getAllPlayers();
            assertEquals(players, hands.length);
            for (int i = 0; i < players; i++) {
                assertEquals(7, hands[i].getNumberOfCards());
            }
            // Star leaves the game, so the next pass finds the menu again.
            press(Canvas.KEY_STAR);
        }
        backToMenu();
    }

    @Test
    public void multiplayerShowsTheMultiplayerForm() throws Exception {
        backToMenu();
        action(Canvas.DOWN);
        action(Canvas.FIRE);
        assertTrue(waitFor(3000, () -> current() instanceof MultiPlayerForm));
        // The next test's wait for the menu covers the return.
        Emulator.command("Back");
    }
}
