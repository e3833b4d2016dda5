/*
 * Bluetooth form of ConnectionServer. The constructor makes the device discoverable, creates the
 * MultiPlayerManager and shows its chat form, while a separate thread opens the btspp service and
 * starts accepting clients. The pause, resume and stop overrides switch discoverability off or
 * back on before delegating to the base class, so clients can find the server only while it is
 * accepting connections.
 */
package raltania.game.multiplayerg;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnectionNotifier;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

import raltania.MultiPlayerForm;
import raltania.raltaNia;

public class BluetoothConnectionServer extends ConnectionServer implements Runnable {

    /**
     * Service id that BluetoothConnectionClient searches for; both sides must use the same value.
     */
    public static final String UUID = "22041991191119931313195617051961";

    private LocalDevice localDevice;

    public BluetoothConnectionServer(raltaNia midlet, String serverName) {
        super(midlet, serverName);

        try {
            localDevice = LocalDevice.getLocalDevice();
            localDevice.setDiscoverable(DiscoveryAgent.GIAC);
            setManager(new MultiPlayerManager(this, midlet, serverName));
            (new Thread(this)).start();
            getManager().showChatForm();

        } catch (Exception ex) {
            Alert a = new Alert("Error", "Server couldn't be initialized.", null, AlertType.ERROR);
            a.setTimeout(3000);
            midlet.getLCD().setCurrent(a, new MultiPlayerForm(midlet));
        }

    }

    public void run() {
        try {
            // name= sets the service name that clients read to label this server in their list.
            // Because this runs on the thread started in the constructor, a failure shows an error
            // form instead of reaching the constructor's caller.
            setLocalServer((StreamConnectionNotifier) Connector.open("btspp://localhost:" + UUID + ";name=" + getName()));
            startListening();

        }
        catch (Exception ex) {
            System.out.println("Error in create server.");
            ex.printStackTrace();
            showError("Server couldn't be initialized.");
        }

    } // end run

    public void pauseListening() {
        try {
            System.out.println("pause Bluetooth");
            localDevice.setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        super.pauseListening();

    }

    public void resumeListening() {
        try {
            localDevice.setDiscoverable(DiscoveryAgent.GIAC);
        }
        catch (BluetoothStateException ex) {
            System.out.println("Error Resume");
        }

        super.resumeListening();

    }

    public void stopListening() {
        try {
            localDevice.setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        super.stopListening();

    }

}
