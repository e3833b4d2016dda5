/*
 * Shared base for game servers. It keeps the midlet, the server name, the StreamConnectionNotifier
 * and the MultiPlayerManager, and starts a ConnectionAcceptor thread to accept clients. A subclass
 * must call setLocalServer before startListening, because the acceptor reads the notifier, the
 * manager and the paused flag through the static accessors at the bottom. stopListening clears
 * listening and closes the notifier, while pause and resume only flip the flag exposed through
 * isPaused.
 */
package raltania.game.multiplayerg;

import javax.microedition.io.StreamConnectionNotifier;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

import raltania.MultiPlayerForm;
import raltania.raltaNia;

public abstract class ConnectionServer {
    private raltaNia midlet;
    private String name;
    /**
     * startListening tests it so that at most one acceptor is started until stopListening clears
     * it.
     */
    public volatile boolean listening;
    private Thread listenerThread;
    private StreamConnectionNotifier localServer;
    /**
     * volatile so that a change made by pause or resume is seen by whatever thread reads it
     * through isPaused.
     */
    private volatile boolean paused;
    private MultiPlayerManager manager;

    public ConnectionServer(raltaNia midlet, String serverName) {
        listening = false;
        localServer = null;
        paused = false;
        this.midlet = midlet;
        this.name = serverName;

    }

    public final void setManager(MultiPlayerManager manager) {
        this.manager = manager;
    }

    public final void setLocalServer(StreamConnectionNotifier serverConnection) {
        localServer = serverConnection;
    }

    public final raltaNia getMidlet() {
        return midlet;
    }

    public final String getName() {
        return name;
    }

    public final void startListening() {
        if (!listening) {
            listening = true;
            listener();
        }
    }

    public final MultiPlayerManager getManager() {
        return manager;
    }

    public final void listener() {
        listenerThread = new ConnectionAcceptor(this);
        listenerThread.start();
    }

    /**
     * Does nothing unless listening is set and a notifier exists; listening is cleared before the
     * close, so it is already false once the notifier shuts.
     */
    public void stopListening() {
        if (listening && localServer != null) {
            try {
                listening = false;
                localServer.close();

            } catch (Exception ex) {
                System.out.println("Error close server");
            }
        }
    } // end stopListening

    public void showError(String errorMessage) {
        Alert a = new Alert("Error", errorMessage, null, AlertType.ERROR);
        a.setTimeout(3000);
        midlet.getLCD().setCurrent(a, new MultiPlayerForm(midlet));
    }

    public void resumeListening() {
        paused = false;
    }

    public void pauseListening() {
        paused = true;

    }

    // Acesso aos campos para a thread de escuta
    static MultiPlayerManager managerOf(ConnectionServer server) {
        return server.manager;
    }

    static boolean isPaused(ConnectionServer server) {
        return server.paused;
    }

    static StreamConnectionNotifier localServerOf(ConnectionServer server) {
        return server.localServer;
    }

} // end class ConnectionServer
