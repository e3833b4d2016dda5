/*
 * Stand-in: a replacement of MicroEmulator 2.0.4's socket:// handler, under its class name. The
 * original reads a port after the last ':' and throws on "socket://", the server socket on a
 * system-chosen port that SocketConnectionServer opens. The build puts stubs/ ahead of
 * MicroEmulator's jar; the connections themselves are MicroEmulator's.
 */
package org.microemu.cldc.socket;

import java.io.IOException;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection {

    /** socket://host:port is a socket to host and port; socket://:port or socket:// a server. */
    public javax.microedition.io.Connection open(String name) throws IOException {
        if (!org.microemu.cldc.http.Connection.isAllowNetworkConnection()) {
            throw new IOException("No network");
        }
        String address = name.substring("socket://".length());
        int colon = address.lastIndexOf(':');
        String host = colon < 0 ? address : address.substring(0, colon);
        int port = colon < 0 || colon == address.length() - 1 ? 0 : Integer.parseInt(address.substring(colon + 1));
        if (host.length() > 0) {
            return new SocketConnection(host, port);
        }
        return new ServerSocketConnection(port);
    }

    public void close() throws IOException {
    }
}
