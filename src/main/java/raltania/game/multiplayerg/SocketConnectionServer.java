/*
 * Hosts a network session on a background thread started by the constructor. It opens a server
 * socket on a platform-chosen port and registers that port for the session over HTTP. Only on a 0
 * result code does it install the socket and a server MultiPlayerManager and start listening;
 * other codes or exceptions close the socket and show an error.
 */
package raltania.game.multiplayerg;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.ServerSocketConnection;

import raltania.raltaNia;

public class SocketConnectionServer extends ConnectionServer implements Runnable {

	private String session;

	public static final String SERVER_SESSION = "http://127.0.0.1/unome/";

	public SocketConnectionServer(String session, String name, raltaNia midlet) {
		super(midlet, name);
		this.session = session;

		new Thread(this).start();

	}

	public void run() {
		HttpConnection conn = null;
		ServerSocketConnection socket = null;
		InputStream input = null;
		String port;
		String url;
		int error = 0;
		try {
			socket = (ServerSocketConnection) Connector.open("socket://");
			port = String.valueOf(socket.getLocalPort());

			url = SERVER_SESSION + "/multiplayer/manageSession.php?session=" + session + "&port=" + port + "&type=a";
			conn = (HttpConnection) Connector.open(url);
			input = conn.openInputStream();
			if ((error = input.read()) != 0) {
				throw new Exception("Result error.");
			}

			setLocalServer(socket);
			setManager(new MultiPlayerManager(this, getMidlet(), getName()));
			startListening();
		} catch (Exception e) {
			e.printStackTrace();
			// The port is not registered, so nothing will connect to it.
			if (socket != null) {
				try {
					socket.close();
				} catch (Exception e2) {
				}
			}
			// Code 2 means the session already exists and 3 a service connection error; anything
			// else, including an exception before a code is read, when error stays 0, gets the
			// generic message.
			switch (error) {
			case 2:
				showError("Session exists.");
				break;
			case 3:
				showError("There was a connection error with server.");
				break;
			default:
				showError("Server couldn't be initialized.");
			}
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
