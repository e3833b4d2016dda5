/*
 * Represents one card by color, type and number, checking the combination on construction and
 * creating its GraphicCard once the fields are set.
 */
package raltania.game;

import raltania.graphics.GraphicCard;

public class Card {

    /**
     * Every constructed card ends with 0 to 4 here; both constructors overwrite the 5.
     */
    private int color = 5;
    private int type;
    private int number;
    private GraphicCard graphic;
    public final static int NO_NUMBER = 12;
    public final static int BLUE = 0;
    public final static int GREEN = 1;
    public final static int RED = 2;
    public final static int YELLOW = 3;
    public final static int NONE = 4;
    public final static int GET2 = 6;
    public final static int JOKER = 7;
    public final static int JOKER4 = 8;
    public final static int REVERSE = 9;
    public final static int SKIP = 10;
    public final static int NORMAL = 11;
    public final static int BACK = 13;

    public Card(int color, int type, int number) {
        // Accepts colors 0 to 3 with NORMAL, GET2, SKIP or REVERSE; anything else throws.
        // Card(RED, NORMAL, 7) is valid, Card(RED, SKIP, 3) throws because only number cards may
        // carry a number, and Card(NONE, NORMAL, 1) throws.
        if (!(color < 0 || color > 3 || (type != NORMAL && type != GET2 && type != SKIP && type != REVERSE))) {
            this.color = color;
            this.type = type;
            if (type == NORMAL) {
                if (number < 0 || number > 9) {
                    throw new IllegalArgumentException("Invalid card number.");
                }
                this.number = number;
            } else if (type == GET2 || type == SKIP || type == REVERSE) {
                if (number != NO_NUMBER) {
                    throw new IllegalArgumentException("Only normal cards can have number.");
                }
                this.number = number;
            }
            // Called after the fields are set, since it receives this card.
            graphic = GraphicCard.createGraphicCard(this);
        } else {
            throw new IllegalArgumentException("Invalid color or type.");
        }
    }

    /**
     * For JOKER, JOKER4 and BACK, which have no color or number.
     */
    public Card(int type) {
        if (type == JOKER || type == JOKER4 || type == BACK) {
            this.type = type;
        } else {
            throw new IllegalArgumentException("Invalid card type.");
        }
        this.color = NONE;
        this.number = Card.NO_NUMBER;
        graphic = GraphicCard.createGraphicCard(this);
    }

    public int getColor() {
        return this.color;
    }

    public int getType() {
        return this.type;
    }

    public int getNumber() {
        return this.number;
    }

    public void setGraphic(GraphicCard g1) {
        graphic = g1;
    }

    public GraphicCard getGraphic() {
        return this.graphic;
    }

    public String toString() {
        // Casts each code to a char, giving a three-character string of raw codes rather than
        // readable text; equal fields give equal strings.
        return ((char) type) + "" + ((char) color) + "" + ((char) number);
    }
}
