package raltania;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.Supplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import raltania.game.BaseGame;
import raltania.graphics.GraphicUNO;

/**
 * Starts the MIDlet as MicroEmulator does, headless in this JVM (one MIDlet per JVM), and works
 * its keys and soft keys as a user would.
 */
public final class Emulator {

    public static raltaNia midlet;

    public static raltaNia start(String... options) {
        String[] args = new String[options.length + 3];
        System.arraycopy(options, 0, args, 0, options.length);
        args[options.length] = "--appclassloader";
        args[options.length + 1] = "system";
        args[options.length + 2] = "raltania.raltaNia";
        Headless.main(args);
        midlet = (raltaNia) MIDletBridge.getCurrentMIDlet();
        return midlet;
    }

    /** The game the MIDlet is running. */
    public static BaseGame game() {
        try {
            Field f = raltaNia.class.getDeclaredField("currentGame");
            f.setAccessible(true);
            return (BaseGame) f.get(midlet);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** The colour the canvas shows at x, y after a refresh. */
    public static int pixel(GraphicUNO canvas, int x, int y) {
        canvas.refresh();
        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(screen.getGraphics());
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** Taps a key on the screen shown. */
    public static void press(int keyCode) {
        DisplayAccess display = display();
        // A GameCanvas reads its key states under its own lock: holding it, no poll sees the key
        // held, so a thread that polls takes one tap as one press.
        synchronized (current()) {
            display.keyPressed(keyCode);
            display.keyReleased(keyCode);
        }
        sleep(150);
    }

    /** Taps the screen at x, y. */
    public static void tap(int x, int y) {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        sleep(150);
    }

    /**
     * Taps the key of a game action (Canvas.UP, FIRE...) on the canvas shown, and gives the
     * threads that poll the keys (every 500 ms in the game) time to read it.
     */
    public static void action(int gameAction) {
        press(((Canvas) current()).getKeyCode(gameAction));
        sleep(500);
    }

    /** Presses the soft key of the command with this label on the screen shown. */
    public static void command(String label) throws Exception {
        Displayable d = current();
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        Vector commands = (Vector) m.invoke(d);
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getLabel().equals(label)) {
                display().commandAction(c, d);
                return;
            }
        }
        throw new AssertionError("No command " + label + " on " + d);
    }

    /** Waits up to ms for a true answer; false if none came. */
    public static boolean waitFor(long ms, Supplier<Boolean> condition) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (condition.get()) {
                return true;
            }
            sleep(50);
        }
        return condition.get();
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
