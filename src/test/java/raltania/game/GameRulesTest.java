package raltania.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static raltania.game.SinglePlayerTest.hand;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import raltania.Emulator;

/** The rules the single-player game rests on, on a game that is built but not started. */
public class GameRulesTest {

    private static Card red3, red5, blue3, blue7, green8, yellow1, redGet2, redSkip, redReverse, blueSkip,
            joker, joker4;

    @BeforeClass
    public static void startMidlet() {
        Emulator.start();
        red3 = new Card(Card.RED, Card.NORMAL, 3);
        red5 = new Card(Card.RED, Card.NORMAL, 5);
        blue3 = new Card(Card.BLUE, Card.NORMAL, 3);
        blue7 = new Card(Card.BLUE, Card.NORMAL, 7);
        green8 = new Card(Card.GREEN, Card.NORMAL, 8);
        yellow1 = new Card(Card.YELLOW, Card.NORMAL, 1);
        redGet2 = new Card(Card.RED, Card.GET2, Card.NO_NUMBER);
        redSkip = new Card(Card.RED, Card.SKIP, Card.NO_NUMBER);
        redReverse = new Card(Card.RED, Card.REVERSE, Card.NO_NUMBER);
        blueSkip = new Card(Card.BLUE, Card.SKIP, Card.NO_NUMBER);
        joker = new Card(Card.JOKER);
        joker4 = new Card(Card.JOKER4);
    }

    /** A 4-player game with up on the table, seat 1 to play the given hand. */
    private static SinglePlayer game(Card up, Card... seat1) {
        SinglePlayer game = new SinglePlayer(4, Emulator.midlet);
        game.getTable().add2Discarded(up);
        game.setColor(up.getColor());
        game.setAtualPlayer(1);
        game.getPlayer(1).setDeck(hand(seat1));
        return game;
    }

    @Test
    public void validMovesMatchColourNumberOrType() {
        SinglePlayer game = game(red3);
        assertTrue(game.isValidMove(red5));
        assertTrue(game.isValidMove(blue3));
        assertFalse(game.isValidMove(blue7));
        assertTrue(game.isValidMove(joker));
        assertTrue(game.isValidMove(redSkip));
        assertFalse(game.isValidMove(blueSkip));
        game.getTable().add2Discarded(redSkip);
        assertTrue(game.isValidMove(blueSkip));
        game.setColor(Card.GREEN);
        assertFalse(game.isValidMove(red5));
    }

    @Test
    public void checkHaveCardFlagsPlayableCardsAndDrawFours() {
        Player p = new Player(0, 0, true);
        p.setDeck(hand(blue7, green8));
        assertEquals(Player.NONE, p.checkHaveCard(Card.RED, red3));
        p.setDeck(hand(blue7, blue3));
        assertEquals(Player.OTHER, p.checkHaveCard(Card.RED, red3));
        p.setDeck(hand(blue7, joker4));
        assertEquals(Player.JOKER, p.checkHaveCard(Card.RED, red3));
        p.setDeck(hand(joker, joker4));
        assertEquals(Player.ANY, p.checkHaveCard(Card.RED, red3));
        p.setDeck(hand(blueSkip));
        assertEquals(Player.OTHER, p.checkHaveCard(Card.RED, redSkip));
    }

    @Test
    public void actionCardsDrawSkipAndReverse() throws InvalidMove {
        SinglePlayer game = game(red3, redGet2, blue7);
        assertFalse(game.jogada(game.getPlayer(1), redGet2));
        assertEquals(9, game.getPlayer(2).getNumberOfCards());
        assertEquals(2, game.getAtualPlayerPos());
        assertSame(redGet2, game.getTable().getUpCard());

        game = game(red3, redSkip, blue7);
        game.jogada(game.getPlayer(1), redSkip);
        assertEquals(3, game.getAtualPlayerPos());
        assertEquals(7, game.getPlayer(2).getNumberOfCards());

        game = game(red3, redReverse, blue7);
        game.jogada(game.getPlayer(1), redReverse);
        assertEquals(BaseGame.ANTICLOCKWISE, game.getDirection());
        assertEquals(0, game.getAtualPlayerPos());
    }

    @Test
    public void wildsTakeTheBestColourAndDrawFourOnlyWithoutAnotherCard() throws InvalidMove {
        SinglePlayer game = game(red3, joker, blue7, green8, blue3);
        game.jogada(game.getPlayer(1), joker);
        assertEquals(Card.BLUE, game.getAtualColor());
        assertEquals(2, game.getAtualPlayerPos());

        game = game(red3, joker4, red5);
        try {
            game.jogada(game.getPlayer(1), joker4);
            fail("draw four played while red 5 could be");
        } catch (InvalidMove expected) {
        }
        assertEquals(2, game.getPlayer(1).getNumberOfCards());
        assertEquals(1, game.getAtualPlayerPos());

        game = game(red3, joker4, green8, green8);
        game.jogada(game.getPlayer(1), joker4);
        assertEquals(11, game.getPlayer(2).getNumberOfCards());
        assertEquals(3, game.getAtualPlayerPos());
        assertEquals(Card.GREEN, game.getAtualColor());
    }

    @Test
    public void lastCardWinsAndAnUnmatchedCardIsRefused() throws InvalidMove {
        SinglePlayer game = game(red3, blue7);
        try {
            game.jogada(game.getPlayer(1), blue7);
            fail("blue 7 played on red 3");
        } catch (InvalidMove expected) {
        }
        assertEquals(1, game.getPlayer(1).getNumberOfCards());
        game.getPlayer(1).setDeck(hand(red5));
        assertTrue(game.jogada(game.getPlayer(1), red5));
    }

    @Test
    public void nextPlayerWrapsInBothDirections() {
        SinglePlayer game = game(red3);
        game.setAtualPlayer(3);
        assertSame(game.getPlayer(0), game.getNextPlayer());
        game.nextPlayer();
        assertEquals(0, game.getAtualPlayerPos());
        game.changeDirection();
        assertSame(game.getPlayer(3), game.getNextPlayer());
        game.nextPlayer();
        assertEquals(3, game.getAtualPlayerPos());
    }

    @Test
    public void tableRefillsFromTheDiscardsAndSkipsWildsForTheFirstCard() {
        Table table = new Table(hand(joker, joker4, red5));
        assertSame(red5, table.getCard(true));
        assertEquals(2, table.getDeck().size());

        table = new Table(new Vector());
        table.add2Discarded(blue3);
        table.add2Discarded(blue7);
        table.add2Discarded(red3);
        assertSame(blue3, table.getCard(false));
        assertEquals(1, table.getDeck().size());
        assertEquals(1, table.getDiscarded().size());
        assertSame(red3, table.getUpCard());
    }

    @Test
    public void bestColourBreaksTiesYellowRedGreenBlue() {
        SinglePlayer game = game(red3);
        Player p = game.getPlayer(1);
        p.setDeck(hand(blue3, red5));
        assertEquals(Card.RED, game.getBestColor(p));
        p.setDeck(hand(blue3, green8, yellow1));
        assertEquals(Card.YELLOW, game.getBestColor(p));
        p.setDeck(hand(blue3, blue7, green8, joker));
        assertEquals(Card.BLUE, game.getBestColor(p));
        p.setDeck(hand(joker));
        assertEquals(Card.YELLOW, game.getBestColor(p));
    }
}
