/*
 * Holds the draw deck and the discard pile as Vectors; the last discarded card is the up card that
 * moves are matched against. getCard draws from the front of the deck and refills it from the
 * discards when it runs empty, and shuffleDeck reorders the deck in place.
 */
package raltania.game;

import java.util.Random;
import java.util.Vector;

public class Table {
    private Vector deck; // baralho da mesa
    private Vector discarded = new Vector(0);

    public Table(Vector deck) {
        this.deck = deck;
    }

    public void add2Discarded(Card c) {
        discarded.addElement(c);
    }

    /**
     * When the deck is empty, every discard except the up card goes back into the deck in pile
     * order; for example discarded [A, B, C] becomes deck [A, B] and discarded [C]. With
     * ignorarEspecial set, jokers at the front are rotated to the back until a non-joker leads.
     */
    public Card getCard(boolean ignorarEspecial) {
        if (deck.size() <= 0) { // agrupa as cartas se no deck não houver carta
            Card upCard = getUpCard();
            discarded.removeElementAt(discarded.size() - 1);

            for (int i = 0; i < discarded.size(); i++)
                deck.addElement(discarded.elementAt(i));

            discarded.removeAllElements();
            discarded.addElement(upCard);
        }

        Card carta;

        // pula as cartas coringa se pedido
        while (true) {
            carta = (Card) deck.firstElement();

            if (ignorarEspecial && (carta.getType() == Card.JOKER || carta.getType() == Card.JOKER4)) {
                deck.removeElementAt(0);
                deck.addElement(carta);
            }
            else
                break;
        }

        deck.removeElementAt(0);
        return carta;

    }

    public Vector getDiscarded() {
        return discarded;
    }

    public Card getUpCard() {
        return (Card) discarded.lastElement();
    }

    public void shuffleDeck() {
        Random random = new Random();
        Card temp;
        Card temp1;
        int index;

        // Swaps each position with a random position anywhere in the deck.
        for (int i = 0; i < deck.size(); i++) {
            index = random.nextInt(deck.size());

            temp = (Card) deck.elementAt(index);
            temp1 = (Card) deck.elementAt(i);

            deck.setElementAt(temp1, index);
            deck.setElementAt(temp, i);

        }
    }

    public Vector getDeck() {
        return deck;
    }
}
