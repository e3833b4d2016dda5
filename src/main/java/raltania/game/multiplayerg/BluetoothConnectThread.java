/*
 * Opens a client stream connection to a discovered Bluetooth service on its own thread, then
 * builds a client-side MultiPlayerManager from the owner's midlet and player name and hands it the
 * connection; on failure it shows a warning alert and returns to the owner's previous form.
 */
package raltania.game.multiplayerg;

import java.io.IOException;

import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

final class BluetoothConnectThread extends Thread {

	private final BluetoothConnectionClient owner;

	private final ServiceRecord serviceRecord;

	BluetoothConnectThread(BluetoothConnectionClient owner, ServiceRecord serviceRecord) {

		this.owner = owner;
		this.serviceRecord = serviceRecord;
	}

	public final void run() {
		try {
			// Security level 0 asks for no authentication or encryption, and false means this
			// device need not be master; the manager is only created if this open succeeds.
			StreamConnection s = (StreamConnection) Connector.open(serviceRecord.getConnectionURL(0, false));
			MultiPlayerManager manager = new MultiPlayerManager(BluetoothConnectionClient.midletOf(owner),
					BluetoothConnectionClient.playerNameOf(owner));
			manager.getDataListener().addConnection(s);
		} catch (IOException e) {
			Alert alert = new Alert("xUno ME", "Connection server error.", null, AlertType.WARNING);
			alert.setTimeout(3000);
			BluetoothConnectionClient.midletOf(owner).getLCD().setCurrent(alert, BluetoothConnectionClient.previousFormOf(owner));
		}
	}

}
