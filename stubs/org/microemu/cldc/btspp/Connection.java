/*
 * Stand-in: MicroEmulator 2.0.4 has no btspp:// handler. This one, found by MicroEmulator under
 * its class name, hands the name on to BlueCove's connector, which opens the Bluetooth (JSR-82)
 * connection, on the emulated stack here (-Dbluecove.stack=emulator).
 */
package org.microemu.cldc.btspp;

import java.io.IOException;

import org.microemu.cldc.ClosedConnection;

import com.intel.bluetooth.MicroeditionConnector;

public class Connection implements ClosedConnection {

    public javax.microedition.io.Connection open(String name) throws IOException {
        return MicroeditionConnector.open(name);
    }

    public void close() throws IOException {
    }
}
