/*
 * Finds xUno ME servers over Bluetooth and hands the chosen one to a connection thread.
 * startSearching begins a device inquiry, deviceDiscovered collects computers and phones, and
 * inquiryCompleted then searches those devices one at a time for the server's service UUID,
 * blocking until serviceSearchCompleted wakes it. servicesDiscovered stores each record it is
 * given. With connectFirst the first record is used at once; otherwise a list of server and device
 * names is shown and commandAction connects to the selected entry. The constructor only shows the
 * status form, so startSearching must be called to begin.
 */
package raltania.game.multiplayerg;

import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import raltania.raltaNia;

public class BluetoothConnectionClient implements DiscoveryListener, CommandListener {
    private raltaNia midlet;
    private String playerName;
    private Vector devices;
    private Vector serviceRecords;
    private Vector serverNames;
    private DiscoveryAgent discoveryAgent;
    /**
     * When true, the first service record found is connected to at once, without showing a list.
     */
    private boolean connectFirst;
    private Form mainForm;
    private Command connectCommand;
    private ChoiceGroup serverChoice;
    private Form previousForm;

    public BluetoothConnectionClient(raltaNia midlet, Form previousForm, String playerName, boolean connectFirst) {
        this.midlet = midlet;
        this.playerName = playerName;
        this.previousForm = previousForm;
        this.connectFirst = connectFirst;

        mainForm = new Form("xUno ME - Bluetooth");
        mainForm.append(new StringItem("Opening bluetooth.", ""));

        midlet.getLCD().setCurrent(mainForm);

    }

    /**
     * Results arrive through this object's DiscoveryListener callbacks; devices is reset here
     * because deviceDiscovered appends to it.
     */
    public void startSearching() {
        try {
            discoveryAgent = LocalDevice.getLocalDevice().getDiscoveryAgent();
            devices = new Vector();
            discoveryAgent.startInquiry(DiscoveryAgent.GIAC, this);
            mainForm.get(0).setLabel("Searching for devices.");

        }
        catch (BluetoothStateException ex) {
            System.out.println("Error when open bluetooth.");
            Alert a = new Alert("ERROR:", "Bluetooth couldn't be initalized.", null, AlertType.ERROR);
            a.setTimeout(3000);
            midlet.getLCD().setCurrent(a);
        }

    } // end startSearching

    public void deviceDiscovered(RemoteDevice remotedevice, DeviceClass deviceclass) {
        int mjd;

        // aceita apenas computadores (0x100) e telefones (0x200)
        if ((mjd = deviceclass.getMajorDeviceClass()) != 0x100 && mjd != 0x200) {
            System.out.println("Major Device: " + mjd);
        }
        else {
            devices.addElement(remotedevice);
        }

    } // end deviceDiscovered

    /**
     * A record and its name are appended in the same iteration, so an index in the list built by
     * inquiryCompleted selects the matching record unless an exception cuts an iteration short. In
     * connectFirst mode the search is cancelled once the first record is stored.
     */
    public void servicesDiscovered(int transID, ServiceRecord[] serviceRecord) {
        try {
            for (int i = 0; i < serviceRecord.length; i++) {
                ServiceRecord record = serviceRecord[i];
                serviceRecords.addElement(serviceRecord[i]);

                if (connectFirst) {
                    discoveryAgent.cancelServiceSearch(transID);
                    break;
                }
                else {
                    if (serverNames == null) {
                        serverNames = new Vector();
                    }
                    // Attribute 0x0100 is the service name, which the server sets through the name
                    // parameter of its btspp URL; it is joined to the device name with a '\0' that
                    // inquiryCompleted splits on.
                    String name = (String) record.getAttributeValue(0x0100).getValue();
                    RemoteDevice device = record.getHostDevice();
                    String remoteName = "";

                    try {
                        // false lets the stack return a cached name instead of asking the device;
                        // if the lookup fails, the Bluetooth address is shown instead.
                        remoteName = device.getFriendlyName(false);
                    }
                    catch (IOException ex) {
                        remoteName = device.getBluetoothAddress();
                    }

                    System.out.println(name);

                    serverNames.addElement(name + '\0' + remoteName);
                    System.out.println("Found server.");
                }
            }
        }
        catch (Exception error) {
            System.out.println("Error when connecting with server.");
        }
    } // end servicesDiscovered

    /**
     * Wakes inquiryCompleted, which waits on this object after each searchServices call. It
     * notifies whatever respCode says, so a failed or cancelled search also lets that loop move
     * on.
     */
    public void serviceSearchCompleted(int transID, int respCode) {
        System.out.println("Services Search Completed.");

        try {
            synchronized (this) {
                notifyAll();
            }
        } catch (Exception ex) {
        }

    } // end serviceSearchCompleted


    public void inquiryCompleted(int discType) {
        if (devices.size() > 0) {
            mainForm.get(0).setLabel("Searching for servers.");

            UUID[] uuidSet = new UUID[1];
            // The server publishes BluetoothConnectionServer.UUID; false builds a 128-bit UUID
            // from its 32-digit hex string.
            uuidSet[0] = new UUID(BluetoothConnectionServer.UUID, false);

            int[] attrSet = { 0x0100, 0x0102 };
            serviceRecords = new Vector();
            RemoteDevice midDevice;

            // Stops at the first device that yields any record, so devices later in the list are
            // never searched.
            for (int i = 0; i < devices.size() && serviceRecords.size() == 0; i++) {
                midDevice = (RemoteDevice) devices.elementAt(i);

                try {
                    System.out.println("Found: " + midDevice.getFriendlyName(false));
                } catch (Exception ex) {
                }

                // Searching
                try {
                    // The search starts under the lock that serviceSearchCompleted needs, so its
                    // notifyAll cannot come before this wait.
                    synchronized (this) {
                        discoveryAgent.searchServices(attrSet, uuidSet, midDevice, this);
                        wait();
                    }
                } catch (Exception ex) {
                    System.out.println("Error in services.");
                    System.out.println(ex.getClass());
                }

            } // end for

            if (serviceRecords.size() > 0) {
                if (connectFirst) {
                    connectTo(0);
                }
                else {
                    connectCommand = new Command("Connect", Command.OK, 1);
                    serverChoice = new ChoiceGroup("xUno ME Servers", Choice.EXCLUSIVE);

                    mainForm.set(0, serverChoice);
                    mainForm.addCommand(connectCommand);
                    mainForm.addCommand(new Command("Back", Command.BACK, 2));
                    mainForm.setCommandListener(this);

                    // Entries keep the order of serviceRecords, so the selected index can go
                    // straight to connectTo.
                    for (int i = 0; i < serverNames.size(); i++) {
                        String n = (String) serverNames.elementAt(i);
                        int separator = n.indexOf('\0');
                        String server =  n.substring(0, separator);
                        String remote = n.substring(separator + 1);
                        serverChoice.append(server + " (" + remote + ")", null);
                    } // end for

                } // end else

            } // end if len servers > 0
            else {
                Alert a = new Alert("xUno ME", "No servers found.", null, AlertType.WARNING);
                a.setTimeout(3000);
                midlet.getLCD().setCurrent(a, previousForm);
            }

        } // end if devices > 0
        else {
            Alert a = new Alert("xUno ME", "No devices found", null, AlertType.WARNING);
            a.setTimeout(3000);
            midlet.getLCD().setCurrent(a, previousForm);
        }

    } // end inquiryCompleted

    public void commandAction(Command cmd, Displayable d) {
        if (cmd.equals(connectCommand)) {
            // Removing the command first means a second press cannot start another connection
            // thread.
            mainForm.removeCommand(connectCommand);
            connectTo(serverChoice.getSelectedIndex());

        }
        else if (cmd.getCommandType() == Command.BACK) {
            midlet.getLCD().setCurrent(previousForm);

        }

    } // end commandAction

    private void connectTo(int index) {
        // The connection itself runs on BluetoothConnectThread, which reads this client's private
        // fields through the static accessors below.
        ServiceRecord serviceRecord = (ServiceRecord) serviceRecords.elementAt(index);
        (new BluetoothConnectThread(this, serviceRecord)).start();
    }

    // Acesso aos campos para a thread de conexao
    static raltaNia midletOf(BluetoothConnectionClient client) {
        return client.midlet;
    }

    static String playerNameOf(BluetoothConnectionClient client) {
        return client.playerName;
    }

    static Form previousFormOf(BluetoothConnectionClient client) {
        return client.previousForm;
    }

}
