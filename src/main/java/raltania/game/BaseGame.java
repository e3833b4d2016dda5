/*
 * Holds the shared state of one game: the seated players, the table with its deck and discards,
 * whose turn it is, the play direction and the current color. Concrete games supply jogada, which
 * plays a card, and use the helpers here to deal, check moves, penalize and advance turns. The
 * constructor checks the deck and seating, places each player at a screen seat around the local
 * one, picks a random first player and creates the canvas. The turn index and the game flags are
 * volatile because input threads such as SelectionMove read them while other code changes them.
 */
package raltania.game;

import java.util.Random;
import java.util.Vector;

import raltania.graphics.EndGame;
import raltania.graphics.GraphicCard;
import raltania.graphics.GraphicUNO;
import raltania.raltaNia;

public abstract class BaseGame {

    private raltaNia midlet;
    private GraphicUNO canvas;
    private Player players[];
    private Table table;
    /**
     * Index into players of whose turn it is; getNextPlayer and nextPlayer move it by direction
     * with wraparound.
     */
    private volatile int atualPlayer = 0;
    private int atualColor;
    /**
     * Either CLOCKWISE (1) or ANTICLOCKWISE (-1), added to the turn index to find the next player.
     */
    private int direction = 1;
    public final static int CLOCKWISE = 1;
    public final static int ANTICLOCKWISE = -1;
    /**
     * Indexed by the card color, so the order must match Card.BLUE to Card.YELLOW being 0 to 3.
     */
    private final int[] colorsRGB = {GraphicCard.BLUE, GraphicCard.GREEN, GraphicCard.RED, GraphicCard.YELLOW};
    private volatile boolean choose = false;
    private volatile boolean callUno = false;
    private volatile boolean playing = false;
    private volatile boolean waited = true;
    private final int localPlayer;

    /**
     * Deck must have 108 cards and 1 < numberOfPlayers < 5
     */
    public BaseGame(Vector deck, int numberOfPlayers, int localPlayerPos, raltaNia midlet) {
        if (numberOfPlayers <= 1 || numberOfPlayers > 4) {
            throw new IllegalArgumentException("Number of players must be more than 1 and less than 5");
        }
        if (deck.size() != 108) {
            throw new IllegalArgumentException("Deck length is invalid.");
        }
        if (localPlayerPos < 0 || localPlayerPos > numberOfPlayers - 1) {
            throw new IllegalArgumentException("Invalid player pos at table.");
        }
        this.midlet = midlet;
        this.localPlayer = localPlayerPos;
        table = new Table(deck);
        players = new Player[numberOfPlayers];
        players[localPlayerPos] = new Player(localPlayerPos, 0, true);
        int left = -1;
        int right = -1;
        int top = -1;
        // With two players the opponent sits at the top seat, and left and right stay -1, so no
        // player index matches them.
        if (numberOfPlayers == 2) {
            top = (localPlayerPos == 0) ? 1 : 0;
        } else {
            // Row localPlayerPos lists who sits left, top and right. For local player 1 of 4, the
            // row {2, 3, 0} puts player 2 left, 3 on top and 0 right. With three players one of
            // these indexes is 3, which has no player, so that seat stays empty.
            int order[][] = {{1, 2, 3}, {2, 3, 0}, {3, 0, 1}, {0, 1, 2}};
            left = order[localPlayerPos][0];
            top = order[localPlayerPos][1];
            right = order[localPlayerPos][2];
        }
        for (int i = 0; i < players.length; i++) {
            if (i != localPlayerPos) {
                if (i == top) {
                    // Screen seats: 1 is left, 2 is top, 3 is right; the local player took seat 0
                    // above.
                    players[i] = new Player(i, 2, false);
                } else if (i == left) {
                    players[i] = new Player(i, 1, false);
                } else if (i == right) {
                    players[i] = new Player(i, 3, false);
                }
            }
        }
        // The first turn is random, so any player, local or not, may start.
        atualPlayer = (new Random()).nextInt(numberOfPlayers);
        canvas = new GraphicUNO(this);
    }

    public final Player[] getAllPlayers() {
        return players;
    }

    public final int getAtualColorRGB() {
        // atualColor must be 0 to 3 here; any other value falls outside colorsRGB.
        return colorsRGB[getAtualColor()];
    }

    public final int getAtualColor() {
        return atualColor;
    }

    public final Player getAtualPlayer() {
        return players[atualPlayer];
    }

    public final Player getPlayer(int numberp) {
        return players[numberp];

    }

    public final Table getTable() {
        return table;
    }

    /**
     * Counts the player's cards per color, ignoring cards with no color such as jokers, and
     * returns the color held most. Ties keep the earlier winner in the order yellow, red, green,
     * blue, because each later color must be strictly greater. For 2 yellow, 2 red and 3 blue it
     * returns BLUE; for an empty hand it returns YELLOW.
     */
    public int getBestColor(Player p) {
        int blueC = 0, greenC = 0, redC = 0, yellowC = 0;
        for (int i = 0; i < p.getNumberOfCards(); i++) {
            switch (p.getCard(i).getColor()) {
                case Card.BLUE:
                    blueC++;
                    break;
                case Card.GREEN:
                    greenC++;
                    break;
                case Card.RED:
                    redC++;
                    break;
                case Card.YELLOW:
                    yellowC++;
            }
        }
        int color = Card.YELLOW;
        int lastCompare = yellowC;
        if (lastCompare < redC) {
            lastCompare = redC;
            color = Card.RED;
        }
        if (lastCompare < greenC) {
            lastCompare = greenC;
            color = Card.GREEN;
        }
        if (lastCompare < blueC) {
            lastCompare = blueC;
            color = Card.BLUE;
        }
        return color;
    }

    public final void setColor(int newColor) {
        this.atualColor = newColor;
    }

    /**
     * Builds the full deck in a fixed order. Each color gets 19 number cards, one 0 and two each
     * of 1 to 9, plus two GET2, two SKIP and two REVERSE. Then come four JOKER and four JOKER4
     * cards: 4 × 25 + 8 = 108, the size the constructor requires.
     */
    public static final Vector createDeck() {
        Vector cards = new Vector(108);
        Card[] blue = {
            new Card(Card.BLUE, Card.NORMAL, 1),
            new Card(Card.BLUE, Card.NORMAL, 2),
            new Card(Card.BLUE, Card.NORMAL, 3),
            new Card(Card.BLUE, Card.NORMAL, 4),
            new Card(Card.BLUE, Card.NORMAL, 5),
            new Card(Card.BLUE, Card.NORMAL, 6),
            new Card(Card.BLUE, Card.NORMAL, 7),
            new Card(Card.BLUE, Card.NORMAL, 8),
            new Card(Card.BLUE, Card.NORMAL, 9),
            new Card(Card.BLUE, Card.NORMAL, 0)
        };

        Card[] green = {
            new Card(Card.GREEN, Card.NORMAL, 1),
            new Card(Card.GREEN, Card.NORMAL, 2),
            new Card(Card.GREEN, Card.NORMAL, 3),
            new Card(Card.GREEN, Card.NORMAL, 4),
            new Card(Card.GREEN, Card.NORMAL, 5),
            new Card(Card.GREEN, Card.NORMAL, 6),
            new Card(Card.GREEN, Card.NORMAL, 7),
            new Card(Card.GREEN, Card.NORMAL, 8),
            new Card(Card.GREEN, Card.NORMAL, 9),
            new Card(Card.GREEN, Card.NORMAL, 0)
        };

        Card[] red = {
            new Card(Card.RED, Card.NORMAL, 1),
            new Card(Card.RED, Card.NORMAL, 2),
            new Card(Card.RED, Card.NORMAL, 3),
            new Card(Card.RED, Card.NORMAL, 4),
            new Card(Card.RED, Card.NORMAL, 5),
            new Card(Card.RED, Card.NORMAL, 6),
            new Card(Card.RED, Card.NORMAL, 7),
            new Card(Card.RED, Card.NORMAL, 8),
            new Card(Card.RED, Card.NORMAL, 9),
            new Card(Card.RED, Card.NORMAL, 0)
        };

        Card[] yellow = {
            new Card(Card.YELLOW, Card.NORMAL, 1),
            new Card(Card.YELLOW, Card.NORMAL, 2),
            new Card(Card.YELLOW, Card.NORMAL, 3),
            new Card(Card.YELLOW, Card.NORMAL, 4),
            new Card(Card.YELLOW, Card.NORMAL, 5),
            new Card(Card.YELLOW, Card.NORMAL, 6),
            new Card(Card.YELLOW, Card.NORMAL, 7),
            new Card(Card.YELLOW, Card.NORMAL, 8),
            new Card(Card.YELLOW, Card.NORMAL, 9),
            new Card(Card.YELLOW, Card.NORMAL, 0)
        };

        int posBlue = 0;
        // Walking the ten-card array 19 times wraps once: 1 to 9, 0, then 1 to 9 again.
        for (int i = 0; i < 19; i++) {
            cards.addElement(blue[posBlue]);
            posBlue = (posBlue == 9) ? 0 : posBlue + 1;
        }
        int posGreen = 0;
        for (int i = 0; i < 19; i++) {
            cards.addElement(green[posGreen]);
            posGreen = (posGreen == 9) ? 0 : posGreen + 1;
        }
        int posRed = 0;
        for (int i = 0; i < 19; i++) {
            cards.addElement(red[posRed]);
            posRed = (posRed == 9) ? 0 : posRed + 1;
        }
        int posYellow = 0;
        for (int i = 0; i < 19; i++) {
            cards.addElement(yellow[posYellow]);
            posYellow = (posYellow == 9) ? 0 : posYellow + 1;
        }
        Card get2Blue = new Card(Card.BLUE, Card.GET2, Card.NO_NUMBER);
        // Duplicate cards are the same Card object added twice, as with the number cards and
        // jokers, so reference comparison cannot tell two copies apart.
        cards.addElement(get2Blue);
        cards.addElement(get2Blue);
        Card get2Green = new Card(Card.GREEN, Card.GET2, Card.NO_NUMBER);
        cards.addElement(get2Green);
        cards.addElement(get2Green);
        Card get2Red = new Card(Card.RED, Card.GET2, Card.NO_NUMBER);
        cards.addElement(get2Red);
        cards.addElement(get2Red);
        Card get2Yellow = new Card(Card.YELLOW, Card.GET2, Card.NO_NUMBER);
        cards.addElement(get2Yellow);
        cards.addElement(get2Yellow);

        Card skipBlue = new Card(Card.BLUE, Card.SKIP, Card.NO_NUMBER);
        cards.addElement(skipBlue);
        cards.addElement(skipBlue);
        Card skipGreen = new Card(Card.GREEN, Card.SKIP, Card.NO_NUMBER);
        cards.addElement(skipGreen);
        cards.addElement(skipGreen);
        Card skipRed = new Card(Card.RED, Card.SKIP, Card.NO_NUMBER);
        cards.addElement(skipRed);
        cards.addElement(skipRed);
        Card skipYellow = new Card(Card.YELLOW, Card.SKIP, Card.NO_NUMBER);
        cards.addElement(skipYellow);
        cards.addElement(skipYellow);


        Card reverseBlue = new Card(Card.BLUE, Card.REVERSE, Card.NO_NUMBER);
        cards.addElement(reverseBlue);
        cards.addElement(reverseBlue);
        Card reverseGreen = new Card(Card.GREEN, Card.REVERSE, Card.NO_NUMBER);
        cards.addElement(reverseGreen);
        cards.addElement(reverseGreen);
        Card reverseRed = new Card(Card.RED, Card.REVERSE, Card.NO_NUMBER);
        cards.addElement(reverseRed);
        cards.addElement(reverseRed);
        Card reverseYellow = new Card(Card.YELLOW, Card.REVERSE, Card.NO_NUMBER);
        cards.addElement(reverseYellow);
        cards.addElement(reverseYellow);

        Card jokerCard = new Card(Card.JOKER);
        Card joker4Card = new Card(Card.JOKER4);

        // Each pass adds one reference to each joker object, giving four of each.
        for (int i = 0; i < 4; i++) {
            cards.addElement(jokerCard);
            cards.addElement(joker4Card);
        }

        return cards;
    }

    /**
     * Uses getMasterPos, the player's index in players, not its screen seat.
     */
    public final void nextPlayer() {
        // Written once, already wrapped: other threads read atualPlayer at any time.
        atualPlayer = getNextPlayer().getMasterPos();
    }

    public final void changeDirection() {
        direction = (direction == CLOCKWISE) ? ANTICLOCKWISE : CLOCKWISE;
    }

    public final GraphicUNO getCanvas() {
        return canvas;
    }

    public final void setMainMenu() {
        midlet.setMain();
    }

    public abstract boolean jogada(Player p, Card c) throws InvalidMove;

    public void startGame() {
        playing = true;
    }

    public final int getDirection() {
        return direction;
    }

    public void pauseGame() {
        playing = false;
    }

    public final raltaNia getMidlet() {
        return midlet;
    }

    /**
     * Vibrates for 2000 ms, shows the end screen and blocks the calling thread for 5000 ms before
     * returning to the main menu, so callers such as Jogada and SelectionMove wait that long.
     */
    public void getEndForm(boolean win) {
        midlet.getLCD().vibrate(2000);
        EndGame endF = new EndGame(win);
        endF.startEffect();
        midlet.getLCD().setCurrent(endF);
        try {
            Thread.sleep(5000);
        } catch (InterruptedException ex) {
        }
        midlet.setMain();
    }

    public final boolean getChoose() {
        return choose;
    }

    public final void setChoose(boolean choose) {
        this.choose = choose;
    }

    public final boolean getCallUno() {
        return callUno;
    }

    public final void setCallUno(boolean callUno) {
        this.callUno = callUno;
    }

    public final boolean isPlaying() {
        return playing;
    }

    public final void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * Draws numberC cards from the table into p's hand one at a time; zero or a negative count
     * draws none.
     */
    public final void penalize(Player p, int numberC) {
        for (int i = 1; i <= numberC; i++) {
            p.addCard(table.getCard(false));
        }
    }

    /**
     * Adds direction to the current index and wraps at both ends. With 4 players, index 3
     * clockwise gives 4, which becomes 0; index 0 anticlockwise gives -1, which becomes 3. The
     * turn itself does not change.
     */
    public final Player getNextPlayer() {
        int next = atualPlayer + direction;
        if (next == -1) {
            next = (players.length - 1);
        } else if (next >= players.length) {
            next = 0;
        }
        return players[next];
    }

    /**
     * Return true if the move is valid
     */
    public boolean isValidMove(Card playerCard) {
        Card tableCard = table.getUpCard();
        // A number card needs the current color or the up card's number. Special cards carry
        // NO_NUMBER, so a number card never matches one of them by number.
        if (playerCard.getType() == Card.NORMAL) {
            if (playerCard.getColor() == atualColor || playerCard.getNumber() == tableCard.getNumber()) {
                return true;
            }
            return false;
        }
        if (playerCard.getType() == Card.JOKER) {
            return true;
        }
        // The remaining types, GET2, SKIP, REVERSE and JOKER4, pass on the same type as the up
        // card or on their own color equal to the current color.
        if (tableCard.getType() == playerCard.getType() || playerCard.getColor() == atualColor) {
            return true;
        }
        return false;
    }

    public final boolean getWaited() {
        return waited;
    }

    public final void setWaited(boolean waited) {
        this.waited = waited;
    }

    /**
     * Gives each player seven cards in seat order, finishing one player before the next, not one
     * card per player per round.
     */
    public final void distributeCards() {
        for (int i = 0; i < players.length; i++) {
            for (int c = 1; c <= 7; c++) {
                players[i].addCard(table.getCard(false));
            }
        }
    }

    public final void putFirstCard() {
        // Turns one card face up on the discards and takes its color as the current color.
        Card upCard = table.getCard(true);
        table.add2Discarded(upCard);
        atualColor = upCard.getColor();
    }

    public final int getAtualPlayerPos() {
        return atualPlayer;
    }

    public final void setAtualPlayer(int position) {
        atualPlayer = position;
    }

    public final void setGameStatus(boolean status) {
        playing = status;
    }

    public final Player getLocalPlayer() {
        return players[localPlayer];
    }

    public final int getLocalPlayerPos() {
        return localPlayer;
    }

    /**
     * Drops table, canvas and players, so any later call that reaches them fails with a
     * NullPointerException; the object cannot be reused.
     */
    public void stopPlaying() {
        playing = false;
        table = null;
        canvas = null;
        players = null;
    }
}
