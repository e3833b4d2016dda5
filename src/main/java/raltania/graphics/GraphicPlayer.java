package raltania.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import raltania.game.Card;
import raltania.game.Player;

/**
* Esta classe é responsável pela impressão das cartas
* de um jogador e sua mão.
* @see Player
* @see GraphicCard
*/
public class GraphicPlayer {

	private Player player;
	private Image rendered;
	private int screenWidth, screenHeight;
	private boolean showFace;

	/**
	 * One back image is built per class load and shared by every hidden hand.
	 */
	private static final GraphicCard BACK_CARD = GraphicCard.createGraphicCard(new Card(Card.BACK));

	public static final byte DOWN = 0, LEFT = 1, UP = 2, RIGHT = 3;

	public GraphicPlayer( Player player, int width, int height ) {
		this.player = player;
		screenWidth = width;
		screenHeight = height;
		showFace = false;
	}

	/**
	* Gera a imagem de acordo com as imagens
	* das cartas armazenadas no grafico da carta.
	* Soma todas as imagens em uma unica imagem
	* de acordo com o tamanho do monitor.
	* OBS: Este metodo gerara uma imagem de acordo
	* com a orientacao do jogador na mesa.
	*/
	public void repaint() {
		int cards = player.getNumberOfCards();

		switch ( player.getPos() ) {
			case DOWN:
				// Cards overlap with a 15 px step. Example: width 176 fits 11 cards. The extra 15
				// in (cards + 1)*15 leaves room for the last card, which no other card covers.
				int cardsPerColumn = screenWidth/15;
				rendered = Image.createImage( cards < cardsPerColumn ? (cards + 1)*15
				             : cardsPerColumn * 15, 69 );
				Graphics g = rendered.getGraphics();
				g.fillRect(0, 0, rendered.getWidth(), rendered.getHeight());

				int i = 0, j = cards - 1, displacement = 0;
				int atual = player.getAtualCardP();

				// When the hand does not fit, a window of cardsPerColumn cards follows the
				// selection. Example: 11 slots, 20 cards, selected 9 gives i = 2, j = 12. Any
				// selection from 17 on gives i = 9.
				if ( player.getNumberOfCards() >= cardsPerColumn ) {
					if ( atual >= cardsPerColumn - 4 && atual < cards - 3 ) {
						i = atual - ( cardsPerColumn - 4 );
					} else if ( atual >= cards - 3 ) {
						i = cards - cardsPerColumn;

						// The image here has no extra slot. Starting one step left lets the
						// selected last card show in full, with the first card partly off the
						// image.
						if ( atual == j ) displacement = -1;
					}
					j = i + cardsPerColumn - 1;
				}

				for ( ; i <= j; ++i, ++displacement ) {
					Card c = player.getCard(i);
					Image img = c.getGraphic().getRender();
					// a carta selecionada fica mais alta que as demais
					int columnOffSet = i == atual ? 0 : 23;

					g.drawRegion(img, 0, 0, img.getWidth(),
					    img.getHeight(), Sprite.TRANS_NONE,
					    15 * displacement, columnOffSet,
					    Graphics.TOP | Graphics.LEFT);
				}

				break;

			case LEFT:
			case RIGHT:
				// 136 px of height is left for the top and bottom hands. Example: height 320 gives
				// 12 rows and at most 10 cards.
				int rowsPerScreenHeight = (screenHeight - 136)/15;

				rendered = Image.createImage(46,
				    cards < rowsPerScreenHeight ? (cards + 1)*15
				      : ( rowsPerScreenHeight - 1 ) * 15 );

				g = rendered.getGraphics();
				g.fillRect(0, 0, rendered.getWidth(), rendered.getHeight());
				cards = cards < rowsPerScreenHeight - 2 ? cards :
				    rowsPerScreenHeight - 2;

				for ( i = 0; i < cards; ++i ) {
					Image img = showFace ? player.getCard(i).getGraphic().getRender() : BACK_CARD.getRender();

					// Both side hands use the same image, rotated toward their own side.
					int flip = player.getPos() == LEFT ? Sprite.TRANS_ROT270
					                : Sprite.TRANS_ROT90;

					g.drawRegion(img, 0, 0, img.getWidth(),
					    img.getHeight(), flip, 0, 15 * (i),
					    Graphics.TOP | Graphics.LEFT);
				}

				break;

			case UP:
				int cardsPerLine = 15;
				rendered = Image.createImage( cards < cardsPerLine ? (cards + 1)*15
				             : cardsPerLine * 15, 46 );
				g = rendered.getGraphics();
				g.fillRect(0, 0, rendered.getWidth(), rendered.getHeight());

				// The top hand shows at most 14 cards.
				cards = cards < cardsPerLine ? cards : cardsPerLine - 1;

				for ( i = 0; i < cards; ++i ) {
					Image img = showFace ? player.getCard(i).getGraphic().getRender() : BACK_CARD.getRender();

					g.drawRegion(img, 0, 0, img.getWidth(),
					    img.getHeight(), Sprite.TRANS_NONE,
					    15 * i, 0, Graphics.TOP | Graphics.LEFT);
				}
				break;

		}
	}

	/** Retorna a imagem unica gerada para as cartas do jogador. */
	public Image getRendered() {
		return rendered;
	}

	/** Diz se a face das cartas deve ser mostrada ou não. */
	public void setShowFace( boolean showFace ) {
		this.showFace = showFace;
	}
}
