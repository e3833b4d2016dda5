/*
 * Runs one three-seat single-player game on a 240x320 screen, where the opponents' hands are
 * drawn. It also checks the code that shows an opponent's cards for a while, and tapping to select
 * and play a card. The tests share the game and run by name, so the one that plays a card runs
 * last.
 */
package raltania.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static raltania.Emulator.press;
import static raltania.Emulator.waitFor;
import static raltania.game.SinglePlayerTest.hand;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import raltania.Emulator;

/** A screen of 240x320 (MicroEmulator's resizable device): every hand shows. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LargeLayoutTest {

    /**
     * One game for the whole class, started once at the local player's turn.
     */
    private static BaseGame game;

    @BeforeClass
    public static void startGame() {
        Emulator.start("--resizableDevice", "240", "320");
        game = SinglePlayerTest.startAtLocalTurn(3);
        // Seat 2 is given a single red 1, so its one back is drawn at the top centre and turns red
        // when shown.
        game.getPlayer(2).setDeck(hand(new Card(Card.RED, Card.NORMAL, 1)));
    }

    private static int pixel(int x, int y) {
        return Emulator.pixel(game.getCanvas(), x, y);
    }

    @Test
    public void showsTheOpponentsCardBacksBesideTheTable() {
        // The emulator's resizable device really has the width asked for.
        assertEquals(240, game.getCanvas().getWidth());
        // The left player's hand, seat 1, in backs; the top player's one card, seat 2, in a back.
        assertEquals(0x808080, pixel(20, 160));
        // This point lies inside seat 2's one card, near the top centre of the screen.
        assertEquals(0x808080, pixel(120 - 15 + 5, 45));
    }

    @Test
    public void revealCodeShowsAnOpponentsCardsForSomeSeconds() {
        // 1911, then 2 seconds, then the player at seat 2.
        int[] keys = {Canvas.KEY_NUM1, Canvas.KEY_NUM9, Canvas.KEY_NUM1, Canvas.KEY_NUM1, Canvas.KEY_NUM2,
            Canvas.KEY_NUM2};
        for (int key : keys) {
            press(key);
        }
        // While the reveal lasts, seat 2's card shows its red face.
        assertTrue(waitFor(1000, () -> pixel(120 - 15 + 5, 45) == 0xFF0000));
        // Within four seconds the card turns back into a grey back, so the next test sees the
        // backs again.
        assertTrue(waitFor(4000, () -> pixel(120 - 15 + 5, 45) == 0x808080));
    }

    @Test
    public void z_tapsSelectAndPlayACardOnTheLocalTurn() {
        Card red5 = new Card(Card.RED, Card.NORMAL, 5);
        game.getTable().add2Discarded(new Card(Card.RED, Card.NORMAL, 3));
        game.setColor(Card.RED);
        game.getLocalPlayer().setDeck(hand(new Card(Card.BLUE, Card.NORMAL, 7), red5, new Card(Card.BLUE, Card.NORMAL, 1)));
        // Selecting the first card puts the known starting point of the selection before the taps.
        game.getLocalPlayer().setAtual(0);
        // Three cards span x 90 to 150 from y 252: the second is at 105 to 120.
        Emulator.tap(110, 270);
        // The first tap on an unselected card only selects it, at index 1.
        assertTrue(waitFor(2000, () -> game.getLocalPlayer().getAtualCardP() == 1));
        Emulator.tap(110, 270);
        // Tapping the selected card plays it; red 5 matches red 3, so it becomes the up card.
        assertTrue(waitFor(2000, () -> game.getTable().getUpCard() == red5));
    }
}
