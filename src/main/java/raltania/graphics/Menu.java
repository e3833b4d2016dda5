package raltania.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import raltania.MultiPlayerForm;
import raltania.raltaNia;

/**
* Esta classe é o menu principal: Single Player (e o numero
* de jogadores), Multiplayer, Help e Exit.
* As teclas sao lidas por uma thread, como em SelectionMove.
*/
public class Menu extends GameCanvas implements Runnable {

	/** Menu 0 is the main menu; menu 1 chooses 2, 3 or 4 players. */
	private static final String[][] ENTRIES = {
		{ "Single Player", "Multiplayer", "Help", "Exit" },
		{ "2 Players", "3 Players", "4 Players" } };

	private raltaNia midlet;

	private int menu;

	private int selected = 0;

	public Menu( int menu, raltaNia midlet ) {
		super(false);
		setFullScreenMode(true);
		this.menu = menu;
		this.midlet = midlet;
	}

	/** Inicia a thread que le as teclas; ela termina quando uma opcao e escolhida. */
	public void startListening() {
		new Thread(this).start();
	}

	public void run() {
		int lastKeys = 0;
		draw();
		while ( true ) {
			int keys = getKeyStates();
			// Only a key that was not down at the last poll counts, so one press moves once.
			int pressed = keys & ~lastKeys;
			lastKeys = keys;

			if ( ( pressed & UP_PRESSED ) != 0 && selected > 0 ) {
				selected--;
				draw();
			} else if ( ( pressed & DOWN_PRESSED ) != 0 && selected < ENTRIES[menu].length - 1 ) {
				selected++;
				draw();
			} else if ( ( pressed & FIRE_PRESSED ) != 0 ) {
				if ( menu == 0 && selected == 0 ) {
					menu = 1;
					draw();
				} else {
					choose();
					return;
				}
			}

			try {
				Thread.sleep(50);
			} catch ( InterruptedException e ) {}
		}
	}

	private void choose() {
		if ( menu == 1 ) {
			midlet.createSinglePlayerGame(selected + 2);
		} else if ( selected == 1 ) {
			midlet.getLCD().setCurrent(new MultiPlayerForm(midlet));
		} else if ( selected == 2 ) {
			midlet.setHelp();
		} else {
			midlet.destroyApp(true);
			midlet.notifyDestroyed();
		}
	}

	/** Desenha as opcoes do menu atual, com a selecionada em destaque. */
	private void draw() {
		Graphics g = getGraphics();
		g.setColor(0x000000);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0xFF0000);
		g.drawString("xUNO ME", getWidth()/2, 10, Graphics.TOP | Graphics.HCENTER);

		for ( int i = 0; i < ENTRIES[menu].length; ++i ) {
			g.setColor(i == selected ? 0xECF00C : 0xFFFFFF);
			g.drawString(ENTRIES[menu][i], getWidth()/2, 50 + 25 * i,
			    Graphics.TOP | Graphics.HCENTER);
		}

		flushGraphics();
	}
}
