package raltania.graphics;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Classe responsável pela tela de final de jogo.
 */
public class EndGame extends Canvas implements Runnable {

	private boolean blink;
	private boolean won;
	private volatile Thread effectThread;

	/** Cria EndGame. */
	public EndGame(boolean won) {
		super();
		setFullScreenMode(true);
		blink = true;
		this.won = won;

		effectThread = new Thread(this);
	}

	/** Preenche a tela com a mensagem correspondente ao fim de jogo. */
	public void paint(Graphics g) {
		g.fillRect(0, 0, getWidth(), getHeight());

		// Screens narrower than 220 or shorter than 300 get a red text line instead of the images.
		if ( getWidth() < 220 || getHeight() < 300 ) {

			String s = "xUNO ME - You ";
			// While blink is false, only "xUNO ME - You " is shown, so the result word flashes.
			if ( blink ) s += ( won ? "win"
					                  : "lose" )
					                    + " =P";

			g.setColor(0xFF0000);
			g.drawString(s, getWidth()/2, getHeight()/2,
			    Graphics.BASELINE | Graphics.HCENTER);
		} else {
			try {
				Image img = Image.createImage("/res/title.png");
				g.drawImage(img, getWidth()/2, 60,
				    Graphics.HCENTER | Graphics.TOP);
				img = Image.createImage("/res/you.png");
				g.drawImage(img, getWidth()/2 - 50, 130,
				    Graphics.HCENTER | Graphics.TOP);

				if ( blink ) {
					String fileName = "/res/";
					if ( won ) fileName += "win.png";
					else       fileName += "lose.png";

					// Images are reloaded on every paint, once a second while the effect runs.
					Image imgEnd = Image.createImage(fileName);
					g.drawImage(imgEnd, getWidth()/2, 130,
					    Graphics.TOP | Graphics.LEFT);
				}
			} catch ( IOException e ) {
				System.out.println("Error in render EndGame.");
			}
		}

		// Each paint flips blink. With run() repainting every second, the result appears and
		// disappears in turns.
		blink = !blink;
	}

	/** Faz com que a mensagem principal seja piscante. */
	public void run() {
		// The loop ends once the screen is left and hideNotify drops this thread. An interrupt is
		// only logged and the loop continues.
		while ( effectThread == Thread.currentThread() ) {
			repaint();
			try { Thread.sleep(1000); }
			catch ( InterruptedException e ) {
				System.out.println("Error in effect.");
			}
		}
	}

	protected void hideNotify() {
		effectThread = null;
	}

	/** Shown again after it was left, the screen blinks again. */
	protected void showNotify() {
		if ( effectThread == null ) {
			effectThread = new Thread(this);
			effectThread.start();
		}
	}

	/**
	 * The constructor only creates the thread; nothing blinks until this is called.
	 */
	public void startEffect() {
		effectThread.start();
	}

}
