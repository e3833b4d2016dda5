/*
 * Owns the streams of a multiplayer game and speaks its text protocol. addConnection registers a
 * connection and starts a DataReaderThread that is handed this listener and the connection's
 * streams. processData takes one received message and applies chat, moves, turn passes and the
 * initial game state to the MultiPlayerManager and its MultiPlayer game. On the server it relays
 * each message that is not rejected early, which is how one client's move reaches the others. The
 * send methods build messages from a type char, char-coded values and DATA_DELIMITER, and write
 * them to every open stream.
 */
package raltania.game.multiplayerg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.StreamConnection;

import raltania.game.Card;
import raltania.game.Player;

public final class DataListener {
    private Vector inputStreams;
    private Vector outputStreams;
    private Vector connections;
    private MultiPlayerManager manager;

    /**
     * Each message starts with its type character and ends with
     * DATA_DELIMITER. In the game state every card is preceded by
     * CARD_DELIMITER; chat messages separate user and text with
     * MSG_SEPARATOR.
     */
    public static final char MESSAGE = 'm', MOVE = 'j', CALL_XUNO = 'u',
            GAME = 'g', GET_CARD = 'c', DATA_DELIMITER = 14,
            CARD_DELIMITER = 15, MSG_SEPARATOR = 1, NEXT_PLAYER = 'n',
            BACK_CHAT = 'b';

    public DataListener(MultiPlayerManager manager) {
        this.manager = manager;
        inputStreams = new Vector(0);
        outputStreams = new Vector(0);
        connections = new Vector(0);
    }

    /**
     * Stores the output stream, input stream and connection at the same index in their Vectors,
     * which closeAllConnections relies on. A client then announces itself with a chat message from
     * the user "Server".
     */
    public final synchronized void addConnection(StreamConnection con) throws IOException {
        OutputStream out = con.openOutputStream();
        outputStreams.addElement(out);
        InputStream in = con.openInputStream();
        inputStreams.addElement(in);
        connections.addElement(con);
        (new DataReaderThread(this, in, out, con)).start();

        if (!manager.isServer()) {
            sendData(MESSAGE + "Server" + MSG_SEPARATOR + manager.getName()
                    + " has connected." + DATA_DELIMITER);
        }
    }

    /**
     * On the server, every message not rejected by an early return, unknown types included, is
     * written back to all connections, the sender included. That echo is why MOVE and NEXT_PLAYER
     * ignore messages carrying the local seat.
     */
    public final synchronized void processData(String data) {
        if (data == null || data.length() == 0)
            return;

        char indicator = data.charAt(0);

        switch (indicator) {
            case MESSAGE:
                // Example: 'm' + "Ana" + MSG_SEPARATOR + "hi" gives the name "Ana" and the text
                // "hi"; a missing separator gives -1 and the message is dropped.
                int index = data.indexOf(MSG_SEPARATOR);
                if (index < 1)
                    return;

                String name = data.substring(1, index);
                String msg = data.substring(index + 1);
                manager.addMessage(msg, name);
                break;

            case BACK_CHAT:
                manager.showChatForm();
                break;

            case MOVE: // Movimento executado
                // Layout written by sendMove: [1] card index, [2] seat, [3] color, [4] Uno flag,
                // so at least 5 chars are needed.
                if (data.length() < 5)
                    return;

                char pos = data.charAt(2);
                MultiPlayer game = manager.getGame();

                if (game != null && pos != game.getLocalPlayerPos())
                {
                    // Penaliza o jogador atual se ele nao tem carta para jogar.
                    Player atual = game.getAtualPlayer();
                    // A current player with no fitting card is first given one card, so a move
                    // made after drawing finds that card in this copy of the hand.
                    if (atual.checkHaveCard(game.getAtualColor(), game.getTable().getUpCard()) == Player.NONE)
                        game.penalize(atual, 1);

                    pos = data.charAt(1);
                    char col = data.charAt(3);

                    try {
                        // The card index arrives as the char's code, not as a digit.
                        atual.setAtual(pos);
                        Card carta = atual.getCard(pos);

                        // With two cards the player is about to go down to one: an Uno flag of 1
                        // adds a 3-card penalty, and any other value shows the Uno call.
                        if (atual.getNumberOfCards() == 2) {
                            if (data.charAt(4) == 1)
                                game.penalize(atual, 3);
                            else
                                game.getCanvas().drawCallUno();

                        }

                        if (!game.jogada(atual, carta))
                        {
                            int type = carta.getType();

                            // The joker's color comes from the message, since the remote player
                            // chose it.
                            if (type == Card.JOKER || type == Card.JOKER4)
                                game.setColor(col);

                            game.getCanvas().refresh();
                        }
                        else
                            game.getEndForm(false);

                    } catch (Exception ex) {
                    }
                }

                break;

            case NEXT_PLAYER: // Jogador passou a vez
                if (data.length() < 2)
                    return;

                game = manager.getGame();

                // Same seat check as for MOVE, so the echo of this device's own pass is skipped;
                // otherwise the passing player takes one card and the turn moves on.
                if (game != null && data.charAt(1) != game.getLocalPlayerPos())
                {
                    game.penalize(game.getAtualPlayer(), 1); // penaliza o jogador
                    game.nextPlayer();
                    game.getCanvas().refresh();
                }

                break;

            case GAME: // Estado do jogo
                Vector deck = new Vector();
                Hashtable hashCartas = new Hashtable();
                int inPos;

                // Le o deck e adiciona as cartas no vector, reusando cartas iguais pelo hashtable
                while ((inPos = data.indexOf(CARD_DELIMITER)) >= 0) {
                    if (inPos + 4 > data.length())
                        return;

                    String aux = data.substring(inPos + 1, inPos + 4);
                    data = data.substring(inPos + 4);

                    char type = aux.charAt(0);
                    char color = aux.charAt(1);
                    char number = aux.charAt(2);

                    try {
                        Card newCard;

                        if (type == Card.JOKER || type == Card.JOKER4)
                            newCard = new Card(type);
                        else
                            newCard = new Card(color, type, number);

                        // Cards with the same toString share one instance, so duplicate cards in
                        // the deck are the same object.
                        String hashIndex = newCard.toString();

                        if (!hashCartas.containsKey(hashIndex))
                            hashCartas.put(hashIndex, newCard);

                        deck.addElement(hashCartas.get(hashIndex));
                    }
                    catch(IllegalArgumentException e) {
                        System.out.println(((int) type) + "/" + ((int) color)
                                + "/" + ((int) number));
                    }

                } // end while

                // The last three chars are the receiver's seat, the player count and the seat that
                // plays first, as written by sendInitialGame.
                int dataleng = data.length();
                if (dataleng < 3)
                    return;

                char localPos = data.charAt(dataleng - 3);
                char numberOfPlayers = data.charAt(dataleng - 2);
                char whoPlays = data.charAt(dataleng - 1);

                manager.createGame(deck, localPos, numberOfPlayers, whoPlays);

                break;

        } // end switch()

        // SE SOU SERVIDOR, EU RETRANSMITO
        if (manager.isServer())
            sendData(data + DATA_DELIMITER);

    } // end processData

    /**
     * Locks the streams, not this listener: processData holds this lock while it waits for the
     * screen's event thread, and that thread sends on a key.
     */
    public final void sendData(String data) {
        OutputStream out;

        synchronized (outputStreams) {
            for (int i = 0; i < outputStreams.size(); i++) {
                out = (OutputStream) outputStreams.elementAt(i);

                // A failed write on one stream is only logged; the remaining streams still get the
                // message.
                try {
                    out.write(data.getBytes());
                    out.flush();

                } catch (IOException ex) {
                    System.out.println("Error in resender");
                }
            }
        }
    }

    /**
     * Each stream gets its own message with seat i + 1, so the first connection added is seat 1;
     * the count and seats travel as char codes.
     */
    public final synchronized void sendInitialGame(String deck, int numberOfPlayers, int whoPlays) {
        OutputStream out;

        for (int i = 0; i < outputStreams.size(); i++) {
            out = (OutputStream) outputStreams.elementAt(i);

            try {
                String deckInfo = (char) (i + 1) + "" + (char) numberOfPlayers + "" + (char) whoPlays;

                out.write((GAME + deck + deckInfo + DATA_DELIMITER).getBytes());
                out.flush();
            } catch (IOException ex) {
                System.out.println("Error in resender");
            }
        }

    }

    public final void sendMove(int card, int color, int seat, boolean callUno) {
        // Every value is cast to a char, so the message is the type, four value chars and the
        // delimiter, in the order processData reads them.
        sendData(MOVE + "" + (char) card + "" + (char) seat + "" + (char) color + "" + (char) (callUno ? 1 : 0)
                + "" + DATA_DELIMITER);
    }

    public final void nextPlayer(int playerPos) {
        sendData(NEXT_PLAYER + "" + (char) playerPos + "" + DATA_DELIMITER);
    }

    public final int getNumberListener() {
        return inputStreams.size();
    }

    public final synchronized void playerGotCard() {
        sendData(GET_CARD + "" + DATA_DELIMITER);
    }

    public final void closeAllConnections() {
        // Each close is tried separately so one failure does not stop the others; the Vectors are
        // then emptied, leaving getNumberListener at 0.
        for (int i = 0; i < outputStreams.size(); i++) {
            try {
                InputStream in = (InputStream) inputStreams.elementAt(i);
                in.close();
            } catch (Exception ex) {
            }

            try {
                OutputStream out = (OutputStream) outputStreams.elementAt(i);
                out.close();
            } catch (Exception ex) {
            }

            try {
                StreamConnection con = (StreamConnection) connections.elementAt(i);
                con.close();
            } catch (Exception ex) {
            }
        }

        inputStreams.removeAllElements();
        outputStreams.removeAllElements();
        connections.removeAllElements();
    }

    // Acesso aos campos para a thread de leitura
    static Vector inputStreamsOf(DataListener listener) {
        return listener.inputStreams;
    }

    static Vector outputStreamsOf(DataListener listener) {
        return listener.outputStreams;
    }

    static Vector connectionsOf(DataListener listener) {
        return listener.connections;
    }

    static MultiPlayerManager managerOf(DataListener listener) {
        return listener.manager;
    }
}
