/*
 * Starts the MIDlet, waits for the main menu, moves down three times to the fourth entry, Exit,
 * and fires it; passes once MicroEmulator's current MIDlet is no longer the one started.
 */
package raltania;

import static org.junit.Assert.assertTrue;
import static raltania.Emulator.action;
import static raltania.Emulator.current;
import static raltania.Emulator.waitFor;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import raltania.graphics.Menu;

/** Exit ends the MIDlet: MicroEmulator goes back to its own launcher. */
public class ExitTest {

    @Test
    public void exitEndsTheMidlet() {
        Emulator.start();
        assertTrue(waitFor(3000, () -> current() instanceof Menu));
        // From the first entry, three downs reach index 3, the last one, where Menu stops moving
        // down.
        for (int i = 0; i < 3; i++) {
            action(Canvas.DOWN);
        }
        action(Canvas.FIRE);
        assertTrue(waitFor(3000, () -> MIDletBridge.getCurrentMIDlet() != Emulator.midlet));
    }
}
