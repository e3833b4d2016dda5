/*
 * Plays the local player's selected card on a background thread that the constructor starts, shows
 * the win screen if jogada reports the game won, then redraws; a rejected move is ignored.
 */
package raltania.game;

public class Jogada extends Thread {

    private BaseGame game;

    public Jogada(BaseGame b) {
        game = b;
        Thread t = new Thread(this);
        t.start();
    }

    public void run() {
        try {
            Player atualP = game.getLocalPlayer();
            Card play = atualP.getAtualCard();
            if (game.jogada(atualP, play)) {
                game.setPlaying(false);
                game.getEndForm(true);
            }
            game.getCanvas().refresh();
        } catch (InvalidMove mov) {
        }
    }
}
