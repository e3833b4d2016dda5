/*
 * The MIDlet that owns the display and switches between the main menu, the help form and a
 * single-player game. Each return to the menu drops the current game reference and builds a new
 * Menu, which starts listening once shown; destroyApp stops a running game before releasing the
 * display.
 */
package raltania;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import raltania.game.BaseGame;
import raltania.game.SinglePlayer;
import raltania.graphics.Menu;

public class raltaNia extends MIDlet implements CommandListener {

    private Display display;
    
    /**
     * The running game, or null while a menu or form is shown; set only by createSinglePlayerGame.
     */
    private BaseGame currentGame = null;
    public raltaNia() {
        display = Display.getDisplay(this);
        // The menu is shown from the constructor, before startApp, which is left empty.
        setMain();
    }

    public void startApp() {
    }

    public void destroyApp(boolean unconditional) {
        if(currentGame != null)currentGame.stopPlaying();
        currentGame = null;
        display = null;
    }

    public void pauseApp() {
    }

    public Display getLCD() {
        return display;
    }

    public void setMain() {
        // Only drops the reference; it does not call stopPlaying on the game.
        currentGame = null;
        Menu mainM = new Menu(0, this);
        display.setCurrent(mainM);
        // Listening starts after the menu is made current.
        mainM.startListening();
    }

    public void setHelp() {
        Form helpForm = new Form("xUno ME - Help");
        helpForm.append(new StringItem("xUNO ME", "This game is based on original UNO made by Mattel "
                + "so it's not a copy of UNO.\n"
                + "The game aim is to discard all cards first. Each player starts with 7 "
                + "cards and a random card from the deck is put on the table. In your turn, the player just can discard"
                + " a card if it has some card with same color, same number, or same type of table card or wild draw four, and wild. When the player has one card, the player is compulsory to \"call xUno\""
                + "or it will be penalized with 3 cards.\n\n"));
        helpForm.append(new StringItem("Keyboard Commands:", "Left or 4: Move the selection to left.\n"
                + "Right or 6: Move the selection to right.\n"
                + "Fire or 5: Discard the selected card if possible.\n"
                + "0: Calls xUno when the player has 1 card.\n"
                + "5: Get a card from de deck if the player doesn't have a possible move.\n"
                + "1,3,7,9: Choose, respectively, the colors blue, green, red and yellow.\n"
                + "*: Back to main menu."));
        helpForm.append(new StringItem("Touchscreen Commands:", "Click in card to try discard it.\n"
                + "Click in deck to get one card.\n"
                + "Click in middle of discarded cards to call xUno.\n"
                + "Click in colored square to choose color."));
        // This is the form's only command, and commandAction sends any BACK command to setMain, so
        // it leads back to the menu.
        helpForm.addCommand(new Command("Back", Command.BACK, 0));
        helpForm.setCommandListener(this);
        display.setCurrent(helpForm);
    }

    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.BACK) {
            setMain();
        }
    }

    public void createSinglePlayerGame(int numberOfPlayers) {
        currentGame = new SinglePlayer(numberOfPlayers, this);
        // The game's canvas is shown before startGame sets playing.
        display.setCurrent(currentGame.getCanvas());
        currentGame.startGame();
    }
}
