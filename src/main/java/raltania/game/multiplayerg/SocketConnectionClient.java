/*
 * Joins a network session on a background thread started by the constructor. It asks the session
 * service over HTTP for the host address of the named session, opens a socket to it and hands the
 * connection to a new client MultiPlayerManager. Failures show an error alert chosen by the
 * service's result code.
 */
package raltania.game.multiplayerg;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

import raltania.raltaNia;

public class SocketConnectionClient implements Runnable {
	
	private raltaNia midlet;

	private String name;

	private String session;

	public SocketConnectionClient(String session, String name, raltaNia midlet) {
		this.midlet = midlet;
		this.name = name;
		this.session = session;

		new Thread(this).start();

	}

	public void run() {
		HttpConnection conn = null;
		InputStream in = null;
		String address;
		String url;
		int data;
		int error = 0;
		SocketConnection socketConn;
		MultiPlayerManager manager;
		try {
			url = SocketConnectionServer.SERVER_SESSION + "/multiplayer/getHost.php?session=" + session;
			conn = (HttpConnection) Connector.open(url);
			in = conn.openInputStream();
			// The first byte is a result code, with 0 meaning success; the remaining bytes up to
			// end of stream are the host address, one char per byte.
			if ((error = in.read()) != 0) {
				throw new Exception("Error result.");
			}
			address = "";
			while ((data = in.read()) != -1) {
				address += (char) data;
			}
			socketConn = (SocketConnection) Connector.open("socket://" + address);
			manager = new MultiPlayerManager(midlet, name);
			manager.getDataListener().addConnection(socketConn);

		} catch (Exception e) {
			e.printStackTrace();
			String errorMessage = "It wasn't possible to connect to server.";
			// Codes 3 and 4 get specific messages; any other failure, including one before a code
			// is read, keeps the generic text.
			switch (error) {
			case 3:
				errorMessage = "There was a error with server connection.";
				break;
			case 4:
				errorMessage = "Session doesn't exist.";
				break;
			}
			Alert alert = new Alert("ERROR:", errorMessage, null, AlertType.ERROR);
			alert.setTimeout(3000);
			midlet.getLCD().setCurrent(alert);
		} finally {

			try {
				if (in != null) {
					in.close();
				}
				if (conn != null) {
					conn.close();
				}

			} catch (Exception e) {
			}
		}
	}

}
