package navigator;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import lcdui.Callback;
import lcdui.ConfirmForm;
import lcdui.MenuList;
import pelrenex.Start;

/**
 * Editor for the place database (index 0) and the history notes (index 1). It offers a view of
 * each and a clear-all that asks for confirmation first.
 */
public final class EditorMenu extends MenuList
	implements Callback {
	
    
    public EditorMenu(final String title, final int listType,
            CommandListener listener, Display display, Displayable backScreen) {
		
		super(title, listType, listener, display, backScreen);

	}

    private void showClearConfirm() {
    	
    	// Any other index shows no confirmation.
    	switch (getSelectedIndex()) {
    		
    	case 0:
    		
    		display.setCurrent(new ConfirmForm("", listener, display, this, this, Start.dictionary.translate("IS_CLEAR_ALL")+
    				" "+Start.dictionary.translate("PLACE_DATABASE")+Start.questionSuffix));
    		
    		break;
    		
    	case 1:
    		
    		display.setCurrent(new ConfirmForm("", listener, display, this, this, Start.dictionary.translate("IS_CLEAR_ALL")+
    				" "+Start.dictionary.translate("HISTORY_NOTES")+Start.questionSuffix));
    	}
    	
	}

	public final boolean handleCommand (int commandType, int priority) {
        if (super.handleCommand(commandType, priority)) {
            return true;
        }

        // per screen, commands common for all lists
        switch (priority) {

        case 7:

            return onExit();
        
        // 8 and 9 match the priorities of the View and Clear All commands. Any priority but 7
        // returns true.
        case 8:

        	openEditSelected();
            break;
            
        case 9:

        	showClearConfirm();
            break;
        }

    	return true;

    }
    
    /**
     * Clearing is done through reload() on a new list for the selected store. For history,
     * HistoryList.reload shows a further confirmation.
     */
    public final void onConfirm () {
    	
    	switch (getSelectedIndex()) {
    	case 0:
    		//Record list screen
    		new RecordListScreen(Start.places, Start.placeKey,
							false, Start.dictionary.translate("PLACE_DATABASE"), MenuList.IMPLICIT, listener, display, this).reload();
    		break;
    	case 1:
    		//History screen
    		new HistoryList(Start.historyCache, Start.historyKey, false, Start.dictionary.translate("HISTORY_NOTES"), MenuList.IMPLICIT, listener, display, this).reload();
    		break;
    	}
        
    }

    public final void initCommands ()
    {
    	// Set list screen commands
        
    	super.initCommands();
        addCommand(new Command(Start.dictionary.translate("VIEW"), Command.ITEM, 8));
        addCommand(new Command(Start.dictionary.translate("CLEAR_ALL"), Command.ITEM, 9));
        
    	// The append order fixes indices 0 and 1, which the switches in this class rely on.
    	append(Start.dictionary.translate("PLACE_DATABASE"), null);
        append(Start.dictionary.translate("HISTORY_NOTES"), null);
    }

    /**
	 * Displays the data view form.
	 */
	private void openEditSelected() {
		
		switch (getSelectedIndex()) {
		// Viewing passes clearExisting as true, while clearing in onConfirm passes false.
		case 0:
		    // Open record list screen
    		new RecordListScreen(Start.places, Start.placeKey, true,
    				Start.dictionary.translate("PLACE_DATABASE"),
    				MenuList.IMPLICIT, listener, display, this);
    		break;
    	// Start.historyCache may still be null here; HistoryList.startLoad creates and loads it in
    	// that case.
    	case 1:
    		// Open history list screen
    		new HistoryList(Start.historyCache, Start.historyKey, true, Start.dictionary.translate("HISTORY_NOTES"), MenuList.IMPLICIT, listener, display, this);
    		break;
		}
	}
}
