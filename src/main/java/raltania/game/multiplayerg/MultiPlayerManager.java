/*
 * Owns a multiplayer session's chat form, its DataListener and the current MultiPlayer game. The
 * first constructor makes a client; the server constructor also keeps the ConnectionServer and
 * adds Play, which shuffles a deck, sends it to the clients and starts the local game, while
 * clients build theirs in createGame from received data. showChatForm drops the game and returns
 * to chat; leave and destroy close connections, stop a server's listening and show the main menu.
 */
package raltania.game.multiplayerg;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import raltania.game.Card;
import raltania.game.SelectionMove;
import raltania.raltaNia;

public final class MultiPlayerManager implements CommandListener {

	private Form form;

	private TextField messageField;

	private Vector messages;

	private MultiPlayer game;

	private String name;

	private DataListener dataListener;

	private raltaNia midlet;

	private ConnectionServer connectionServer;

	private boolean server = false;

	private final Command sendCommand = new Command("Send", Command.ITEM, 1);

	private final Command playCommand = new Command("Play", Command.OK, 0);

	private final Command backCommand = new Command("Back", Command.BACK, 2);

	public MultiPlayerManager(raltaNia midlet, String name) {
		this.name = name;
		this.midlet = midlet;
		dataListener = new DataListener(this);
		messages = new Vector();
		messageField = new TextField("Message:", "", 40, TextField.ANY);
		form = new Form("xUNO ME");
		form.append(messageField);
		form.setCommandListener(this);
		form.addCommand(sendCommand);
		form.addCommand(backCommand);
		midlet.getLCD().setCurrent(form);
	}

	public MultiPlayerManager(ConnectionServer server, raltaNia midlet, String name) {

		this(midlet, name);
		connectionServer = server;
		this.server = true;

		form.addCommand(playCommand);
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command.equals(sendCommand)) {
			String message = messageField.getString();
			// Empty text is not sent; only a server adds its own line locally before sending.
			if (message.equals("")) {
				return;
			}
			if (server) {
				addMessage(message, name);
			}
			dataListener.sendData(DataListener.MESSAGE + name + DataListener.MSG_SEPARATOR + message + DataListener.DATA_DELIMITER);
			messageField.setString("");
			return;
		}

		if (command.equals(playCommand)) {
			int numberListener = dataListener.getNumberListener();

			// Play needs at least one connected client; with numberListener clients the game has
			// numberListener + 1 players, and the position argument is 0.
			if (numberListener == 0) {
				return;
			}

			game = new MultiPlayer(MultiPlayer.createDeck(), 0, numberListener + 1, this, midlet);

			game.getTable().shuffleDeck();

			Vector deck = game.getTable().getDeck();

			StringBuffer deckSerialized = new StringBuffer();

			for (int i = 0; i < deck.size(); i++) {
				Card card = (Card) deck.elementAt(i);
				// Each card is prefixed by CARD_DELIMITER, so the string starts with a delimiter;
				// two cards give delimiter, card1, delimiter, card2.
				deckSerialized.append(DataListener.CARD_DELIMITER + card.toString());
			}

			dataListener.sendInitialGame(deckSerialized.toString(), dataListener.getNumberListener() + 1, game
					.getAtualPlayerPos());
			game.distributeCards();
			game.putFirstCard();
			game.getCanvas().refresh();
			// run game
			new SelectionMove(game).start();
			midlet.getLCD().setCurrent(game.getCanvas());
			return;
		}

		// back command
		leave();
	}

	/**
	 * Leaves the session: a client tells the others first, then all connections close and the main
	 * menu shows.
	 */
	public final void leave() {
		if (!server) {
			dataListener.sendData(DataListener.MESSAGE + "Server" + DataListener.MSG_SEPARATOR + getName() + " has desconnected." + DataListener.DATA_DELIMITER);
		}
		dataListener.closeAllConnections();
		destroy();

	}

	public final synchronized void addMessage(String message, String player) {
		String[] newMessage = { player, message };
		// At most 10 messages are kept. When full, the oldest is dropped and the StringItems below
		// the text field are rewritten newest first, item 1 getting message 9. Otherwise a new
		// item is inserted at index 1, just under the field, so the newest always shows on top.
		if (messages.size() == 10) {
			messages.removeElementAt(0);
			messages.addElement(newMessage);
			int messageP = 9;
			for (int i = 1; i < form.size(); i++) {
				String[] oldMessage = (String[]) messages.elementAt(messageP);
				StringItem item = (StringItem) form.get(i);
				item.setLabel(oldMessage[0] + " says:");
				item.setText(oldMessage[1]);
				messageP--;
			}
			return;
		}
		form.insert(1, new StringItem(player + " says:", message));
		messages.addElement(newMessage);
	}

	public final boolean isServer() {
		return server;
	}

	public final DataListener getDataListener() {
		return dataListener;
	}

	public final void showChatForm() {
		// With game cleared, DataReaderThread's isPlaying checks are skipped once the chat is
		// shown.
		game = null;
		midlet.getLCD().setCurrent(form);
	}

	public final void createGame(Vector deck, int playerPosition, int numberOfPlayers, int whoPlays) {
		game = new MultiPlayer(deck, playerPosition, numberOfPlayers, this, midlet);
		game.setAtualPlayer(whoPlays);
		game.distributeCards();
		game.putFirstCard();
		game.getCanvas().refresh();
		new SelectionMove(game).start();
		midlet.getLCD().setCurrent(game.getCanvas());
	}

	public final MultiPlayer getGame() {
		return game;
	}

	public final String getName() {
		return name;
	}

	public final ConnectionServer getServer() {
		return connectionServer;
	}

	/**
	 * midlet.setMain always runs; only a server stops listening, since connectionServer is set
	 * only by the server constructor.
	 */
	public final void destroy() {
		if (server) {
			connectionServer.stopListening();
		}
		midlet.setMain();
	}

}
