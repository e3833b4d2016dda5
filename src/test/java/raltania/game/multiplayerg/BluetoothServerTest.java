/*
 * Checks Bluetooth multiplayer with the MIDlet as host, on an emulator started once for the class.
 * JUnit runs the tests in name order, so test b relies on the session, and on the first peer in
 * peers, that test a leaves behind. Each peer is made by connect(), which finds and opens the
 * MIDlet's service from a separate emulated Bluetooth device. The tests then check that frames
 * come back, that chat lines appear and that discoverability follows the number of connected
 * peers.
 */
package raltania.game.multiplayerg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static raltania.Emulator.current;
import static raltania.Emulator.waitFor;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.StreamConnection;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.MicroeditionConnector;

import raltania.Emulator;

/** Bluetooth multiplayer with the MIDlet as the server, on BlueCove's emulated stack. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BluetoothServerTest {

    @BeforeClass
    public static void start() {
        // Both properties must be in place before anything touches the Bluetooth stack, so they
        // are set ahead of Emulator.start.
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistry", "true");
        Emulator.start();
    }

    /** Runs the call on a thread of its own with a Bluetooth device of its own. */
    static <T> T onOtherDevice(Callable<T> call) throws Exception {
        // The MIDlet's device stays the default for every thread that has none of its own.
        BlueCoveImpl.useThreadLocalBluetoothStack();
        BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
        ExecutorService other = Executors.newSingleThreadExecutor();
        try {
            return other.submit(() -> {
                // Clears whatever stack ID the pooled thread holds, so the call below cannot run
                // on the MIDlet's device.
                BlueCoveImpl.setThreadBluetoothStackID(null);
                BlueCoveImpl.useThreadLocalBluetoothStack();
                // Called with its result dropped, so the thread is bound to a stack of its own
                // before the call runs.
                BlueCoveImpl.getThreadBluetoothStackID();
                // Any exception from the call comes back through get() wrapped in an
                // ExecutionException.
                return call.call();
            }).get();
        } finally {
            // Shut down in finally, so the worker thread ends even when the call or get() throws.
            other.shutdown();
        }
    }

    /** A new device finds the MIDlet's service and connects to it. */
    static Net.Peer connect() throws Exception {
        return new Net.Peer((StreamConnection) onOtherDevice(() -> {
            // A search that meets the server between two accepts finds no service: search again.
            String url = null;
            // Tries at most three searches and stops at the first one that yields a URL.
            for (int i = 0; i < 3 && url == null; i++) {
                url = LocalDevice.getLocalDevice().getDiscoveryAgent().selectService(
                        new UUID(BluetoothConnectionServer.UUID, false), ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
            }
            return MicroeditionConnector.open(url);
        }));
    }

    @Test
    public void a_createRegistersTheServiceAndShowsTheChat() throws Exception {
        Net.form(0, 1, "Ann", null);
        Emulator.command("Ok");
        assertTrue(waitFor(5000, Net::chatShown));
        assertEquals(DiscoveryAgent.GIAC, LocalDevice.getLocalDevice().getDiscoverable());
        Net.Peer bob = connect();
        // The server relays each frame to every peer, the sender included, so Bob reads back his
        // own announcement.
        bob.send("mServer\1Bob has connected.");
        assertEquals("mServer\1Bob has connected.", bob.read());
        // The chat shows a frame "m" + name + \1 + text as "name says: text".
        assertTrue(waitFor(3000, () -> Net.newest().equals("Server says: Bob has connected.")));
        bob.send("mBob\1hi");
        assertEquals("mBob\1hi", bob.read());
        assertTrue(waitFor(3000, () -> Net.newest().equals("Bob says: hi")));
        // Kept for test b, which counts this peer as the first of three.
        peers[0] = bob;
    }

    /**
     * Static because JUnit makes a new instance for each test method, and the peers must outlive
     * test a.
     */
    private static Net.Peer[] peers = new Net.Peer[3];

    @Test
    public void b_threePeersHideTheServerAndALeavingOneShowsItAgain() throws Exception {
        peers[1] = connect();
        peers[2] = connect();
        // With Bob and these two connected, three peers in all, the server stops being
        // discoverable.
        assertTrue(waitFor(3000, () -> discoverable() == DiscoveryAgent.NOT_DISCOVERABLE));
        peers[2].close();
        // Closing one peer, leaving two, makes the server discoverable to general inquiry again.
        assertTrue(waitFor(3000, () -> discoverable() == DiscoveryAgent.GIAC));
    }

    /**
     * Wraps the checked exception from getDiscoverable in an AssertionError so this can run inside
     * a waitFor lambda.
     */
    private static int discoverable() {
        try {
            return LocalDevice.getLocalDevice().getDiscoverable();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
