package navigator;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import lcdui.MenuList;
import lcdui.RegistrationForm;
import pelrenex.Start;

/**
 * Service menu: Options, plus Registration while the application is unregistered.
 */
public final class OptionsMenu extends MenuList
{
    /**
     * Constructs a new instance of this class with the specified title.
     *
     * @param listener Command executor
     * @param display Current MIDlet display
     * @param backScreen Displayable from which current screen was open
     */
	public OptionsMenu(final String title, final int listType,
            CommandListener listener, Display display, Displayable backScreen) {
		
		super(title, listType, listener, display, backScreen);
	}


    public final boolean handleCommand (int commandType, int priority) {
        if (super.handleCommand(commandType, priority)) {
            return true;
        }

        // per screen, commands common for all lists
        switch (priority) {

        case 7:

            return onExit();
        }


        // Use getSelectedIndex() to determine which item in the list was selected.
        switch (getSelectedIndex()) {

        // Index 1 exists only when Start.registrationRequired added the Registration item. Otherwise the
        // list has one row.
        case 0:

        	return openOptions();

        case 1:

        	return openRegistration();
    	}

    	// Returning false indicates the command was not handled.
    	return false;

    }

    public final void initCommands ()
    {
    	super.initCommands();
        append(Start.dictionary.translate("OPTIONS"), null);
        
        // Must stay second, since handleCommand maps index 1 to registration.
        if (Start.registrationRequired)
        	append(Start.dictionary.translate("REGISTRATION"), null);
    }

    private boolean openOptions() {
    	new MainMenuScreen(Start.dictionary.translate("OPTIONS"), MenuList.IMPLICIT, listener, display, this);
    	
		return true;
	}

	private boolean openRegistration() {
    	new RegistrationForm(Start.dictionary.translate("REGISTRATION"), listener, display, this);
    	
		return true;
	}
}
