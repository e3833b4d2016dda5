/*
 * Checks Internet multiplayer with the MIDlet joining as "Bob", while the test takes the server's
 * side. Test c opens a loopback ServerSocket, registers it with the session service under SESSION
 * and accepts the MIDlet's connection. Later tests drive the game through the static host and
 * server that test c sets, so the name-sorted order matters. Each round is dealt by deal(), which
 * sends a GAME frame. The tests then exchange MOVE, NEXT_PLAYER and chat frames and check the
 * MIDlet's screens and game state after each.
 */
package raltania.game.multiplayerg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static raltania.Emulator.current;
import static raltania.Emulator.waitFor;
import static raltania.game.multiplayerg.InternetServerTest.hand;

import java.net.ServerSocket;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import raltania.Emulator;
import raltania.MultiPlayerForm;
import raltania.game.BaseGame;
import raltania.game.Card;
import raltania.graphics.GraphicUNO;
import raltania.graphics.Menu;

/** Internet multiplayer with the MIDlet joining: the test is the server it joins. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InternetClientTest {

    /**
     * Changes from run to run, so a session service still running from an earlier run does not
     * answer "Session exists." for this name.
     */
    private static final String SESSION = "c" + System.nanoTime() % 100000;
    private static ServerSocket host;
    private static Net.Peer server;

    @BeforeClass
    public static void start() throws Exception {
        // Started before the emulator. A service already bound to the port is reused rather than
        // failing the class.
        Net.startSessionService();
        Emulator.start();
    }

    private static boolean alert(String text) {
        return current() instanceof Alert && text.equals(((Alert) current()).getString());
    }

    @Test
    public void a_theFormChecksTheNamesAndSwapsTheLastField() throws Exception {
        MultiPlayerForm form = Net.form(0, 0, "", null);
        // With type 0 (Bluetooth) the fourth item is a ChoiceGroup; below, type 1 makes it a
        // TextField.
        assertTrue(form.get(3) instanceof javax.microedition.lcdui.ChoiceGroup);
        Emulator.command("Ok");
        // An empty name brings the alert, and the MIDlet then returns to this same form.
        assertTrue(waitFor(2000, () -> alert("Invalid player name.")));
        assertTrue(waitFor(5000, () -> current() == form));
        Emulator.command("Back");

        // A valid name with an empty session name fails on the session check instead.
        Net.form(1, 0, "Bob", "");
        assertTrue(current().getClass() == MultiPlayerForm.class && ((Form) current()).get(3) instanceof TextField);
        Emulator.command("Ok");
        Net.alertThenForm("Invalid session name.", 2000);
        Emulator.command("Back");
    }

    @Test
    public void b_theServiceAnswersSessionExistsAndSessionDoesNotExist() throws Exception {
        // Registers SESSION + "x" directly, so creating it through the form below meets a taken
        // name; the service answers 2 and the MIDlet alerts "Session exists.".
        assertEquals(0, Net.ask("manageSession.php?session=" + SESSION + "x&port=1&type=a")[0]);
        Net.form(1, 1, "Bob", SESSION + "x");
        Emulator.command("Ok");
        Net.alertThenForm("Session exists.", 5000);
        Emulator.command("Back");

        // SESSION + "y" is never registered, so joining it gets the service's answer 4 and the
        // "doesn't exist" alert.
        Net.form(1, 0, "Bob", SESSION + "y");
        Emulator.command("Ok");
        Net.alertThenForm("Session doesn't exist.", 5000);
        Emulator.command("Back");
    }

    @Test
    public void c_joinConnectsAndAnnouncesThePlayer() throws Exception {
        host = new ServerSocket(0);
        assertEquals(0, Net.ask("manageSession.php?session=" + SESSION + "&port=" + host.getLocalPort() + "&type=a")[0]);
        Net.form(1, 0, "Bob", SESSION);
        Emulator.command("Ok");
        // Blocks until the MIDlet, having looked up SESSION, connects.
        server = new Net.Peer(host.accept());
        assertEquals("mServer\1Bob has connected.", server.read());
        // Echoes the announcement as a server relay does; the chat line is awaited only after this
        // echo.
        server.send("mServer\1Bob has connected.");
        assertTrue(waitFor(3000, () -> Net.newest().equals("Server says: Bob has connected.")));
    }

    @Test
    public void d_theClientsMessageGoesToTheServer() throws Exception {
        ((TextField) ((Form) current()).get(0)).setString("hi all");
        Emulator.command("Send");
        // The client's chat line reaches the server as "m" + name + \1 + text.
        assertEquals("mBob\1hi all", server.read());
        server.send("mBob\1hi all");
        assertTrue(waitFor(3000, () -> Net.newest().equals("Bob says: hi all")));
    }

    /** The server deals the deck unshuffled: this is seat 1 of 3, and seat 2 plays first. */
    private static MultiPlayer deal(Vector deck) throws Exception {
        // Frame layout: GAME, then each card preceded by CARD_DELIMITER, then this seat, the
        // player count and the first player, one char each.
        StringBuffer frame = new StringBuffer().append(DataListener.GAME);
        for (int i = 0; i < deck.size(); i++) {
            frame.append(DataListener.CARD_DELIMITER).append(deck.elementAt(i).toString());
        }
        server.send(frame.append((char) 1).append((char) 3).append((char) 2).toString());
        // The game canvas appears once the frame is processed.
        assertTrue(waitFor(3000, () -> current() instanceof GraphicUNO));
        // The game object is taken from the canvas's private field by reflection.
        return (MultiPlayer) Net.field(current(), "game");
    }

    @Test
    public void e_theGameFrameDealsTheServersDeckInSeatOne() throws Exception {
        Vector deck = BaseGame.createDeck();
        MultiPlayer game = deal(deck);
        assertEquals(3, game.getAllPlayers().length);
        assertEquals(1, game.getLocalPlayerPos());
        assertEquals(2, game.getAtualPlayerPos());
        // Seats take seven cards each from the top in order: seat 0 gets indices 0 to 6 and seat 1
        // gets 7 to 13, so its first card is element 7.
        assertEquals(deck.elementAt(7).toString(), game.getLocalPlayer().getCard(0).toString());
        // After 3 × 7 = 21 dealt cards, element 21 becomes the up card.
        assertEquals(deck.elementAt(21).toString(), game.getTable().getUpCard().toString());
        // The compact screen shows this seat's own hand at the bottom: blue 8 first.
        GraphicUNO canvas = game.getCanvas();
        assertEquals(0x35B3B3, Emulator.pixel(canvas, canvas.getWidth() / 2 - 52, canvas.getHeight() - 40));

        // Seat 2 plays its sixth card, green 1 on the green 3; the copy here follows.
        Card played = game.getPlayer(2).getCard(5);
        // MOVE fields in order: card index 5, seat 2, colour, then the forgotten-call flag, as the
        // server's frames use them.
        server.send("" + DataListener.MOVE + (char) 5 + (char) 2 + (char) 1 + (char) 0);
        // Compared by identity, so the very card object from seat 2's hand must be the one
        // discarded.
        assertTrue(waitFor(3000, () -> game.getTable().getUpCard() == played));
        // After seat 2 of three, the turn wraps to seat 0.
        assertEquals(0, game.getAtualPlayerPos());

        // This seat draws with 5, still cannot play, and passes: the server reads its seat.
        game.setAtualPlayer(1);
        game.getLocalPlayer().setDeck(hand(new Card(Card.RED, Card.NORMAL, 5)));
        game.getTable().getDeck().insertElementAt(new Card(Card.YELLOW, Card.NORMAL, 6), 0);
        Emulator.press(Canvas.KEY_NUM5);
        // The pass carries this seat's index, 1.
        assertEquals("" + DataListener.NEXT_PLAYER + (char) 1, server.read());
        assertEquals(2, game.getAtualPlayerPos());

        // BACK_CHAT returns the MIDlet to the chat, where the next deal starts from.
        server.send("" + DataListener.BACK_CHAT);
        assertTrue(waitFor(3000, Net::chatShown));
    }

    @Test
    public void ea_aClientThatWinsStillHearsTheChat() throws Exception {
        MultiPlayer game = deal(BaseGame.createDeck());
        game.setAtualPlayer(1);
        // The hand is only a copy of the up card, so pressing 5 plays it and empties the hand,
        // which wins.
        game.getLocalPlayer().setDeck(hand(game.getTable().getUpCard()));
        Emulator.press(Canvas.KEY_NUM5);
        String move = server.read();
        assertEquals(DataListener.MOVE, move.charAt(0));
        // The win message follows the move, from the client itself.
        assertEquals("mServer\1Bob win. \\o/", server.read());

        // As the server does, after its own end screen: the move and the message go back to all.
        assertTrue(waitFor(8000, Net::chatShown));
        server.send(move);
        server.send("mServer\1Bob win. \\o/");
        assertTrue(waitFor(3000, () -> Net.newest().equals("Server says: Bob win. \\o/")));
    }

    @Test
    public void eb_fiveAsThePeersMoveLandsStillPasses() throws Exception {
        MultiPlayer game = deal(BaseGame.createDeck());
        // Key events go straight to the display, so 5 can be pressed every millisecond while the
        // move frame is handled.
        DisplayAccess display = MIDletBridge.getMIDletAccess(Emulator.midlet).getDisplayAccess();
        Card red5 = new Card(Card.RED, Card.NORMAL, 5);
        // Three rounds, each rebuilding the same position so that this seat cannot play.
        for (int i = 0; i < 3; i++) {
            // Seat 0 plays red 5 on red 5; this seat, next, cannot play, draws yellow 6 and passes.
            game.setAtualPlayer(0);
            game.getTable().add2Discarded(red5);
            game.setColor(Card.RED);
            game.getPlayer(0).setDeck(hand(red5, red5, red5));
            game.getLocalPlayer().setDeck(hand(new Card(Card.GREEN, Card.NORMAL, 8)));
            game.getTable().getDeck().insertElementAt(new Card(Card.YELLOW, Card.NORMAL, 6), 0);
            server.send("" + DataListener.MOVE + (char) 0 + (char) 0 + (char) 2 + (char) 0);
            // A quick player's 5, pressed again and again as the move lands.
            for (long end = System.currentTimeMillis() + 500; game.getAtualPlayerPos() != 2 && System.currentTimeMillis() < end;) {
                display.keyPressed(Canvas.KEY_NUM5);
                display.keyReleased(Canvas.KEY_NUM5);
                Emulator.sleep(1);
            }
            // Each round the server must receive this seat's pass, from seat 1.
            assertEquals("" + DataListener.NEXT_PLAYER + (char) 1, server.read());
        }
        server.send("" + DataListener.BACK_CHAT);
        assertTrue(waitFor(3000, Net::chatShown));
    }

    @Test
    public void f_backTellsTheOthersAndLeaves() throws Exception {
        Emulator.command("Back");
        // Back first sends the disconnect line. Then the connection ends, so the next read meets
        // end of stream and returns null.
        assertEquals("mServer\1Bob has desconnected.", server.read());
        assertNull(server.read());
        assertTrue(waitFor(5000, () -> current() instanceof Menu));
    }

    @Test
    public void g_starInAGameTellsTheOthersAndLeavesForTheMenu() throws Exception {
        // After Back, the reader thread shows the menu again 3 s later.
        Emulator.sleep(3500);
        Net.form(1, 0, "Bob", SESSION);
        Emulator.command("Ok");
        // The ServerSocket from test c is still listening, and SESSION is still registered, so
        // joining again connects here.
        server = new Net.Peer(host.accept());
        assertEquals("mServer\1Bob has connected.", server.read());
        deal(BaseGame.createDeck());
        // The star key in a game sends the same disconnect line as Back in the chat.
        Emulator.press(Canvas.KEY_STAR);
        assertEquals("mServer\1Bob has desconnected.", server.read());
        assertNull(server.read());
        assertTrue(waitFor(5000, () -> current() instanceof Menu));

        // The menu's keys work, once the reader thread has shown it again.
        Emulator.sleep(3500);
        // Reaching the form proves the menu answers keys again. Back then leaves it.
        Net.form(1, 0, "Bob", SESSION);
        Emulator.command("Back");
    }
}
