/*
 * Checked exception for a selection move or card play that cannot be made.
 */
package raltania.game;

public class InvalidMove extends Exception {

    public InvalidMove() {
        super();
    }

    public InvalidMove(String m) {
        super(m);
    }
}
