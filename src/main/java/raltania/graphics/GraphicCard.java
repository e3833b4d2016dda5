/*
 * Builds a drawable image for one card. The card's type and color pick a PNG resource, which is
 * copied onto a new image of the same size. Cards that carry a number then get that digit drawn on
 * top. Callers read the finished image through getRender.
 */
package raltania.graphics;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import raltania.game.Card;

/**
* Esta classe modela uma carta utilizando-se de uma imagem.
* @see GraphicTable
* @see GraphicPlayer
* @see Card
*/
public class GraphicCard {


	private Image render;

	/**
	 * RGB values used to paint a card's digit in its own color.
	 */
	public static final int BLUE = 0x35B3B3, GREEN = 0x00FF00, RED = 0xFF0000, YELLOW = 0xECF00C;

	/**
	 * Indexed directly by the card's color value when the digit is drawn, so this order must match
	 * Card's numbering of BLUE, GREEN, RED and YELLOW.
	 */
	private static final int COLORS[] = { BLUE, GREEN, RED, YELLOW };

	/**
	* Gera e retorna o grafico (uma imagem) para uma dada carta.
	*/
	public static GraphicCard createGraphicCard( Card c ) {
		Image img = null;

		try {
			String fileName = "";

			String color = "";
			switch ( c.getColor() ) {
				case Card.BLUE:
					color = "blue"; break;
				case Card.YELLOW:
					color = "yellow"; break;
				case Card.GREEN:
					color = "green"; break;
				case Card.RED:
					color = "red"; break;
				case Card.NONE:
					break;
				default:
					throw new IllegalArgumentException("Invalid color for graphic card.");
			}

			String type = "";
			switch ( c.getType() ) {
				case Card.GET2:
					type = "get2"; break;
				case Card.NORMAL:
					type = "base"; break;
				case Card.REVERSE:
					type = "reverse"; break;
				case Card.SKIP:
					type = "skip"; break;
				case Card.JOKER:
					type = "joker"; break;
				case Card.JOKER4:
					type = "joker4"; break;
				case Card.BACK:
					type = "backcard"; break;
				default:
					throw new IllegalArgumentException("Invalid type for graphic card");
			}

			// For example, a red skip card loads "/res/skipred.png", while a joker with color NONE
			// has an empty color part and loads "/res/joker.png".
			fileName = "/res/" + type + color + ".png";
			img = Image.createImage(fileName);

		} catch ( IOException e ) {
			System.out.println("Exception in GraphicCard");
		}

		GraphicCard gc = new GraphicCard();
		// Images loaded from resources are immutable in MIDP, so the loaded image is copied onto a
		// new mutable image of the same size before any text can be drawn on it.
		gc.render = Image.createImage(img.getWidth(),
		    img.getHeight());

		Graphics g = gc.render.getGraphics();
		g.drawImage(img, 0, 0, Graphics.TOP | Graphics.LEFT);

		// 12 indica carta sem numero
		if ( c.getNumber() != Card.NO_NUMBER ) {
			g.setColor(255, 255, 255);

			String number = Integer.toString(c.getNumber());
			Font f = Font.getFont(Font.FACE_SYSTEM,
			    Font.STYLE_PLAIN, Font.SIZE_SMALL);
			g.setFont(f);
			g.drawString(number, 2, 2, Graphics.TOP | Graphics.LEFT);

			int rgb = COLORS[ c.getColor() ];

			g.setColor(rgb);
			f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
			    Font.SIZE_MEDIUM);
			g.setFont(f);
			g.drawString(number, 11, 11,
			    Graphics.TOP | Graphics.LEFT);
		}

		return gc;
	}

	/**
	* Retorna o grafico.
	*/
	public Image getRender() {
		return render;
	}
}
