package navigator;

import java.util.Hashtable;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import lcdui.ConfirmForm;
import lcdui.MenuList;
import lcdui.ProgressForm;
import lcdui.TimedAlert;
import rms.RecordForm;
import rms.RecordListScreen;
import pelrenex.Start;

/**
 * Edit form for one place record: the key is a cell id and the value is a place name. After a save
 * it rewrites the matching row of the list it was opened from.
 */
public final class CellForm
    extends RecordForm {
	
    private MenuList cellList;

    /**
     * Used when editing a list row. cellList and startIndex name the row that saveRecords
     * rewrites.
     */
    protected CellForm(RecordListScreen recordScreen,
                       Hashtable data, int action, String title, CommandListener listener, Display display, Displayable backScreen, MenuList cellList, int startIndex, String key, String value) {
        super(recordScreen, data, title, listener, display, backScreen,
              startIndex, key, value);
        this.cellList = cellList;
    }
    
    /**
     * Opens the form on Start.places without a list row to keep in step.
     */
    protected CellForm(RecordListScreen recordScreen, int action, String title,
            CommandListener listener, Display display, Displayable backScreen) {
    	
    	super(recordScreen, Start.places, action, title, listener, display, backScreen);
    }


   /**
     * Processes user action to add a new record.
     */
    public final void startAdd() {
    	
        // Validation runs first because the key is parsed with Integer.valueOf below.
        if (!validateInput()) {
            return;
        }

        // Does record with the same key exist?
        if (hasRecord(Integer.valueOf(keyField.getString()))) {
        	
			// An existing key turns the add into a question. If the user confirms, onConfirm
			// switches action from 8 (add) to 9 (change).
			display.setCurrent(new ConfirmForm("", listener, display, this,
					this, Start.dictionary.translate("CELL") + " "
							+ keyField.getString() + " "
							+ Start.dictionary.translate("ALREADY_EXISTS_CHANGE")));
        } else {
        	
            // A progress form is created only when SettingsMenu.addEnabled is 1.
            if (SettingsMenu.addEnabled == 1)
            	progress = new ProgressForm(getTitle(), Start.dictionary.translate("ADDING"),
						listener, display, this);
            
            super.startAdd();
        }
    }


    /**
     * Saves created or changed record into the record store.
     */
    protected final void saveRecords() {

        super.saveRecords();

        // Nothing more to update without a record key
        if (presetKey == null) {
            return;
        }

        // Update cellList with the changed cell entry
            
        String oldString = cellList.getString(startIndex);
        
        // The row is rewritten only when cell ids are shown and the old text starts or ends with
        // the key. For example, key 1234 and value "Home" give "1234: Home", the same form
        // NavigatorList uses.
        if (ViewSettingsScreen.cellFlag == 1 && (oldString.startsWith(keyField.getString()) || oldString.endsWith(keyField.getString()))) {
        	
            // Deleting and inserting at the same index keeps the row in its place.
            cellList.delete(startIndex);
            
            cellList.insert(startIndex, keyField.getString() + ": " + valueField.getString(), null);
        }
    }


    /**
     * Processes user action to update a record.
     */
    public final void startChange() {
        if (!validateInput()) {
            return;
        }

        // Does record with this key exist?
        if(hasRecord(Integer.valueOf(keyField.getString()))) {
        	// A progress form is created only when SettingsMenu.changeEnabled is 1.
        	if (SettingsMenu.changeEnabled == 1)
        		progress = new ProgressForm(getTitle(), Start.dictionary.translate("CHANGING"), listener, display, this);
            super.startChange();
        } else {
            // A missing key turns the change into a question. If the user confirms, the action
            // switches to add.
            display.setCurrent(new ConfirmForm("", listener, display, this, this, Start.dictionary.translate("CELL") + " " + keyField.getString() + " " + Start.dictionary.translate("NO_EXISTS_ADD")));
        }
    }

    /**
     * Processes user action to remove a record.
     */
public final void startDelete() {
		
        if (!validateInput()) {
        	
            return;
            
        } else if(!hasRecord(Integer.valueOf(keyField.getString()))) {
        	
            // Deleting an unknown key only warns and never asks for confirmation.
            display.setCurrent(new TimedAlert(Start.dictionary.translate("CELL") + " " + keyField.getString() + " " + Start.dictionary.translate("NO_EXISTS."), AlertType.WARNING, display, this));
            
        } else {
        	
            // Nothing is removed until onConfirm runs.
            display.setCurrent(new ConfirmForm("", listener, display, this, this, Start.dictionary.translate("IS_DELETE_CELL")+" "+keyField.getString()+Start.questionSuffix));
            
        }
    }


    /**
     * Called by ConfirmForm when the operation to complete was confirmed by the
     * user.
     */
    public final void onConfirm () {
        // A confirmed add turns into a change and a confirmed change into an add
        switch (action) {
        // 8 is add, 9 is change and 10 is delete. Confirming an add or a change swaps one for the
        // other; a delete keeps its action.
        case 8:
            if (SettingsMenu.changeEnabled == 1)
        		progress = new ProgressForm(Start.dictionary.translate("CHANGE"),
        				Start.dictionary.translate("CHANGING"), listener,
        				display, this);
            action = 9;
            break;
        case 9:
            if (SettingsMenu.addEnabled == 1)
            	progress = new ProgressForm(Start.dictionary.translate("ADD"),
        				Start.dictionary.translate("ADDING"), listener, display,
        				this);
            action = 8;
            break;
        case 10:
            if (SettingsMenu.deleteEnabled == 1)
            	progress = new ProgressForm(getTitle(),
        				Start.dictionary.translate("DELETING"), listener, display,
        				this);
            break;
        }

        // The store work runs off the UI thread through this form's run().
        new Thread(this).start();
    }

    /**
     * Find goes through the base change path. Its progress form returns to previous, not to this
     * form.
     */
    public final void startFind() {
    	if (SettingsMenu.findEnabled == 1)
        	progress = new ProgressForm(getTitle(),
    				Start.dictionary.translate("FINDING"), listener, display,
    				previous);
        super.startChange();
	}

	public final String keyLabel ()
    {
        return	Start.dictionary.translate("CELL");
    }


    public final String valueLabel ()
    {
        return	Start.dictionary.translate("PLACE");
    }
}
