/*
 * Checks Internet multiplayer with the MIDlet hosting as "Ann", while the test connects as Bob in
 * seat 1. Test a creates the session, finds the MIDlet's port through getHost.php and opens the
 * socket kept in peer. Later tests, run in name order, share peer and the game taken from the
 * canvas in test c. These cover chat relaying, the ten-message limit, dealing, moves both ways,
 * the game's end, a dropped peer and Back. hand() builds the card Vectors that this class and
 * InternetClientTest pass to setDeck.
 */
package raltania.game.multiplayerg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static raltania.Emulator.current;
import static raltania.Emulator.waitFor;

import java.net.Socket;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import raltania.Emulator;
import raltania.game.Card;
import raltania.game.Player;
import raltania.game.Table;
import raltania.graphics.EndGame;
import raltania.graphics.GraphicUNO;
import raltania.graphics.Menu;

/** Internet multiplayer with the MIDlet as the server: the test is its peer in seat 1. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InternetServerTest {

    /**
     * Changes from run to run, so a session service that is already running holds no earlier entry
     * for this name.
     */
    private static final String SESSION = "s" + System.nanoTime() % 100000;
    private static Net.Peer peer;
    private static MultiPlayer game;

    @BeforeClass
    public static void start() throws Exception {
        Net.startSessionService();
        Emulator.start();
    }

    @Test
    public void a_createRegistersTheSessionAndShowsTheChat() throws Exception {
        Net.form(1, 1, "Ann", SESSION);
        Emulator.command("Ok");
        assertTrue(waitFor(5000, Net::chatShown));
        byte[] host = Net.ask("getHost.php?session=" + SESSION);
        assertEquals(0, host[0]);
        // The answer is byte 0 followed by "address:port". Only the port is used, with loopback as
        // the host.
        String address = new String(host, 1, host.length - 1, "US-ASCII");
        peer = new Net.Peer(new Socket("127.0.0.1", Integer.parseInt(address.substring(address.indexOf(':') + 1))));
        peer.send("mServer\1Bob has connected.");
        assertEquals("mServer\1Bob has connected.", peer.read());
        assertTrue(waitFor(3000, () -> Net.newest().equals("Server says: Bob has connected.")));
    }

    @Test
    public void b_chatRelaysAndKeepsTheTenNewest() throws Exception {
        // Eleven lines, each relayed back to the sender before the next is sent.
        for (int i = 1; i <= 11; i++) {
            peer.send("mBob\1hello " + i);
            assertEquals("mBob\1hello " + i, peer.read());
        }
        assertTrue(waitFor(3000, () -> Net.newest().equals("Bob says: hello 11")));
        Form chat = (Form) current();
        // The text field at index 0 plus the ten newest lines. The newest sits at index 1, so
        // "hello 1" has been dropped and "hello 2" is at index 10.
        assertEquals(11, chat.size());
        assertEquals("hello 2", ((javax.microedition.lcdui.StringItem) chat.get(10)).getText());

        ((TextField) chat.get(0)).setString("hi");
        Emulator.command("Send");
        // The host's own line goes to the peer and is also shown locally.
        assertEquals("mAnn\1hi", peer.read());
        assertEquals("Ann says: hi", Net.newest());
    }

    @Test
    public void c_playDealsTheSameDeckToThePeerAndTakesItsMoves() throws Exception {
        Emulator.command("Play");
        String frame = peer.read();
        assertEquals(DataListener.GAME, frame.charAt(0));
        assertTrue(waitFor(3000, () -> current() instanceof GraphicUNO));
        game = (MultiPlayer) Net.field(current(), "game");

        // The peer deals as createGame does, from the deck it was sent.
        Vector deck = new Vector();
        // Drops the GAME char and the first CARD_DELIMITER at the front and the three seat chars
        // at the end, then splits the rest into card strings.
        String[] cards = frame.substring(2, frame.length() - 3).split("" + (char) DataListener.CARD_DELIMITER);
        for (String c : cards) {
            deck.addElement(c);
        }
        // The full 108-card deck.
        assertEquals(108, deck.size());
        // Trailer: seat 1 for the peer, two players, then the first player the host chose.
        assertEquals("" + (char) 1 + (char) 2 + (char) game.getAtualPlayerPos(), frame.substring(frame.length() - 3));
        Table table = new Table(deck);
        // Replays the deal from the received strings: seven for seat 0, then seven for seat 1,
        // compared as text.
        for (int seat = 0; seat < 2; seat++) {
            for (int i = 0; i < 7; i++) {
                assertEquals(table.getDeck().firstElement(), game.getPlayer(seat).getCard(i).toString());
                table.getDeck().removeElementAt(0);
            }
        }
        String up = (String) table.getDeck().firstElement();
        // A wild first card is not compared with the up card.
        if (up.charAt(0) != Card.JOKER && up.charAt(0) != Card.JOKER4) {
            assertEquals(up, game.getTable().getUpCard().toString());
        }

        // The peer's move, as processData reads it: the card at index 0, from seat 1, wild colour 2.
        Card red = new Card(Card.RED, Card.NORMAL, 5);
        // Fixed position: red 9 up with red as colour, so red 5 from the peer and red 7 from the
        // host are both playable.
        game.getTable().add2Discarded(new Card(Card.RED, Card.NORMAL, 9));
        game.setColor(Card.RED);
        game.getPlayer(1).setDeck(hand(red, new Card(Card.BLUE, Card.NORMAL, 1)));
        game.getLocalPlayer().setDeck(hand(new Card(Card.RED, Card.NORMAL, 7), new Card(Card.GREEN, Card.NORMAL, 1),
                new Card(Card.GREEN, Card.NORMAL, 2)));
        game.getLocalPlayer().setAtual(0);
        game.setAtualPlayer(1);
        // Card index 0 (red 5), seat 1, colour 2, no forgotten call.
        peer.send("" + DataListener.MOVE + (char) 0 + (char) 1 + (char) 2 + (char) 0);
        // The host relays the peer's move back to it.
        assertEquals(DataListener.MOVE, peer.read().charAt(0));
        assertTrue(waitFor(2000, () -> game.getTable().getUpCard() == red));
        // With two players the turn returns to seat 0.
        assertEquals(0, game.getAtualPlayerPos());

        // The server's own move reaches the peer: card index 0, seat 0, colour red, no forgotten call.
        Emulator.action(Canvas.FIRE);
        assertEquals("" + DataListener.MOVE + (char) 0 + (char) 0 + (char) Card.RED + (char) 0, peer.read());

        // The peer could not play after a draw: it passes.
        peer.send("" + DataListener.NEXT_PLAYER + (char) 1);
        assertEquals(DataListener.NEXT_PLAYER, peer.read().charAt(0));
        assertTrue(waitFor(2000, () -> game.getAtualPlayerPos() == 0));
        // The host's copy of seat 1 gains a drawn card, from one card to two.
        assertEquals(2, game.getPlayer(1).getNumberOfCards());
    }

    @Test
    public void d_thePeersLastCardEndsTheGameOnTheServer() throws Exception {
        Player bob = game.getPlayer(1);
        // Bob's only card, red 7, matches the red 7 now up, so playing it empties his hand.
        bob.setDeck(hand(new Card(Card.RED, Card.NORMAL, 7)));
        game.setAtualPlayer(1);
        peer.send("" + DataListener.MOVE + (char) 0 + (char) 1 + (char) 2 + (char) 0);
        assertTrue(waitFor(3000, () -> current() instanceof EndGame));
        // After the end screen the host is back in the chat within 8 s, and the winning move has
        // been relayed.
        assertTrue(waitFor(8000, Net::chatShown));
        assertEquals(DataListener.MOVE, peer.read().charAt(0));
    }

    @Test
    public void e_aPeerThatDropsSendsTheServerBackToTheChat() throws Exception {
        Emulator.command("Play");
        assertEquals(DataListener.GAME, peer.read().charAt(0));
        assertTrue(waitFor(3000, () -> current() instanceof GraphicUNO));
        // Closing the socket mid-game sends the host back to the chat with a notice.
        peer.close();
        assertTrue(waitFor(3000, Net::chatShown));
        assertEquals("Server says: A player's disconnected from the game.", Net.newest());
    }

    @Test
    public void f_backClosesTheServerAndReturnsToTheMenu() throws Exception {
        Net.Peer other = new Net.Peer(new Socket("127.0.0.1", Integer.parseInt(
                new String(Net.ask("getHost.php?session=" + SESSION), "US-ASCII").split(":")[1])));
        other.send("mServer\1Cy has connected.");
        assertEquals("mServer\1Cy has connected.", other.read());
        // Back closes the host's server, so the connected peer's read reaches end of stream and
        // returns null.
        Emulator.command("Back");
        assertTrue(waitFor(3000, () -> current() instanceof Menu));
        assertNull(other.read());
    }

    /**
     * Used in setDeck calls, which take a Vector of cards.
     */
    static Vector hand(Card... cards) {
        Vector v = new Vector();
        for (Card c : cards) {
            v.addElement(c);
        }
        return v;
    }
}
