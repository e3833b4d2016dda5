/*
 * Checks the single-player rules on SinglePlayer objects built directly, with no game loop or key
 * thread. The game helper gives each test a fresh four-seat game with a chosen up card, colour and
 * hand for seat 1, whose turn it is. The cards come from SinglePlayerTest, and the MIDlet it
 * starts is the one the games are built with.
 */
package raltania.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static raltania.game.SinglePlayerTest.BLUE3;
import static raltania.game.SinglePlayerTest.BLUE7;
import static raltania.game.SinglePlayerTest.JOKER;
import static raltania.game.SinglePlayerTest.JOKER4;
import static raltania.game.SinglePlayerTest.RED3;
import static raltania.game.SinglePlayerTest.RED5;
import static raltania.game.SinglePlayerTest.hand;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import raltania.Emulator;

/** The rules the single-player game rests on, on a game that is built but not started. */
public class GameRulesTest {

    private static Card green8, yellow1, redGet2, redSkip, redReverse, blueSkip;

    @BeforeClass
    public static void startMidlet() {
        // Starts the shared MIDlet and builds the shared cards that SinglePlayerTest's fields
        // hold.
        SinglePlayerTest.startMidlet();
        green8 = new Card(Card.GREEN, Card.NORMAL, 8);
        yellow1 = new Card(Card.YELLOW, Card.NORMAL, 1);
        redGet2 = new Card(Card.RED, Card.GET2, Card.NO_NUMBER);
        redSkip = new Card(Card.RED, Card.SKIP, Card.NO_NUMBER);
        redReverse = new Card(Card.RED, Card.REVERSE, Card.NO_NUMBER);
        blueSkip = new Card(Card.BLUE, Card.SKIP, Card.NO_NUMBER);
    }

    /** A 4-player game with up on the table, seat 1 to play the given hand. */
    private static SinglePlayer game(Card up, Card... seat1) {
        SinglePlayer game = new SinglePlayer(4, Emulator.midlet);
        game.getTable().add2Discarded(up);
        // The playable colour is set apart from the up card, since a wild's chosen colour can
        // differ from the card.
        game.setColor(up.getColor());
        game.setAtualPlayer(1);
        game.getPlayer(1).setDeck(hand(seat1));
        return game;
    }

    @Test
    public void validMovesMatchColourNumberOrType() {
        // Against red 3: red 5 matches by colour, blue 3 by number, a joker always, a red skip by
        // colour; blue 7 and a blue skip match nothing.
        SinglePlayer game = game(RED3);
        assertTrue(game.isValidMove(RED5));
        assertTrue(game.isValidMove(BLUE3));
        assertFalse(game.isValidMove(BLUE7));
        assertTrue(game.isValidMove(JOKER));
        assertTrue(game.isValidMove(redSkip));
        assertFalse(game.isValidMove(blueSkip));
        game.getTable().add2Discarded(redSkip);
        // With a red skip up, a blue skip matches by type.
        assertTrue(game.isValidMove(blueSkip));
        game.setColor(Card.GREEN);
        // Once the colour is green, red 5 no longer matches, though a red card is up.
        assertFalse(game.isValidMove(RED5));
    }

    @Test
    public void checkHaveCardFlagsPlayableCardsAndDrawFours() {
        Player p = new Player(0, 0, true);
        p.setDeck(hand(BLUE7, green8));
        // Neither blue 7 nor green 8 matches red 3, so NONE.
        assertEquals(Player.NONE, p.checkHaveCard(Card.RED, RED3));
        p.setDeck(hand(BLUE7, BLUE3));
        // Blue 3 matches by number, so OTHER.
        assertEquals(Player.OTHER, p.checkHaveCard(Card.RED, RED3));
        p.setDeck(hand(BLUE7, JOKER4));
        // A draw four as the only usable card gives JOKER; a plain joker with a draw four gives
        // ANY.
        assertEquals(Player.JOKER, p.checkHaveCard(Card.RED, RED3));
        p.setDeck(hand(JOKER, JOKER4));
        assertEquals(Player.ANY, p.checkHaveCard(Card.RED, RED3));
        p.setDeck(hand(blueSkip));
        // A skip matches a skip of another colour, so OTHER.
        assertEquals(Player.OTHER, p.checkHaveCard(Card.RED, redSkip));
    }

    @Test
    public void actionCardsDrawSkipAndReverse() throws InvalidMove {
        SinglePlayer game = game(RED3, redGet2, BLUE7);
        // jogada returns false while the hand still holds a card; here blue 7 is left.
        assertFalse(game.jogada(game.getPlayer(1), redGet2));
        // 9 is seat 2's seven cards plus the two it must draw.
        assertEquals(9, game.getPlayer(2).getNumberOfCards());
        // After a draw two the turn moves to seat 2, which is not skipped.
        assertEquals(2, game.getAtualPlayerPos());
        assertSame(redGet2, game.getTable().getUpCard());

        game = game(RED3, redSkip, BLUE7);
        game.jogada(game.getPlayer(1), redSkip);
        // The skip passes over seat 2, whose hand is unchanged at 7, and gives the turn to seat 3.
        assertEquals(3, game.getAtualPlayerPos());
        assertEquals(7, game.getPlayer(2).getNumberOfCards());

        game = game(RED3, redReverse, BLUE7);
        game.jogada(game.getPlayer(1), redReverse);
        assertEquals(BaseGame.ANTICLOCKWISE, game.getDirection());
        // Reversing at seat 1 makes the game anticlockwise, so seat 0 plays next.
        assertEquals(0, game.getAtualPlayerPos());
    }

    @Test
    public void wildsTakeTheBestColourAndDrawFourOnlyWithoutAnotherCard() throws InvalidMove {
        SinglePlayer game = game(RED3, JOKER, BLUE7, green8, BLUE3);
        game.jogada(game.getPlayer(1), JOKER);
        // After the joker, seat 1 holds two blue cards and one green, so blue is chosen.
        assertEquals(Card.BLUE, game.getAtualColor());
        assertEquals(2, game.getAtualPlayerPos());

        game = game(RED3, JOKER4, RED5);
        try {
            // Red 5 matches red 3, so the draw four is refused.
            game.jogada(game.getPlayer(1), JOKER4);
            fail("draw four played while red 5 could be");
        } catch (InvalidMove expected) {
        }
        // A refused move takes no card out of the hand and keeps the turn at seat 1.
        assertEquals(2, game.getPlayer(1).getNumberOfCards());
        assertEquals(1, game.getAtualPlayerPos());

        game = game(RED3, JOKER4, green8, green8);
        // Only green cards remain in the hand, so the draw four is allowed.
        game.jogada(game.getPlayer(1), JOKER4);
        // Seat 2 draws four, 7 + 4 = 11, and loses its turn, so seat 3 plays; green is the colour
        // of the cards left.
        assertEquals(11, game.getPlayer(2).getNumberOfCards());
        assertEquals(3, game.getAtualPlayerPos());
        assertEquals(Card.GREEN, game.getAtualColor());
    }

    @Test
    public void lastCardWinsAndAnUnmatchedCardIsRefused() throws InvalidMove {
        SinglePlayer game = game(RED3, BLUE7);
        try {
            game.jogada(game.getPlayer(1), BLUE7);
            fail("blue 7 played on red 3");
        } catch (InvalidMove expected) {
        }
        // The refused blue 7 is still the only card in the hand.
        assertEquals(1, game.getPlayer(1).getNumberOfCards());
        game.getPlayer(1).setDeck(hand(RED5));
        // Playing the last card makes jogada return true.
        assertTrue(game.jogada(game.getPlayer(1), RED5));
    }

    @Test
    public void nextPlayerWrapsInBothDirections() {
        SinglePlayer game = game(RED3);
        game.setAtualPlayer(3);
        // Clockwise from seat 3 of four, the next seat wraps to 0.
        assertSame(game.getPlayer(0), game.getNextPlayer());
        game.nextPlayer();
        assertEquals(0, game.getAtualPlayerPos());
        game.changeDirection();
        // After reversing at seat 0, the next seat wraps back to 3.
        assertSame(game.getPlayer(3), game.getNextPlayer());
        game.nextPlayer();
        assertEquals(3, game.getAtualPlayerPos());
    }

    @Test
    public void anotherThreadNeverReadsASeatOutOfRange() throws InterruptedException {
        SinglePlayer game = game(RED3);
        // This thread moves the turn on 400,000 times and reverses every 1,000, so both wraps
        // happen often while the main thread reads.
        Thread turns = new Thread(() -> {
            for (int i = 1; i < 400000; i++) {
                game.nextPlayer();
                if (i % 1000 == 0) {
                    game.changeDirection();
                }
            }
        });
        turns.start();
        // As the computer's thread spins during the player's turn.
        while (turns.isAlive()) {
            // If reading the current player throws at any point, the test fails.
            game.getAtualPlayer();
        }
    }

    @Test
    public void tableRefillsFromTheDiscardsAndSkipsWildsForTheFirstCard() {
        Table table = new Table(hand(JOKER, JOKER4, RED5));
        // For the first card the wilds are passed over: red 5 is returned and both wilds stay,
        // leaving 2 cards in the deck.
        assertSame(RED5, table.getCard(true));
        assertEquals(2, table.getDeck().size());

        // The deck starts empty, so the next draw has to refill it from the discards.
        table = new Table(new Vector());
        table.add2Discarded(BLUE3);
        table.add2Discarded(BLUE7);
        table.add2Discarded(RED3);
        // The refill takes every discard except the up card, red 3: blue 3 is drawn, blue 7 stays
        // in the deck, and red 3 stays as the only discard.
        assertSame(BLUE3, table.getCard(false));
        assertEquals(1, table.getDeck().size());
        assertEquals(1, table.getDiscarded().size());
        assertSame(RED3, table.getUpCard());
    }

    @Test
    public void bestColourBreaksTiesYellowRedGreenBlue() {
        SinglePlayer game = game(RED3);
        Player p = game.getPlayer(1);
        p.setDeck(hand(BLUE3, RED5));
        // One blue and one red tie, and red comes before blue.
        assertEquals(Card.RED, game.getBestColor(p));
        p.setDeck(hand(BLUE3, green8, yellow1));
        // One each of blue, green and yellow: yellow comes first.
        assertEquals(Card.YELLOW, game.getBestColor(p));
        p.setDeck(hand(BLUE3, BLUE7, green8, JOKER));
        // Two blues beat one green.
        assertEquals(Card.BLUE, game.getBestColor(p));
        p.setDeck(hand(JOKER));
        // A joker alone leaves every colour at zero, so yellow wins the tie.
        assertEquals(Card.YELLOW, game.getBestColor(p));
    }
}
