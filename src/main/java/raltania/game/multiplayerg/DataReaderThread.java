/*
 * Reads one connection's input byte by byte, splits it into messages at
 * DataListener.DATA_DELIMITER and passes each to DataListener.processData. When the stream ends or
 * fails, it removes its streams and connection from the listener's shared vectors and closes them.
 * It then reacts to the disconnect: a server may resume accepting and sends the players back to
 * chat, while a client returns to the main menu after a pause.
 */
package raltania.game.multiplayerg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;

final class DataReaderThread extends Thread {

	private final InputStream input;

	private final OutputStream output;

	private final StreamConnection connection;

	private final DataListener listener;

	DataReaderThread(DataListener listener, InputStream input, OutputStream output, StreamConnection connection) {
		this.listener = listener;
		this.input = input;
		this.output = output;
		this.connection = connection;
	}

	public final void run() {
		try {
			int data;
			StringBuffer buffer = new StringBuffer();

			while ((data = input.read()) != -1) {
				if (data == DataListener.DATA_DELIMITER) {
					listener.processData(buffer.toString());
					buffer.delete(0, buffer.length());
					continue;
				}
				// Only a delimiter triggers processData, so bytes after the last delimiter are
				// discarded when the stream ends.
				buffer.append((char) data);
			}
		} catch (IOException e) {

		} finally {

			try {

				// Each stream closes on its own, so that a failure still removes and closes the rest.
				if (input != null) {
					DataListener.inputStreamsOf(listener).removeElement(input);
					try {
						input.close();
					} catch (IOException e) {
					}
				}
				if (output != null) {
					DataListener.outputStreamsOf(listener).removeElement(output);
					try {
						output.close();
					} catch (IOException e) {
					}
				}
				if (connection != null) {
					DataListener.connectionsOf(listener).removeElement(connection);
					connection.close();
				}

			} catch (IOException e) {
			}
		}

		MultiPlayer game = DataListener.managerOf(listener).getGame();

		if (DataListener.managerOf(listener).isServer()) {
			// The count is read after this reader has removed its own stream, so 2 remaining means
			// the server had 3 clients and was paused; for example, with 3 clients one leaves, 2
			// remain, and accepting resumes.
			if (DataListener.inputStreamsOf(listener).size() == 2) {
				DataListener.managerOf(listener).getServer().resumeListening();
			}

			if (game != null && game.isPlaying()) {
				String message = "A player's disconnected from the game.";
				DataListener.managerOf(listener).addMessage(message, "Server");
				listener.sendData(DataListener.MESSAGE + "Server" + DataListener.MSG_SEPARATOR + message + DataListener.DATA_DELIMITER);
				listener.sendData(DataListener.BACK_CHAT + "" + DataListener.DATA_DELIMITER);
				DataListener.managerOf(listener).showChatForm();
			}
		} else {
			DataListener.managerOf(listener).addMessage("Connection was closed.", "Server");
			if (game != null && game.isPlaying()) {
				DataListener.managerOf(listener).showChatForm();
			}
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			DataListener.managerOf(listener).destroy();
		}

	}

}
