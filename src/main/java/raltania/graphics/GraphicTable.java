package raltania.graphics;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import raltania.game.Card;
import raltania.game.Table;

/**
* Esta classe é responsável pela impressão da mesa.
* Utilizada para imprimir as cartas que estão
* em cima do monte descarte.
* @see GraphicCard
* @see Table
*/
public class GraphicTable {

	private Table table;

	private Image rendered;

	private int screenWidth, screenHeight;

	private static final Image BACK_IMAGE = GraphicCard.createGraphicCard(new Card(Card.BACK)).getRender();

	private final int imageWidth, imageHeight;
	private final int secondCardX, secondCardY;
	private final int topCardX, topCardY;

	private final int colorIndicatorX, colorIndicatorY;

	public GraphicTable( Table table, int width, int height ) {
		this.table = table;
		screenWidth = width;
		screenHeight = height;

		// Only a screen small in both directions gets the compact layout. One small in a single
		// direction gets the large offsets but no draw-pile image in repaint().
		if ( screenWidth < 220 && screenHeight < 300 ) {
			imageWidth = 3*35;
			imageHeight = 50;
			colorIndicatorX = 35;
			colorIndicatorY = 0;
			secondCardX = 60;
			secondCardY = 10;
			topCardX = 70;
			topCardY = 0;
		} else {
			imageWidth = 80;
			imageHeight = 106;
			colorIndicatorY = 0;
			colorIndicatorX = 60;
			secondCardX = 35;
			secondCardY = 70;
			topCardX = 45;
			topCardY = 60;
		}
	}

	/**
	* Faz o spriting das cartas que estão na mesa.
	* Deve ser chamado antes de getRendered().
	* @see #getRendered()
	*/
	public void repaint() {
		// A new image is made on each call, so the color indicator must be drawn again after every
		// repaint().
		rendered = Image.createImage(imageWidth, imageHeight);
		Graphics g = rendered.getGraphics();

		g.fillRect(0, 0, imageWidth, imageHeight);

		if ( screenWidth >= 220 && screenHeight >= 300 ) {
			g.drawRegion(BACK_IMAGE, 0, 0, BACK_IMAGE.getWidth(),
			    BACK_IMAGE.getHeight(), Sprite.TRANS_ROT270,
			    0, 0, Graphics.TOP | Graphics.LEFT);
		}

		Vector discarded = table.getDiscarded();
		// The newest card is always drawn last, on top. Its slot alternates with the pile's
		// parity: upright at topCard when even, rotated at secondCard when odd.
		if ( discarded.size() > 1 ) {
			int size = discarded.size();

			if ( size % 2 != 0 ) {
				Card card = (Card)discarded.elementAt(size - 2);
				Image topCard = card.getGraphic().getRender();

				g.drawImage(topCard, topCardX, topCardY, Graphics.TOP | Graphics.LEFT);

				card = (Card)discarded.elementAt(size - 1);
				Image secondTopCard = card.getGraphic().getRender();

				int flip = Sprite.TRANS_ROT270;

				g.drawRegion(secondTopCard, 0, 0, secondTopCard.getWidth(),
				    secondTopCard.getHeight(), flip, secondCardX, secondCardY,
				    Graphics.TOP | Graphics.LEFT );
			} else {
				Card card = (Card)discarded.elementAt(size - 2);
				Image secondTopCard = card.getGraphic().getRender();

				int flip = Sprite.TRANS_ROT270;

				g.drawRegion(secondTopCard, 0, 0, secondTopCard.getWidth(),
				    secondTopCard.getHeight(), flip, secondCardX, secondCardY,
				    Graphics.TOP | Graphics.LEFT );

				card = (Card)discarded.elementAt(size - 1);
				Image topCard = card.getGraphic().getRender();

				g.drawImage(topCard, topCardX, topCardY, Graphics.TOP | Graphics.LEFT);
			}

		} else {
			// The pile must hold at least one card; elementAt(0) throws on an empty Vector.
			Card top = (Card)discarded.elementAt(0);
			Image topCard = top.getGraphic().getRender();
			g.drawImage(topCard, topCardX, topCardY, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	* Retorna o grafico gerado para as cartas seguido
	* da chamada do método repaint().
	* @see #repaint()
	*/
	public Image getRendered() {
		return rendered;
	}

	/**
	* Desenha o indicador da cor atual.
	* @param rgb Cor gravada no jogo em inteiro.
	*/
	public void drawAtualColor( int rgb ) {
		// This draws onto the last image from repaint(), so repaint() must come first.
		Graphics g = rendered.getGraphics();
		g.setColor(rgb);
		// The 20x20 color indicator is placed at colorIndicatorX/Y from the chosen layout.
		g.fillRoundRect(colorIndicatorX, colorIndicatorY, 20, 20, 5, 5);
		g.setColor(0x000000);
	}

}
