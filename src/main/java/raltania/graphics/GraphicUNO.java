/*
 * Draws the running game and turns key and touch input into game actions. The constructor fixes
 * the screen layout and builds one hand graphic per player plus a table graphic. refresh rebuilds
 * the whole off-screen buffer from the game state and flushes it, and input handlers call it after
 * each change. Color choice is a mode set by chooseColor and ended by a color key or a touch on
 * the wheel. A digit sequence, timed by helper threads, briefly turns opponents' cards face up,
 * and those threads share inputLocked, inputTimer and playerGraphics with the event handlers.
 */
package raltania.graphics;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

import raltania.game.BaseGame;
import raltania.game.Card;
import raltania.game.InvalidMove;
import raltania.game.Jogada;
import raltania.game.Player;
import raltania.game.multiplayerg.MultiPlayer;

/**
* Esta classe é a responsável por gerar a tela de jogo.
* Ela reune a impressao de todos os componentes pertencentes
* ao jogo, podendo ser um single ou um multiplayer.
* @see GraphicTable
* @see GraphicPlayer
* @see GraphicCard
* @see BaseGame
*/
public class GraphicUNO extends GameCanvas {

	private BaseGame game;

	/**
	 * Indexed by each player's master position; see the lookup in refresh.
	 */
	private GraphicPlayer[] playerGraphics;

	private GraphicTable tableGraphic;

	/**
	 * inputLocked and inputTimer are also written by the timer threads below.
	 */
	private volatile boolean showingXuno, inputLocked = false;

	private volatile Thread inputTimer;


	/**
	 * Digit characters typed so far. It is emptied once six characters are collected or when the
	 * InputTimer runs out.
	 */
	private String inputBuffer = "";

	private final int tableX, tableY;
	private final int directionX, directionY;
	private final int arrowX, arrowY;

	public GraphicUNO( BaseGame game ) {
		super(false);
		this.game = game;
		setFullScreenMode(true);

		Player[] players = this.game.getAllPlayers();
		playerGraphics = new GraphicPlayer[ players.length ];
		
		int width = getWidth();
		int height = getHeight();
		
		// Screens narrower than 220 and shorter than 300 get a compact layout. For example, width
		// 176 gives tableX 88, directionX 38 and arrowX 78.
		if ( width < 220 && height < 300 ) {
			tableX = getWidth()/2;
			tableY = 0;

			directionX = tableX - 50;
			directionY = tableY;
			
			arrowX = directionX + 40;
			arrowY = 25;
		} else {
			tableX = getWidth()/2;
			tableY = 75;
			
			directionX = tableX - 40;
			directionY = tableY + 60;
			
			arrowX = getWidth()/2;
			arrowY = 190;
		}
		
		for ( int i = 0; i < players.length; ++i ) {
			playerGraphics[i] = new GraphicPlayer(players[i],
			    width, height);
			// Only the local player's hand is drawn face up; all other hands show card backs
			// unless the digit sequence reveals them.
			if ( players[i].isLocalPlayer() )
			  playerGraphics[i].setShowFace(true);
		}

		tableGraphic = new GraphicTable(this.game.getTable(), width,
		    height);
	}
	
	/**
	 * Redraws everything in order: table, direction, turn arrow, then hands, and finally pushes
	 * the buffer to the screen. On a small screen only the local hand is drawn, and while another
	 * player has the turn, that player's card count is printed near the direction image.
	 */
	public void refresh() {
			Graphics g = getGraphics();
			g.fillRect(0, 0, getWidth(), getHeight());
			
			drawTable( g );
			drawDirection( g );
			drawArrowAtualPlayer( g );
			
			Player[] playersDrawing;
			
			if ( getWidth() < 220 && getHeight() < 300 ) {
	      playersDrawing = new Player[1];
	      playersDrawing[0] = game.getLocalPlayer();
	    
	      if ( ! game.getAtualPlayer().isLocalPlayer() ) {
	        g.setColor(0xff0000);
	        Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
	                   Font.SIZE_LARGE);
	        g.setFont(f);
	        g.drawString(String.valueOf(game.getAtualPlayer().getNumberOfCards()),
	          directionX + 10, directionY + 35, 0 );
	      }
			} else {
			  playersDrawing = game.getAllPlayers();
			}
			
			for ( int i = 0; i < playersDrawing.length; ++i ) {
				// The hand graphics were created in getAllPlayers order, so this lookup relies on
				// getMasterPos matching that index.
				GraphicPlayer gp = playerGraphics[playersDrawing[i].getMasterPos()];
				gp.repaint();
				
				// Top and bottom hands are centered horizontally from their top edge; side hands
				// are centered vertically from their left edge.
				int anchor = Graphics.VCENTER | Graphics.LEFT;
				
        if ( playersDrawing[i].getPos() == GraphicPlayer.DOWN
                  || playersDrawing[i].getPos() == GraphicPlayer.UP )
                anchor = Graphics.TOP | Graphics.HCENTER;

				int[] pos = new int[2];
				
				switch ( playersDrawing[i].getPos() ) {
					case GraphicPlayer.DOWN:
						pos[0] = getWidth()/2;
						// The bottom hand's image starts 68 pixels above the screen's bottom edge,
						// the same band that pointerPressed treats as the touch area for cards.
						pos[1] = getHeight() - 68;
						break;
					case GraphicPlayer.LEFT:
						pos[0] = 5;
						pos[1] = getHeight()/2;
						break;
					case GraphicPlayer.UP:
						pos[0] = getWidth()/2;
						pos[1] = 5;
						break;
					case GraphicPlayer.RIGHT:
						pos[0] = getWidth() - 48;
						pos[1] = getHeight()/2;
						break;
				}

				g.drawImage(gp.getRendered(), pos[0], pos[1], anchor);
			}

			paint(g);
			flushGraphics();
	
	}

	/** Desenha a mesa com a carta no topo e a cor atual. */
	public void drawTable( Graphics g ) {
		// repaint creates a fresh table image, so the color indicator must be drawn after it; in
		// the other order the indicator would be drawn onto the old image and lost.
		tableGraphic.repaint();
		tableGraphic.drawAtualColor(game.getAtualColorRGB());
		g.drawImage(tableGraphic.getRendered(), tableX, tableY,
		    Graphics.HCENTER | Graphics.TOP);
	}

	/** Desenha o círculo com as cores. */
	public void chooseColor() {
		Graphics g = getGraphics();
		try {
			Image img = Image.createImage("/res/chooser.png");
			g.drawImage(img, getWidth()/2, getHeight()/2,
			    Graphics.HCENTER | Graphics.VCENTER);
		} catch ( IOException e ) {
			System.out.println("Error when loading chooser image.");
		}

		paint(g);
		flushGraphics();
		// From now on keyPressed and pointerPressed handle only color choice until a color is
		// picked.
		game.setChoose(true);
	}

	public void keyPressed(int keyCode) {

		if ( keyCode == Canvas.KEY_STAR ) {
			game.stopPlaying();
			game = null;
			playerGraphics = null;
			tableGraphic = null;
			return;
		} else if ( game.getChoose() ) {
			// as teclas 1, 3, 7 e 9 escolhem a cor
			if ( keyCode == Canvas.KEY_NUM1 ) {
				game.setColor(Card.BLUE);
				game.setChoose(false);
			} else if ( keyCode == Canvas.KEY_NUM3 ) {
				game.setColor(Card.GREEN);
				game.setChoose(false);
			} else if ( keyCode == Canvas.KEY_NUM9 ) {
				game.setColor(Card.YELLOW);
				game.setChoose(false);
			} else if ( keyCode == Canvas.KEY_NUM7 ) {
				game.setColor(Card.RED);
				game.setChoose(false);
			}
			return;
		} else if ( game.getAtualPlayer().getMasterPos() == game.getLocalPlayerPos() ) {
			Player player = game.getLocalPlayer();
			if ( keyCode == Canvas.KEY_NUM5 ) {

				// With no playable card, key 5 draws one. If the drawn card still gives no match,
				// the turn passes, through the remote path in a multiplayer game. With a playable
				// card, key 5 plays the selected one.
				if ( player.checkHaveCard(game.getAtualColor(),
				    game.getTable().getUpCard()) == Player.NONE ) {
					Card c = game.getTable().getCard(false);
					player.addCard(c);
					refresh();
					
					if ( player.checkHaveCard(game.getAtualColor(),
				          game.getTable().getUpCard()) == Player.NONE ) {
					  if ( game instanceof MultiPlayer ) {
					    System.out.println( "KEY5 Next" );
					    ((MultiPlayer)game).nextPlayerRemote();
					    } else {
					    System.out.println( "KEY Base" );
					    game.nextPlayer();
					  }
					  
					  refresh();
				}

				} else {
					new Jogada(game);
					// Key 5 also counts toward the digit sequence handled by enterKey.
					enterKey(keyCode);
				}
				
				return;
			} else {
				try {
					if ( keyCode == Canvas.KEY_NUM4 ) {
						player.moveLeft();
						refresh();
						return;
					} else if ( keyCode == Canvas.KEY_NUM6 ) {
						player.moveRight();
						refresh();
						return;
					}

				} catch ( InvalidMove e ) {}
			}
		}

		if ( game.getCallUno() && keyCode == Canvas.KEY_NUM0 ) {
			game.setCallUno(false);
			drawCallUno();
			return;
		} else {
			enterKey(keyCode);
		}

	}

	public void pointerPressed(int x, int y) {

		// Touch areas are fixed pixel boxes: this one is the call button, which acts like key 0.
		if ( game.getCallUno() && x >= 120 && x <= 150 && y >= 145
		      && y <= 175 ) {
			keyPressed(Canvas.KEY_NUM0);
			return;
		} else if ( game.getChoose() ) {
			// The wheel has a radius of 90 pixels, compared as a square to avoid a root. realy is
			// flipped so that up is positive. Up-right picks green, up-left blue, down-left red
			// and down-right yellow. A touch exactly 5 pixels along either axis matches no branch
			// and leaves the choose mode on.
			int boundRadius = 90 * 90;
			int centerx = getWidth()/2;
			int centery = getHeight()/2;

			int realx = x - centerx;
			int realy = centery - y;

			if ( realx * realx + realy * realy <= boundRadius ) {
				if ( realx > 5 && realy > 5 ) {
					game.setColor(Card.GREEN);
					game.setChoose(false);
				} else if ( realx < 5 && realy > 5 ) {
					game.setColor(Card.BLUE);
					game.setChoose(false);
				} else if ( realx < 5 && realy < 5 ) {
					game.setColor(Card.RED);
					game.setChoose(false);
				} else if ( realx > 5 && realy < 5 ) {
					game.setColor(Card.YELLOW);
					game.setChoose(false);
				}
			}
			return;

		} else if ( x >= 75 &&
		            x <= 120 && y >= 75 &&
	              y <= 105 ) {
			// A touch on the table area acts like key 5.
			keyPressed(Canvas.KEY_NUM5);
			return;
		}

		int screenHeight = getHeight();
		int initx, inity, endx;

		inity = screenHeight - 68;

		Player player = game.getLocalPlayer();
		Player atual = game.getAtualPlayer();
		int cards = player.getNumberOfCards();
		int cardsLoop = cards;
		int positions = 15;

		if ( cards > positions ) cardsLoop = positions;

		// The touch band is centered on x = 120 and is (cardsLoop + 1) * 15 pixels wide. For
		// example, 7 cards give initx = 120 - 4 * 15 = 60 and endx = 180.
		initx = (int)( 120.0 - (cardsLoop + 1)/2.0 * 15 );
		endx = initx + (cardsLoop + 1) * 15;

		if ( x <= endx && x >= initx && y <= screenHeight && y >= inity ) {
			boolean jogada = false;

			// Each step covers one 15-pixel card slot. The last card is fully visible, so it gets
			// a 30-pixel hit width.
			for ( int i = initx; i <= endx;
			        i = i + 15 ) {
				int atualCard = player.getAtualCardP();
				int inicioLoop = 0;

				if ( atualCard >= cards - 3 && cards > positions ) inicioLoop = cards - positions;

				if ( ( i - initx )/15 + inicioLoop == cards - 1 ) {
					if ( i <= x && x <= i + 30 ) {
						// Touching the card that is already selected plays it, but only on the
						// local player's turn; touching any other card just selects it.
						if ( player.getAtualCardP() == cards - 1 ) {
							if ( atual.isLocalPlayer() )
							  jogada = true;
						} else {
							player.setAtual(cards - 1);
						}

						break;
					}
				} else {
					if ( i <= x && x <= i + 15 ) {
						int cardSelectedPos = ( i - initx )/15;
						if ( cards > positions ) {
							// With more than 15 cards the visible slots are a window, so the slot
							// is shifted by the window start. For example, with 20 cards and
							// atualCard 14: 14 > 12 and 14 < 18 give inicio = 2, and slot 3 maps
							// to card 5.
							int inicio = atualCard > positions - 3 ? atualCard - ( positions - 3 ) : 0;
							if ( atualCard > positions - 3 && atualCard < cards - 2 ) {
								inicio = atualCard - ( positions - 3 );
							} else if ( atualCard >= cards - 2 ) inicio = cards - positions;

							cardSelectedPos += inicio;
						}

						if ( player.getAtualCardP() ==
						      cardSelectedPos ) {
							if ( atual.isLocalPlayer() )
							  jogada = true;

						} else
							player.setAtual(cardSelectedPos);

						break;
					}
				}

			}

			if ( jogada ) {
				new Jogada(game);
			}

			refresh();

		}
	}

	/** Imprime "Xuno" na tela por alguns segundos. */
	public void drawCallUno() {
		Graphics g = getGraphics();

		// The flag stays true for the 3-second sleep below. That sleep blocks the calling thread,
		// which is the key event thread when this is reached from keyPressed.
		showingXuno = true;
		try {
			Image img = Image.createImage("/res/xuno.png");
			g.drawImage(img, getWidth()/2, getHeight()/2,
			    Graphics.HCENTER | Graphics.VCENTER);
			paint(g);
			flushGraphics();
			Thread.sleep(3000L);
		} catch ( IOException e ) {
			System.out.println("Error when loading xuno image.");
		} catch ( InterruptedException e ) {}

		refresh();
		showingXuno = false;

	}

	/**
	* Imprime o indicativo de direção.
	*/
	public void drawDirection( Graphics g ) {
		try {
			Image img = Image.createImage("/res/direction.png");
			// The direction image is mirrored for anticlockwise play.
			int flip = game.getDirection() == BaseGame.ANTICLOCKWISE ? Sprite.TRANS_MIRROR : 0;

			g.drawRegion(img, 0, 0, img.getWidth(),
			  img.getHeight(), flip,
			  directionX, directionY, Graphics.TOP | Graphics.LEFT);

		} catch ( IOException e ) {
			System.out.println("Error when loading direction image file.");
		}
	}

	/**
	* Imprime a seta indicando de quem eh a jogada.
	*/
	public void drawArrowAtualPlayer( Graphics g ) {
		try {
			Image img = Image.createImage("/res/arrow.png");
			int flip = 0;

			// The arrow is rotated to point at the side of the player whose turn it is.
			switch ( game.getAtualPlayer().getPos() ) {
				case GraphicPlayer.DOWN:
					flip = Sprite.TRANS_ROT180;
					break;
				case GraphicPlayer.UP:
					flip = 0;
					break;
				case GraphicPlayer.LEFT:
					flip = Sprite.TRANS_ROT270;
					break;
				case GraphicPlayer.RIGHT:
					flip = Sprite.TRANS_ROT90;
					break;

			}

			g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), flip,
			  arrowX, arrowY, Graphics.HCENTER | Graphics.TOP );
		} catch ( IOException e ) {
			System.out.println("Errow when loading arrow image.");
		}
	}
	
	/** Diz se está sendo imprimido o "Xuno" na tela ou não. */
	public boolean isShowingXUNO() {
		return showingXuno;
	}
	
	/**
	* Acumula as teclas numericas digitadas; a sequencia "1911"
	* seguida de dois digitos revela temporariamente as cartas
	* dos adversarios.
	*/
	private void enterKey(int keyCode) {
    // Only digit keys count, and none are taken while revealed cards are still showing.
    if ( ! ( keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9 ) ) return;
    if ( inputLocked ) return;
    
    // The first digit starts a 3-second timer, so all six characters must arrive before it runs
    // out.
    if ( inputTimer == null ) {
        inputTimer = new InputTimer();
        inputTimer.start();
    }
    
    String master = "1911";
    int masterSize = master.length();

    // In MIDP the digit key codes equal their character codes, so the cast appends the digit
    // itself.
    inputBuffer = inputBuffer + (char)keyCode;
    int bufferSize = inputBuffer.length();
    
    // After six characters, "1911" plus two digits gives seconds and target. For example, "191125"
    // shows every opponent for 2 seconds, and "191133" shows player index 3 for 3 seconds. Other
    // targets do nothing.
    if ( bufferSize == masterSize + 2 ) {
        if ( inputBuffer.substring(0, masterSize).equals(master) ) {
            try {
                int seconds = Integer.parseInt( inputBuffer.charAt(bufferSize - 2) + "" );
                int target = Integer.parseInt( inputBuffer.charAt(bufferSize - 1) + "" );

                switch ( target ) {
                    case 1:
                    case 2:
                    case 3:
                        // The target digit is used directly as the index into playerGraphics.
                        playerGraphics[target].setShowFace(true);
                        inputLocked = true;
                        refresh();
                       
                        new ShowPlayerCards(seconds, target).start();
                        break;
                    case 5:
                        int local = game.getLocalPlayerPos();
                        for ( int i = 0; i < playerGraphics.length; ++i )
                            if ( i != local )
                                playerGraphics[i].setShowFace(true);

                        inputLocked = true;
                        
                        refresh();
                        
                        new ShowAllCards(seconds, local).start();
                        break;
                }

            } catch ( Exception e ) {}
        }
        // The buffer is reset whether or not it matched, and dropping the timer reference keeps
        // the old timer from clearing the next sequence.
        inputBuffer = "";
        inputTimer = null;
    }

  }

	/** Descarta a sequencia digitada apos alguns segundos. */
	private class InputTimer extends Thread {
		public void run() {
			try {
				Thread.sleep(3000L);
			} catch ( InterruptedException e ) {}

			// A timer left behind by a finished sequence does not clear the next one.
			if ( inputTimer == this ) {
				inputBuffer = "";
				inputTimer = null;
			}
		}
	}

	/** Esconde novamente as cartas de um jogador apos o tempo dado. */
	private class ShowPlayerCards extends Thread {
		private int seconds;
		private int player;

		ShowPlayerCards( int seconds, int player ) {
			this.seconds = seconds;
			this.player = player;
		}

		public void run() {
			try {
				Thread.sleep(seconds * 1000L);
			} catch ( InterruptedException e ) {}

			// Runs on this helper thread: the hand goes face down again, input is unlocked, and
			// the screen is redrawn.
			playerGraphics[player].setShowFace(false);
			inputLocked = false;
			refresh();
		}
	}

	/** Esconde novamente as cartas de todos os adversarios apos o tempo dado. */
	private class ShowAllCards extends Thread {
		private int seconds;
		private int local;

		ShowAllCards( int seconds, int local ) {
			this.seconds = seconds;
			this.local = local;
		}

		public void run() {
			try {
				Thread.sleep(seconds * 1000L);
			} catch ( InterruptedException e ) {}

			// Every hand except the local one goes face down again, undoing the reveal made for
			// target 5.
			for ( int i = 0; i < playerGraphics.length; ++i )
				if ( i != local )
					playerGraphics[i].setShowFace(false);

			inputLocked = false;
			refresh();
		}
	}
}
