package raltania.game.multiplayerg;

import static raltania.Emulator.current;
import static raltania.Emulator.waitFor;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.Socket;
import java.net.URL;

import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import raltania.Emulator;
import raltania.MultiPlayerForm;
import raltania.graphics.Menu;
import unome.SessionServer;

/** The session service on loopback, the multiplayer form as a user fills it, and a peer's frames. */
final class Net {

    /** Starts the session service stand-in, unless one listens already. */
    static void startSessionService() throws IOException {
        try {
            SessionServer.start();
        } catch (BindException running) {
        }
    }

    /** The body the session service answers. */
    static byte[] ask(String request) throws IOException {
        InputStream in = new URL(SocketConnectionServer.SERVER_SESSION + "/multiplayer/" + request).openStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1;) {
            body.write(b);
        }
        return body.toByteArray();
    }

    /** From the main menu, Multiplayer, then the form filled in: type 0 Bluetooth, 1 Internet; action 0 Join, 1 Create. */
    static MultiPlayerForm form(int type, int action, String name, String session) {
        assertTrue(waitFor(8000, () -> current() instanceof Menu));
        Emulator.action(Canvas.DOWN);
        Emulator.action(Canvas.FIRE);
        assertTrue(waitFor(3000, () -> current() instanceof MultiPlayerForm));
        MultiPlayerForm form = (MultiPlayerForm) current();
        ChoiceGroup types = (ChoiceGroup) form.get(0);
        types.setSelectedIndex(type, true);
        form.itemStateChanged(types);
        ((ChoiceGroup) form.get(1)).setSelectedIndex(action, true);
        ((TextField) form.get(2)).setString(name);
        if (type == 1) {
            ((TextField) form.get(3)).setString(session);
        }
        return form;
    }

    /** Waits up to ms for an alert with this text, then for the multiplayer form it returns to. */
    static void alertThenForm(String text, long ms) {
        assertTrue(waitFor(ms, () -> current() instanceof Alert && text.equals(((Alert) current()).getString())));
        assertTrue(waitFor(5000, () -> current() instanceof MultiPlayerForm));
    }

    /** Whether the chat form is the screen shown. */
    static boolean chatShown() {
        return current() instanceof Form && "xUNO ME".equals(current().getTitle());
    }

    /** The chat form's newest message, "label text". */
    static String newest() {
        if (!chatShown()) {
            return "";
        }
        Form chat = (Form) current();
        return chat.size() < 2 ? "" : chat.get(1).getLabel() + " " + ((StringItem) chat.get(1)).getText();
    }

    static Object field(Object o, String name) throws ReflectiveOperationException {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** A peer across a socket or a Bluetooth connection, speaking DataListener's frames. */
    static final class Peer {
        final InputStream in;
        final OutputStream out;
        final Closeable connection;

        Peer(Socket socket) throws IOException {
            this(socket.getInputStream(), socket.getOutputStream(), socket);
            socket.setSoTimeout(10000);
        }

        Peer(StreamConnection connection) throws IOException {
            this(connection.openInputStream(), connection.openOutputStream(), connection::close);
        }

        private Peer(InputStream in, OutputStream out, Closeable connection) {
            this.in = in;
            this.out = out;
            this.connection = connection;
        }

        /** Closes the streams and the connection: a Bluetooth connection ends only with all three. */
        void close() throws IOException {
            in.close();
            out.close();
            connection.close();
        }

        void send(String frame) throws IOException {
            out.write((frame + (char) DataListener.DATA_DELIMITER).getBytes("ISO-8859-1"));
            out.flush();
        }

        /** The next frame, without its delimiter; null at the end of the stream. */
        String read() throws IOException {
            StringBuilder frame = new StringBuilder();
            for (int b; (b = in.read()) != -1;) {
                if (b == DataListener.DATA_DELIMITER) {
                    return frame.toString();
                }
                frame.append((char) b);
            }
            return null;
        }
    }
}
