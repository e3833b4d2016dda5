/*
 * Keeps one player's hand as a Vector of cards, together with the index of the selected card, the
 * player's screen seat and table index, and whether it is the local player. Selection moves and
 * discards keep the index inside the hand while it has cards, and checkHaveCard reports as bit
 * flags which kinds of playable card the hand holds.
 */
package raltania.game;

import java.util.Vector;

/**
 * Holds the cards of a player and the position of the selected card.
 */
public class Player {

    private int pos;
    /**
     * Index of this player in BaseGame's players array, as opposed to pos, the screen seat.
     */
    private int masterPos;
    private int atualCardPos = 0;
    private final boolean localPlayer;
    private Vector cards = new Vector(0);
    public final static byte NONE = 0;
    public final static byte OTHER = 2;
    public final static byte JOKER = 4;
    /**
     * ANY is OTHER | JOKER, 2 | 4 = 6, the value checkHaveCard returns when both kinds are held.
     */
    public final static byte ANY = OTHER | JOKER;

    /**
     * pos => 0 = player; 1 = the player next to left of player at table; 2= the
     * player next to top of player at table; 3 = the player next to right of player at table.
     */
    public Player(int master ,int pos, boolean localPlayer) {
        if (pos < 0 || pos > 3) {
            throw new IllegalArgumentException();
        }
        this.localPlayer = localPlayer;
        this.pos = pos;
        masterPos = master;
    }

    /**
     * Remove the atual card and update atualCard
     * @return Card discarded
     */
    public Card discard() {
        Card cardd = (Card) cards.elementAt(atualCardPos);
        cards.removeElementAt(atualCardPos);
        // The selection steps back one place so it stays in range after removal: index 2 of 3
        // cards leaves index 1, and index 0 stays 0. An empty hand makes elementAt throw.
        atualCardPos = (atualCardPos > 0) ? atualCardPos - 1 : 0;
        return cardd;
    }

    public void addCard(Card card) {
        cards.addElement(card);
    }

    public Card getCard(int pos) {
        return (Card) cards.elementAt(pos);
    }

    public int getNumberOfCards() {
        return cards.size();
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public int getPos() {
        return pos;
    }

    /**
     * A JOKER4 sets the JOKER bit; a JOKER, a card of tableColor, a number card with the up card's
     * number, or a special card of the up card's type sets the OTHER bit. For example, a hand of a
     * JOKER4 and a card of tableColor returns 6.
     */
    public int checkHaveCard(int tableColor, Card tablecard) {
        int allRight = NONE;
        for (int i = 0; i < cards.size(); i++) {
            Card curCard = getCard(i);
            if (curCard.getType() == Card.JOKER4) {
                allRight = allRight | Player.JOKER;
            } else if (curCard.getType() == Card.JOKER || curCard.getColor() == tableColor) {
                allRight = allRight | Player.OTHER;
            } else if (curCard.getType() == Card.NORMAL && curCard.getNumber() == tablecard.getNumber()) {
                allRight = allRight | Player.OTHER;
            } else if (curCard.getType() == tablecard.getType() && curCard.getType() != Card.NORMAL) {
                allRight = allRight | Player.OTHER;
            }
        }
        return allRight;
    }

    public int getAtualCardP() {
        return atualCardPos;
    }

    public Card getAtualCard() {
        return (Card) cards.elementAt(atualCardPos);
    }

    public void moveRight() throws InvalidMove {
        // At the last card, or in an empty hand, this throws instead of moving, so callers skip
        // the redraw.
        if (atualCardPos < cards.size() - 1) {
            atualCardPos++;
            return;
        }
        throw new InvalidMove("Impossible moving to right.");
    }

    public void moveLeft() throws InvalidMove {
        if (atualCardPos > 0) {
            atualCardPos--;
            return;
        }
        throw new InvalidMove("Impossible moving to left.");
    }

    public void setAtual(int newAtual) {
        atualCardPos = newAtual;
    }

    /**
     * Replaces the hand as given, leaving atualCardPos unchanged.
     */
    public void setDeck(Vector newDeck) {
        this.cards = newDeck;
    }

    public boolean isLocalPlayer() {
        return localPlayer;
    }

    public int getMasterPos() {
        return masterPos;
    }
}
