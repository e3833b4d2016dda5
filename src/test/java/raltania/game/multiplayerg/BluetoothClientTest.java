/*
 * Checks joining a Bluetooth game, with the test playing the other device and the MIDlet as the
 * client that calls itself Bob. The tests run by name, since the other device's state builds up:
 * at first nothing is discoverable, then a device without the service, then one offering the
 * game's service named Ann. The service opened in c is kept in a field, so d can accept on it
 * again. The last two tests build a client directly and feed it discovery events.
 */
package raltania.game.multiplayerg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static raltania.Emulator.current;
import static raltania.Emulator.waitFor;
import static raltania.game.multiplayerg.BluetoothServerTest.onOtherDevice;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.microedition.io.StreamConnectionNotifier;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.intel.bluetooth.BluetoothStack;
import com.intel.bluetooth.MicroeditionConnector;

import raltania.Emulator;
import raltania.MultiPlayerForm;
import raltania.graphics.Menu;

/** Bluetooth multiplayer with the MIDlet joining: the test stands in for the other device. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BluetoothClientTest {

    /**
     * Opened in test c on the other device and accepted on again in test d.
     */
    private static StreamConnectionNotifier service;

    @BeforeClass
    public static void start() {
        // Uses the same start as the server tests, with the other device that onOtherDevice runs
        // code on.
        BluetoothServerTest.start();
    }

    /**
     * Item 3's first flag chooses between joining the first server found (true) and listing the
     * servers to choose from (false); Ok then starts the search.
     */
    private static void join(boolean first) throws Exception {
        ((ChoiceGroup) Net.form(0, 0, "Bob", null).get(3)).setSelectedFlags(new boolean[] {first});
        Emulator.command("Ok");
    }

    /** The test's device accepts the next connection and reads its first frame. */
    private static Future<String> accept() {
        // Accepting on another thread lets the test press Ok while the other device waits for the
        // connection.
        return Executors.newSingleThreadExecutor().submit(() -> {
            Net.Peer ann = new Net.Peer(service.acceptAndOpen());
            String hello = ann.read();
            // Closing at once makes the client report the closed connection.
            ann.close();
            return hello;
        });
    }

    @Test
    public void a_noOtherDeviceGivesNoDevicesFound() throws Exception {
        join(true);
        // Nothing else is discoverable yet, so the inquiry finds no device.
        Net.alertThenForm("No devices found", 20000);
        Emulator.command("Back");
    }

    @Test
    public void b_aDeviceWithoutTheServiceGivesNoServersFound() throws Exception {
        onOtherDevice(() -> {
            // Discoverable, but with no service, so the search finds devices and no server.
            LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
            return null;
        });
        join(true);
        Net.alertThenForm("No servers found.", 20000);
        Emulator.command("Back");
    }

    @Test
    public void c_joinStopsAtTheFirstServerAndConnects() throws Exception {
        service = onOtherDevice(() -> {
            LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
            // A serial-port service with the game's UUID, named Ann, that the client can find.
            return (StreamConnectionNotifier) MicroeditionConnector.open(
                    "btspp://localhost:" + BluetoothConnectionServer.UUID + ";name=Ann");
        });
        Future<String> hello = accept();
        join(true);
        // The first frame the client sends announces Bob's connection.
        assertEquals("mServer\1Bob has connected.", hello.get());
        // The other side closed after reading, which the client reports.
        assertTrue(waitFor(5000, () -> Net.newest().equals("Server says: Connection was closed.")));
    }

    /** The client's own form shows the servers found; the multiplayer form's first item is a ChoiceGroup too. */
    private static boolean serverList() {
        return "xUno ME - Bluetooth".equals(current().getTitle()) && ((Form) current()).get(0) instanceof ChoiceGroup;
    }

    @Test
    public void d_joinListsTheServersToChooseFrom() throws Exception {
        // List mode stops at the list of servers instead of connecting.
        join(false);
        assertTrue(waitFor(20000, BluetoothClientTest::serverList));
        ChoiceGroup servers = (ChoiceGroup) ((Form) current()).get(0);
        assertEquals(1, servers.size());
        // The only server shows under its service name, Ann.
        assertTrue(servers.getString(0), servers.getString(0).startsWith("Ann ("));
        Emulator.command("Back");
        assertTrue(waitFor(3000, () -> current() instanceof MultiPlayerForm));

        // Ok on the multiplayer form searches again, and Connect joins the server selected.
        Emulator.command("Ok");
        assertTrue(waitFor(20000, BluetoothClientTest::serverList));
        Future<String> hello = accept();
        Emulator.command("Connect");
        assertEquals("mServer\1Bob has connected.", hello.get());
    }

    /**
     * Writes a private field of the client, so a test can set up its state without a real inquiry.
     */
    private static void set(BluetoothConnectionClient client, String name, Object value) throws Exception {
        java.lang.reflect.Field f = BluetoothConnectionClient.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(client, value);
    }

    @Test
    public void e_onlyComputersAndPhonesAreKeptAsDevices() throws Exception {
        assertTrue(waitFor(8000, () -> current() instanceof Menu));
        // Built with no form, because only its device filter is used.
        BluetoothConnectionClient client = new BluetoothConnectionClient(Emulator.midlet, null, "Bob", true);
        set(client, "devices", new Vector());
        // By the Bluetooth major device classes these are uncategorized, phone, computer and
        // peripheral; only the phone and the computer are kept, so 2.
        int[] classes = {0x1F00, 0x200, 0x100, 0x500};
        for (int i = 0; i < classes.length; i++) {
            client.deviceDiscovered(new RemoteDevice("0B100000009" + i) {}, new DeviceClass(classes[i]));
        }
        assertEquals(2, ((Vector) Net.field(client, "devices")).size());
        // Puts the menu back for the next test.
        Emulator.midlet.setMain();
    }

    @Test
    public void f_aServiceSearchThatEndsAtOnceStillEndsTheWait() throws Exception {
        assertTrue(waitFor(8000, () -> current() instanceof Menu));
        BluetoothConnectionClient client = new BluetoothConnectionClient(Emulator.midlet, new MultiPlayerForm(Emulator.midlet), "Bob", true);
        // A stack whose search is over, its listener told, before searchServices returns.
        Object stack = Proxy.newProxyInstance(BluetoothStack.class.getClassLoader(), new Class[] {BluetoothStack.class},
                (proxy, method, args) -> {
                    // Whatever the call, the listener is told that the search is over before the
                    // call returns 1, so the completion arrives before the client has its
                    // transaction ID.
                    Thread done = new Thread(() -> ((DiscoveryListener) args[3]).serviceSearchCompleted(1, 1));
                    done.start();
                    // Waiting for the thread makes the completion come first for sure, not by
                    // chance.
                    done.join(500);
                    return 1;
                });
        Constructor<DiscoveryAgent> agent = DiscoveryAgent.class.getDeclaredConstructor(BluetoothStack.class);
        agent.setAccessible(true);
        Vector devices = new Vector();
        // One found device, so the end of the inquiry starts one service search.
        devices.addElement(new RemoteDevice("0B1000000090") {});
        set(client, "discoveryAgent", agent.newInstance(stack));
        set(client, "devices", devices);
        new Thread(() -> client.inquiryCompleted(DiscoveryListener.INQUIRY_COMPLETED)).start();
        // The client must still reach its "No servers found." alert, though the completion arrived
        // early.
        Net.alertThenForm("No servers found.", 5000);
        Emulator.midlet.setMain();
    }
}
