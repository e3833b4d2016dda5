/*
 * Plays single-player games from the menu through real key taps on one shared MIDlet at 176x220.
 * Each test starts a game as the menu would, waits until the turn is the local player's, then puts
 * its own up card, colour and hand in place. Then it checks what keys and the computer's thread
 * do. The After hook leaves any game still running, so the next test starts from the menu; the
 * helpers and cards here are also used by GameRulesTest and LargeLayoutTest.
 */
package raltania.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static raltania.Emulator.action;
import static raltania.Emulator.current;
import static raltania.Emulator.press;
import static raltania.Emulator.waitFor;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import raltania.Emulator;
import raltania.graphics.EndGame;
import raltania.graphics.GraphicUNO;
import raltania.graphics.Menu;

/** The single-player jobs, on the game raltaNia.createSinglePlayerGame starts (176x220). */
public class SinglePlayerTest {

    /**
     * Built once the MIDlet has started; the other game tests import them, so cards are compared
     * by identity.
     */
    static Card RED3, RED5, RED6, BLUE3, BLUE7, GREEN3, YELLOW6, JOKER, JOKER4;

    private BaseGame game;

    @BeforeClass
    public static void startMidlet() {
        Emulator.start();
        RED3 = new Card(Card.RED, Card.NORMAL, 3);
        RED5 = new Card(Card.RED, Card.NORMAL, 5);
        RED6 = new Card(Card.RED, Card.NORMAL, 6);
        BLUE3 = new Card(Card.BLUE, Card.NORMAL, 3);
        BLUE7 = new Card(Card.BLUE, Card.NORMAL, 7);
        GREEN3 = new Card(Card.GREEN, Card.NORMAL, 3);
        YELLOW6 = new Card(Card.YELLOW, Card.NORMAL, 6);
        JOKER = new Card(Card.JOKER);
        JOKER4 = new Card(Card.JOKER4);
    }

    /**
     * Builds a hand in the given order, so index 0 is the first card.
     */
    static Vector hand(Card... cards) {
        Vector v = new Vector();
        for (Card c : cards) {
            v.addElement(c);
        }
        return v;
    }

    /** Starts a game from the menu's screen as the menu does, and waits for the local player's turn. */
    static BaseGame startAtLocalTurn(int players) {
        // A previous game may still be showing its end screen, so the wait is long.
        assertTrue(waitFor(8000, () -> current() instanceof Menu));
        Emulator.midlet.createSinglePlayerGame(players);
        BaseGame game = Emulator.game();
        // A computer's skip passes the local player for a moment: the turn must stay there.
        do {
            assertTrue(waitFor(15000, () -> game.getAtualPlayer().isLocalPlayer()));
            Emulator.sleep(300);
        } while (!game.getAtualPlayer().isLocalPlayer());
        return game;
    }

    /** Starts a game as the menu does and waits for the local player's turn, then sets the table. */
    private BaseGame play(int players, Card up, Card... local) {
        game = startAtLocalTurn(players);
        // The table is set only on the local player's turn, so no computer plays on it.
        game.getTable().add2Discarded(up);
        game.setColor(up.getColor());
        game.getLocalPlayer().setDeck(hand(local));
        // Puts the selection on the first card, so the key taps that follow count from index 0.
        game.getLocalPlayer().setAtual(0);
        return game;
    }

    @After
    public void leave() {
        if (current() instanceof GraphicUNO) {
            // Star leaves the game, so the next test finds the menu.
            press(Canvas.KEY_STAR);
        }
    }

    @Test
    public void playsTheSelectedCardAndRefusesOneThatDoesNotMatch() {
        Player me = play(2, RED3, RED5, BLUE7, RED6).getLocalPlayer();
        // RIGHT selects blue 7, which does not match red 3, so FIRE leaves the hand at 3 and red 3
        // up.
        action(Canvas.RIGHT);
        action(Canvas.FIRE);
        assertEquals(3, me.getNumberOfCards());
        assertSame(RED3, game.getTable().getUpCard());
        // Key 4 moves the selection back to red 5, which does play.
        press(Canvas.KEY_NUM4);
        action(Canvas.FIRE);
        assertTrue(waitFor(2000, () -> game.getTable().getUpCard() == RED5));
        assertEquals(2, me.getNumberOfCards());
        // With the card played, the turn has passed to the computer.
        assertFalse(game.getAtualPlayer().isLocalPlayer());
    }

    @Test
    public void drawsWithNoPlayableCardAndPassesWhenTheDrawnOneCannotPlay() {
        Player me = play(3, RED3, BLUE7).getLocalPlayer();
        // Putting yellow 6 at index 0 of the deck makes it the next card drawn.
        game.getTable().getDeck().insertElementAt(YELLOW6, 0);
        Player next = game.getNextPlayer();
        // Key 5 draws; yellow 6 matches neither red nor 3, so it goes to the end of the hand and
        // the turn passes on.
        press(Canvas.KEY_NUM5);
        assertEquals(2, me.getNumberOfCards());
        assertSame(YELLOW6, me.getCard(1));
        assertSame(next, game.getAtualPlayer());
    }

    @Test
    public void wildAsksForAColourAndSetsIt() {
        Player me = play(2, RED3, JOKER, BLUE7).getLocalPlayer();
        action(Canvas.FIRE);
        // Playing the joker first raises the colour choice.
        assertTrue(waitFor(2000, () -> game.getChoose()));
        // Key 9 picks yellow; the joker is only discarded once a colour is chosen.
        press(Canvas.KEY_NUM9);
        assertTrue(waitFor(2000, () -> game.getTable().getUpCard() == JOKER));
        assertEquals(Card.YELLOW, game.getAtualColor());
        assertEquals(1, me.getNumberOfCards());
    }

    @Test
    public void computerPlaysAMatchingCardNotAnIllegalDrawFour() {
        // The local player plays blue 3 on red 3, and the computer must answer blue or 3.
        play(2, RED3, BLUE3, BLUE7, RED6);
        Player computer = game.getPlayer(1);
        computer.setDeck(hand(JOKER4, GREEN3, YELLOW6));
        computer.setAtual(0);
        action(Canvas.FIRE);
        // Green 3 matches the 3, so the computer plays it instead of the draw four, which would be
        // refused.
        assertTrue(waitFor(5000, () -> game.getTable().getUpCard() == GREEN3));
        assertEquals(Card.GREEN, game.getAtualColor());
        assertEquals(2, computer.getNumberOfCards());
        // With two seats, the turn comes back to the local player.
        assertTrue(waitFor(2000, () -> game.getAtualPlayer().isLocalPlayer()));

        // Nor on a draw four: this seat draws red 6, cannot play and passes.
        game.getTable().add2Discarded(JOKER4);
        game.setColor(Card.GREEN);
        computer.setDeck(hand(JOKER4, GREEN3));
        computer.setAtual(0);
        game.getLocalPlayer().setDeck(hand(BLUE7));
        // Red 6 is the card the local player draws with key 5.
        game.getTable().getDeck().insertElementAt(RED6, 0);
        press(Canvas.KEY_NUM5);
        // Green 3 matches the green colour, so the computer plays it rather than its draw four.
        assertTrue(waitFor(5000, () -> game.getTable().getUpCard() == GREEN3));
    }

    @Test
    public void zeroCallsWithOneCardLeft() {
        play(2, RED3, RED5, RED6);
        // Playing red 5 leaves red 6 alone in the hand, which raises the call flag.
        action(Canvas.FIRE);
        assertTrue(waitFor(2000, () -> game.getCallUno()));
        // Key 0 makes the call: the banner shows and the flag clears.
        press(Canvas.KEY_NUM0);
        assertTrue(waitFor(2000, () -> game.getCanvas().isShowingXUNO()));
        assertFalse(game.getCallUno());
        // The banner goes away by itself within five seconds.
        assertTrue(waitFor(5000, () -> !game.getCanvas().isShowingXUNO()));
    }

    @Test
    public void discardingTheLastCardShowsTheEndScreenThenTheMenu() {
        play(2, RED3, RED5);
        // Red 5 is the only card, so playing it ends the game.
        action(Canvas.FIRE);
        assertTrue(waitFor(2000, () -> current() instanceof EndGame));
        // The end screen gives way to the menu within seven seconds.
        assertTrue(waitFor(7000, () -> current() instanceof Menu));

        play(2, RED3, RED5, BLUE7);
        // The computer's only card, red 6, matches the red 5 played, so the computer wins and the
        // end screen shows.
        game.getPlayer(1).setDeck(hand(RED6));
        game.getPlayer(1).setAtual(0);
        action(Canvas.FIRE);
        assertTrue(waitFor(8000, () -> current() instanceof EndGame));
        assertTrue(waitFor(7000, () -> current() instanceof Menu));
    }

    @Test
    public void starLeavesTheGame() {
        play(3, RED3, RED5);
        press(Canvas.KEY_STAR);
        assertTrue(waitFor(2000, () -> current() instanceof Menu));
        // Leaving also stops the game, not just the screen.
        assertFalse(game.isPlaying());
    }

    @Test
    public void compactLayoutShowsOnlyTheLocalHand() {
        // Four seats, the count that shows side hands on the large screen.
        play(4, RED3, RED5, RED6);
        GraphicUNO canvas = game.getCanvas();
        // No side hands: where the large layout has the left player's backs, there is background.
        assertEquals(0, Emulator.pixel(canvas, 20, canvas.getHeight() / 2));
        // The local hand at the bottom shows its first card's face.
        assertEquals(0xFF0000, Emulator.pixel(canvas, canvas.getWidth() / 2 - 22, canvas.getHeight() - 40));
    }
}
