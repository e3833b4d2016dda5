/*
 * Runs one networked game on top of BaseGame. jogada applies a played card's effect, advances the
 * turn, discards the card and, for the local player, broadcasts the move through the manager's
 * DataListener. nextPlayerRemote advances remote turns, and game end or stopping returns to the
 * manager's chat form, with a server telling its clients to go back to chat.
 */
package raltania.game.multiplayerg;

import java.util.Vector;

import raltania.game.BaseGame;
import raltania.game.Card;
import raltania.game.InvalidMove;
import raltania.game.Player;
import raltania.graphics.EndGame;
import raltania.raltaNia;

public final class MultiPlayer extends BaseGame {

	private MultiPlayerManager manager;

	public MultiPlayer(Vector deck, int atualPlayerPos, int numberOfPlayers, MultiPlayerManager manager, raltaNia midlet) {
		super(deck, numberOfPlayers, atualPlayerPos, midlet);
		this.manager = manager;
		setGameStatus(true);
	}

	public final synchronized boolean jogada(Player player, Card cardToAdd) throws InvalidMove {

		Card upCard = getTable().getUpCard();

		// A plain JOKER matches no case here, so it only advances the turn and later prompts for a
		// color.
		if (cardToAdd.getType() != Card.JOKER4 && isValidMove(cardToAdd)) {
			switch (cardToAdd.getType()) {
			case Card.GET2:
				penalize(getNextPlayer(), 2);
				setColor(cardToAdd.getColor());
				break;
			case Card.REVERSE:
				changeDirection();
				setColor(cardToAdd.getColor());
				break;
			case Card.SKIP:
				super.nextPlayer();
				setColor(cardToAdd.getColor());
				break;
			case Card.NORMAL:
				setColor(cardToAdd.getColor());
				break;
			}
		} else {
			// Joker4 is accepted only when checkHaveCard reports Player.JOKER for the current
			// color and up card; any other rejected card throws before the turn changes.
			if (cardToAdd.getType() != Card.JOKER4 || player.checkHaveCard(getAtualColor(), upCard) != Player.JOKER) {
				throw new InvalidMove();
			} else {
				penalize(getNextPlayer(), 4);
				getCanvas().refresh();
				// The penalized player is also skipped: this nextPlayer plus the one below move
				// two seats, as with SKIP.
				super.nextPlayer();
			}
		}

		super.nextPlayer();

		if ((cardToAdd.getType() == Card.JOKER || cardToAdd.getType() == Card.JOKER4) && player.isLocalPlayer()) {
			getCanvas().chooseColor();
			// Spins until getChoose turns false, so the chosen color is set before the move is
			// sent.
			while (getChoose())
				;
		}

		int oldNumberOfCards = player.getNumberOfCards();
		int discardedCard = player.getAtualCardP();

		getTable().add2Discarded(player.discard());

		if (player.isLocalPlayer()) {

			// With 2 cards before this discard, 1 remains; callUno is set true, and if it is still
			// true after the 3-second pause the player is penalized 3 cards below.
			if (oldNumberOfCards == 2) {
				getCanvas().refresh();
				setCallUno(true);
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
			}

			manager.getDataListener().sendMove(discardedCard, getAtualColor(), player.getMasterPos(), getCallUno());

			if (getCallUno()) {
				penalize(player, 3);
			}

			setCallUno(false);

		}

		if (player.getNumberOfCards() == 0) {
			return true;
		}

		return false;
	}

	public final void nextPlayerRemote() {
		System.out.println("Next remote");
		manager.getDataListener().nextPlayer(getLocalPlayerPos());
		super.nextPlayer();
	}

	public final void getEndForm(boolean localWin) {
		if (localWin) {
			manager.getDataListener().sendData(DataListener.MESSAGE + "Server" + DataListener.MSG_SEPARATOR + manager.getName() + " win. \\o/" + DataListener.DATA_DELIMITER);
		}
		EndGame end = new EndGame(localWin);
		end.startEffect();
		getMidlet().getLCD().setCurrent(end);
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
		}
		manager.showChatForm();
	}

	public final void stopPlaying() {
		if (manager.isServer()) {
			DataListener dataListener = manager.getDataListener();
			dataListener.sendData(DataListener.MESSAGE + "Server" + DataListener.MSG_SEPARATOR + "Server player's destroyed the game." + DataListener.DATA_DELIMITER);
			dataListener.sendData(DataListener.BACK_CHAT + "" + DataListener.DATA_DELIMITER);
			manager.showChatForm();
		}
		super.stopPlaying();
		// A client leaves the session once its game is stopped, so that its reader thread, ending
		// with the connections, does not bring the chat back over the menu.
		if (!manager.isServer()) {
			manager.leave();
		}
	}
}
