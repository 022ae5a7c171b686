package navigator;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import lcdui.MenuList;
import pelrenex.Start;

/**
 * Top menu. Its only item, index 0, opens MainMenu.
 */
public final class RootMenu extends MenuList
{
    /**
     * Constructs a new instance of this class with the specified title.
     *
     * @param backScreen Displayable from which current screen was open
     */
    public RootMenu (final String title, final int type, CommandListener listener, Display display, Displayable backScreen) {
        super(title, type, listener, display, backScreen);
    }


    /**
     * Exits application.
     *
     * @return true if exited successfully
     */
    public final boolean goBack () {
        // Back from the top menu leaves the application.
        return onExit();
    }


    public final boolean handleCommand (int commandType, int priority) {
        if (super.handleCommand(commandType, priority)) {
            return true;
        }

        // per screen, commands common for all lists
        switch (priority) {

        // 2 and 7 are the values of Command.BACK and Command.EXIT; both exit.
        case 2:

            return onExit();

        case 7:

	        return onExit();
        }

        // Perform the action here depending on the screen.
        // Use getSelectedIndex() to determine which item in the list was selected.
        switch (getSelectedIndex()) {
            // Index 0 is the single "NAVIGATOR" item appended in initCommands.
            case 0:	// Navigator

                return openNavigator();
        }

        return false;
    }

    public final void initCommands ()
    {
        super.initCommands();
    	
        append(Start.dictionary.translate("NAVIGATOR"), null);
    }

   /**
     * Opens the navigator menu.
     *
     * @return true if opened successfully
     */
    private boolean openNavigator () {
    	new MainMenu(Start.dictionary.translate("NAVIGATOR"), MenuList.IMPLICIT, listener, display, this);
    	return true;
    }
}
