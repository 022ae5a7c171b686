package navigator;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import lcdui.MenuList;
import pelrenex.Start;

/**
 * Navigator menu with Start, Editor and Service entries.
 */
public final class MainMenu extends MenuList
{
    /**
     * Constructs a new instance of this class with the specified title.
     *
     * @param backScreen Displayable from which current screen was open
     */
	public MainMenu(final String title, final int listType,
            CommandListener listener, Display display, Displayable backScreen) {
		
		super(title, listType, listener, display, backScreen);
	}


    public final boolean handleCommand (int commandType, int priority) {
        if (super.handleCommand(commandType, priority)) {
            return true;
        }

        // per screen, commands common for all lists
        switch (priority) {

        // 7 is the value of Command.EXIT.
        case 7:

	        return onExit();
        }

        // Perform the action here depending on the screen.
        // Use getSelectedIndex() to determine which item in the list was selected.
        switch (getSelectedIndex()) {

        case 0:	// Start

            return openNavigatorProcess();

        case 1:	// Editor

            return openEditor();

        case 2:

            return openService();
    	}

    	return false;

    }

    private boolean openEditor() {
    	new EditorMenu(Start.dictionary.translate("EDITOR"), MenuList.IMPLICIT, listener, display, this);
    	
		return true;
	}

	public final void initCommands ()
    {
        super.initCommands();
        
        // Changing this order changes which action each index in handleCommand runs.
        append(Start.dictionary.translate("START"), null);
        append(Start.dictionary.translate("EDITOR"), null);
        append(Start.dictionary.translate("SERVICE"), null);
    }

    private boolean openService() {
    	new OptionsMenu(Start.dictionary.translate("SERVICE"), MenuList.IMPLICIT, listener, display, this);
    	
		return true;
	}


    private boolean openNavigatorProcess() {
    	// create also sets NavigatorList.activeInstance, which ScanSettings uses to restart
    	// polling.
    	NavigatorList.create(Start.dictionary.translate("NAVIGATOR_PROCESS"), listener, display, this);
    	
    	return true;
	}
    
}
