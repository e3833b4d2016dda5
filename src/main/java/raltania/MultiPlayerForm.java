/*
 * Collects the multiplayer setup (link type, join or create, player name, and either the
 * stop-at-first-server flag or a session name) and starts the matching connection object when Ok
 * is pressed. The form always holds exactly one of the two type-specific items as its last item,
 * and itemStateChanged swaps it when the link type changes. Ok checks the names, then hands the
 * midlet and player name to a Bluetooth or socket server or client. Back returns to the main menu,
 * and showError reports problems over this form.
 */
package raltania;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

import raltania.game.multiplayerg.BluetoothConnectionClient;
import raltania.game.multiplayerg.BluetoothConnectionServer;
import raltania.game.multiplayerg.SocketConnectionClient;
import raltania.game.multiplayerg.SocketConnectionServer;

public class MultiPlayerForm extends Form implements CommandListener, ItemStateListener {

    private raltaNia midlet;
    private final static Command okCommand = new Command("Ok", Command.OK, 0);
    private final static Command backCommand = new Command("Back", Command.BACK, 1);
    private ChoiceGroup gameTypeGroup;
    private ChoiceGroup actionGroup;
    private TextField sessionNameField;
    private TextField playerNameField;
    private ChoiceGroup stopSearchGroup;

    public MultiPlayerForm(raltaNia midlet) {
        super("xUno ME - Multiplayer");
        this.midlet = midlet;

        String types[] = {"Bluetooth", "Internet"};
        gameTypeGroup = new ChoiceGroup("Chose type game.", Choice.EXCLUSIVE, types, null);
        append(gameTypeGroup);

        String action[] = {"Join", "Create"};
        actionGroup = new ChoiceGroup("Choose an action.", Choice.EXCLUSIVE, action, null);
        append(actionGroup);

        playerNameField = new TextField("Player Name:", "", 8, TextField.ANY);
        append(playerNameField);

        // Not appended here: Bluetooth, index 0, is selected by default, so the form starts with
        // stopSearchGroup as its last item, and this field is added only when Internet is chosen.
        sessionNameField = new TextField("Session Name:", "", 8, TextField.ANY);

        stopSearchGroup = new ChoiceGroup("Stop search when find first server?", Choice.MULTIPLE);
        stopSearchGroup.append("Yes", null);
        boolean selected[] = {true};
        stopSearchGroup.setSelectedFlags(selected);
        append(stopSearchGroup);

        addCommand(okCommand);
        addCommand(backCommand);
        setCommandListener(this);
        setItemStateListener(this);
    }

    public void commandAction(Command command, Displayable disp) {
        if (command.equals(okCommand)) {
            // The name is checked first, so an empty name is reported before the Bluetooth support
            // check or the session name check.
            if (playerNameField.getString().equals("")) {
                showError("Invalid player name.");
                return;
            }
            // 0 means Join and 1 means Create, following the order of the action array.
            int action = actionGroup.getSelectedIndex();

            if (gameTypeGroup.getSelectedIndex() == 0) {
                try {
                    // Loading a class from the Bluetooth API tells whether the device has it, so a
                    // missing API is reported as an error instead of failing when a Bluetooth
                    // connection object is created.
                    Class.forName("javax.bluetooth.LocalDevice");
                } catch (ClassNotFoundException ex) {
                    showError("Your device doesn't support bluetooth.");
                    return;
                }
                if (action == 1) {
                    // Ok is removed before the server starts, so a second press cannot start
                    // another one; the Bluetooth join path keeps Ok.
                    removeCommand(okCommand);
                    new BluetoothConnectionServer(midlet, playerNameField.getString());
                } else {
                    // The client gets this form and whether to stop at the first server found,
                    // read from the single Yes box.
                    new BluetoothConnectionClient(midlet, this, playerNameField.getString(), stopSearchGroup.isSelected(0)).startSearching();
                }
            } else {
                String sessionN = sessionNameField.getString();
                // Only the Internet path needs a session name; an empty one shows an error and
                // leaves the form as it was.
                if (sessionN.equals("")) {
                    showError("Invalid session name.");
                } else {
                    removeCommand(okCommand);
                    if (action != 1) {
                        new SocketConnectionClient(sessionN, playerNameField.getString(), midlet);
                    } else {
                        new SocketConnectionServer(sessionN, playerNameField.getString(), midlet);
                    }
                }
            }
        } else if (command.equals(backCommand)) {
            midlet.setMain();
        }
    }

    public void itemStateChanged(Item item) {
        // Only the game type swaps the last item. Typing in a name or ticking the box must not, or
        // the item would be deleted while it is being edited.
        if (item != gameTypeGroup) {
            return;
        }
        // The last item is always stopSearchGroup or sessionNameField, because the constructor
        // appends stopSearchGroup last and each swap replaces one with the other.
        delete(size() - 1);

        if (gameTypeGroup.getSelectedIndex() == 0) {
            append(stopSearchGroup);
        } else {
            append(sessionNameField);
        }
    }

    public void setMain() {
        midlet.getLCD().setCurrent(this);
    }

    private void showError(String msg) {
        Alert al = new Alert("Error", msg, null, AlertType.ERROR);
        // The alert closes after 3000 ms and the display then returns to this form.
        al.setTimeout(3000);
        midlet.getLCD().setCurrent(al, this);

    }
}
