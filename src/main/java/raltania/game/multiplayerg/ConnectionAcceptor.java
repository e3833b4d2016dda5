/*
 * Accepts incoming client connections in a loop while the server is listening, handing each to the
 * manager's DataListener and pausing once three clients are attached; DataReaderThread resumes
 * listening when a client leaves.
 */
package raltania.game.multiplayerg;

import javax.microedition.io.StreamConnection;

final class ConnectionAcceptor extends Thread {

	private final ConnectionServer server;

	ConnectionAcceptor(ConnectionServer server) {
		this.server = server;
	}

	public final void run() {
		try {
			StreamConnection conn;
			DataListener dataListener = ConnectionServer.managerOf(server).getDataListener();

			while (server.listening) {
				// While paused, the loop spins rather than blocking in acceptAndOpen.
				if(ConnectionServer.isPaused(server)){
					continue;
				}
				conn = ConnectionServer.localServerOf(server).acceptAndOpen();
				System.out.println("Connected");
				dataListener.addConnection(conn);
				if (dataListener.getNumberListener() == 3) {
					server.pauseListening();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (server.listening) {
				server.showError("Server couldn't be initialized");
			}
		}
	}

}
