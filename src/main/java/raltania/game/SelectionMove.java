/*
 * Polls the canvas key states every 500 ms while the game is playing and turns them into actions.
 * Right and left move the local player's selection at any time, and fire plays the selected card
 * only on the local player's turn. Only one action is taken per poll, checked in the order right,
 * left, fire, and no keys are read while isShowingXUNO is true.
 */
package raltania.game;

import javax.microedition.lcdui.game.GameCanvas;

public class SelectionMove extends Thread {

    private BaseGame game;

    public SelectionMove(BaseGame b) {
        this.game = b;
    }

    public void run() {
        while (game.isPlaying()) {
            if (!game.getCanvas().isShowingXUNO()) {
                int keys = game.getCanvas().getKeyStates();
                Player atualP = game.getAtualPlayer();
                if ((keys & GameCanvas.RIGHT_PRESSED) != 0) {
                    try {
                        game.getLocalPlayer().moveRight();
                        game.getCanvas().refresh();
                    } catch (InvalidMove mov) {
                    }
                } else if ((keys & GameCanvas.LEFT_PRESSED) != 0) {
                    try {
                        game.getLocalPlayer().moveLeft();
                        game.getCanvas().refresh();
                    } catch (InvalidMove mov) {
                    }
                } else if (((keys & GameCanvas.FIRE_PRESSED) != 0) && atualP.isLocalPlayer()) {
                    try {
                        Card play = atualP.getAtualCard();
                        if (game.jogada(atualP, play)) {
                            // Clearing playing ends this loop after the end screen returns.
                            game.setPlaying(false);
                            game.getEndForm(true);
                        }
                        game.getCanvas().refresh();
                    } catch (InvalidMove mov) {
                    }
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                }
            }
        }
    }
}
