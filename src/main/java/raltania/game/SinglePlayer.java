/*
 * Runs a game of one local player against computer players. The constructor shuffles and deals.
 * startGame launches the computer-turn thread and the SelectionMove helper, and run loops while
 * the game is playing, letting each non-local player pick a card and play it through jogada.
 * jogada is the one place a card takes effect: it checks the card, applies its penalty, direction
 * change or skip, discards it and advances the turn, and it returns true when the player has
 * emptied their hand. Flags kept by BaseGame (getChoose, getWaited, callUno) coordinate the thread
 * with the screen, so the loop idles while the local player picks a color or while the Uno window
 * is open.
 */
package raltania.game;

import java.util.Random;

import raltania.raltaNia;

public class SinglePlayer extends BaseGame implements Runnable {

    private SelectionMove selectionMove;
    private Thread gameThread;

    public SinglePlayer(int numberOfPlayers, raltaNia midlet) {
        super(createDeck(), numberOfPlayers, 0, midlet); // Outros jogadores são computadores

        selectionMove = new SelectionMove(this);

        getTable().shuffleDeck(); //embaralha o baralho
        distributeCards();  // distribui as cartas para todos jogadores
        putFirstCard();

        getCanvas().refresh();
        // The thread is only created here; startGame starts it, so no computer moves before the
        // game has been started.
        gameThread = new Thread(this);


    }


    /**
     * Synchronized so a computer move made from run and a local move made from the screen cannot
     * interleave on the table and the turn order.
     */
    public synchronized boolean jogada(Player atualPlayer, Card carta) throws InvalidMove {
        Card cartaTopo = getTable().getUpCard();

        // The wild +4 bypasses isValidMove and is accepted only when checkHaveCard reports
        // Player.JOKER. It then gives 4 cards to the next player and advances once here and once
        // more below, so the penalized player also loses the turn. Any other card failing
        // isValidMove throws InvalidMove before anything changes.
        if (carta.getType() == Card.JOKER4 || !isValidMove(carta)) {
            if (carta.getType() == Card.JOKER4 && atualPlayer.checkHaveCard(getAtualColor(), cartaTopo) == Player.JOKER) {
                penalize(getNextPlayer(), 4);
                getCanvas().refresh();
                nextPlayer();
            }
            else
                throw new InvalidMove();
        }
        else {
            switch (carta.getType()) {
                case Card.GET2:
                    penalize(getNextPlayer(), 2);
                    setColor(carta.getColor());
                    break;

                case Card.REVERSE:
                    changeDirection();
                    setColor(carta.getColor());
                    break;

                // This nextPlayer plus the one after the discard skips exactly one player.
                case Card.SKIP:
                    nextPlayer();
                    setColor(carta.getColor());
                    break;

                case Card.NORMAL:
                    setColor(carta.getColor());
                    break;
            }
        }

        // Puts the discarded card on the pile, making it the new up card, then passes the turn;
        // after REVERSE the turn already follows the flipped direction.
        getTable().add2Discarded(atualPlayer.discard());
        nextPlayer();

        if (carta.getType() == Card.JOKER || carta.getType() == Card.JOKER4) {
            if (atualPlayer.isLocalPlayer()) {
                getCanvas().chooseColor();

                // Busy-waits, still holding this object's lock, until the color dialog clears the
                // choose flag; run idles meanwhile because it also checks getChoose.
                while (getChoose())
                    ;
            }
            else {
                setColor(getBestColor(atualPlayer));
            }
        }

        // When the local player is down to one card, a 3-second Uno window opens. waited=false
        // keeps run from moving computers, and a callUno flag still set afterwards lets a computer
        // penalize player 0 in run.
        if (atualPlayer.isLocalPlayer() && atualPlayer.getNumberOfCards() == 1) {
            getCanvas().refresh();
            setCallUno(true);
            setWaited(false);

            try {
                Thread.sleep(3 * 1000);
            } catch (InterruptedException ex) {
            }

            setWaited(true);
        }

        if (atualPlayer.getNumberOfCards() == 0)
            return true;
        else
            return false;
    }


    //========================================================================================

    public void run() {
        // Polls continuously; each computer turn begins with a 1-second pause so the moves can be
        // followed on screen.
        while (isPlaying()) {
            if (getChoose()) {
                //Aguarda ate o jogador local escolher a cor.
            }
            else if(getWaited()) // /jogador pode colocar carta
            if (!getCanvas().isShowingXUNO()) {
                Player atualPlayer = getAtualPlayer();

                if (!atualPlayer.isLocalPlayer()) { // se for a vez do computador
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        System.out.println("Error in thread computer sleep.");
                    }

                    // A pending Uno call is caught with chance 1 in 3 (nextInt(3) yields 0, 1 or
                    // 2), costing player 0 three cards.
                    if (getCallUno() && new Random().nextInt(3) == 2) {
                        penalize(getPlayer(0), 3);
                        setCallUno(false);
                        getCanvas().refresh();
                    }

                    // With no fitting card the computer draws one, jokers included, and passes
                    // only if the drawn card still does not fit.
                    if (atualPlayer.checkHaveCard(getAtualColor(), getTable().getUpCard()) == Player.NONE) {
                        atualPlayer.addCard(getTable().getCard(false));
                        getCanvas().refresh();

                        if (atualPlayer.checkHaveCard(getAtualColor(), getTable().getUpCard()) == Player.NONE) {
                            nextPlayer();
                            getCanvas().refresh();
                        }

                    }
                    else {
                        try {
                            Card carta;

                            // Moves the cursor right until it rests on a playable card, trying at
                            // most as many positions as the hand holds; a +4 counts only when
                            // checkHaveCard says JOKER, the same rule jogada enforces.
                            for (int i = 0; i < atualPlayer.getNumberOfCards(); i++) {
                                carta = atualPlayer.getAtualCard();

                                if (carta.getType() == Card.JOKER4 ? atualPlayer.checkHaveCard(getAtualColor(), getTable().getUpCard()) != Player.JOKER : !isValidMove(carta))
                                    atualPlayer.moveRight();
                                else
                                    break;

                            } // end for

                            // true means the computer emptied its hand, which ends the game and
                            // shows the end form.
                            if (!jogada(atualPlayer, atualPlayer.getAtualCard())) {
                                if (atualPlayer.getNumberOfCards() == 1)
                                    getCanvas().drawCallUno();

                                getCanvas().refresh();
                            }
                            else {
                                setPlaying(false);
                                getEndForm(false);
                                return;
                            }

                        } catch (InvalidMove ex) {
                            // InvalidMove is thrown before the turn advances, so resetting the
                            // cursor to the first card makes the same player try again on the next
                            // pass.
                            atualPlayer.setAtual(0);

                        }
                    }

                } // end if vez do computador

            } // end if ! showingXUNO
        }
    } // end run()

    public final void startGame() {
        // Guarded by isPlaying so a call while a game runs does not start the threads a second
        // time.
        if (!isPlaying()) {
            super.startGame();

            if (gameThread != null)
                gameThread.start();
            selectionMove.start();

        }

    }

    /**
     * After the base class stops the game, calls setMain on the midlet.
     */
    public final void stopPlaying() {
        super.stopPlaying();
        getMidlet().setMain();
    }

}
