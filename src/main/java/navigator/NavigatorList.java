/*
 * Shows the phone's current cell as rows in a list that a LocationPoller updates through
 * onLocationUpdate. Start and stop run on a worker thread: initCommands sets state 0, and a
 * confirmed stop sets state 1. The start branch adds the commands, prepares Start.historyCache,
 * loads the scan period and starts polling. The stop branch halts polling, clears activeInstance
 * and saves the history. The static poller and activeInstance are shared with
 * ScanSettings.saveSeconds, which uses them to restart polling with a new period. Each row is
 * parsed back into a key and a value when it is opened in a CellForm.
 */
package navigator;

import java.util.Hashtable;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Ticker;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import lcdui.Callback;
import lcdui.ConfirmForm;
import lcdui.MenuList;
import lcdui.ProgressForm;
import lcdui.TimedAlert;
import location.LocationInfo;
import location.LocationPoller;
import rms.RecordStoreManager;
import pelrenex.Start;

public final class NavigatorList extends MenuList
    implements Callback, Runnable {

	/**
	 * Last available cell id. It is set only when an update reports an available cell, and
	 * showCurrentCell formats it.
	 */
	private int currentCell;
	
	/**
	 * Static so ScanSettings.saveSeconds can restart polling. It is replaced by a new poller on
	 * each start.
	 */
	protected static LocationPoller poller;
	
	/**
	 * Assigned by create and set to null by the stop branch, which tells ScanSettings that no
	 * navigator is polling.
	 */
	public static NavigatorList activeInstance;
	
	/**
	 * Chooses the run branch: 0 starts and 1 stops. It must be set before the thread is started.
	 */
	private byte state;
	
	private Object place;
	
	/**
	 * Stays null when the matching setting is off. The stop branch then shows previous itself,
	 * since no ProgressForm will.
	 */
	private ProgressForm progress;
	
	private NavigatorList (String title, CommandListener listener, Display display, Displayable backScreen) {
		super(title, MenuList.IMPLICIT, listener, display, backScreen);
	}

	
	/**
	 * Using size plus one keeps the keys running 1..n, which HistoryList.showEntries relies on.
	 * With three entries, the new key is 4.
	 */
	private static void addToHistory(Integer cellId) {
		
		// Add a record to the location history
		Start.historyCache.put(new Integer(Start.historyCache.size()+1), cellId);
	}
	

	/**
	 * Appends one row in one of three forms and selects it. For example, cell 1234 with place Home
	 * gives "1234: Home" when cellFlag is 1, "Home" when it is 0, and the CELL text plus ": 1234"
	 * when the cell has no place.
	 */
	private synchronized void showCurrentCell() {
		
		// Show cell in its short or long name form
		place = Start.places.get(new Integer(currentCell));
		
		if (place != null) {
			
			if (ViewSettingsScreen.cellFlag == 1) {
				
				setSelectedIndex(append(String.valueOf(currentCell)+": "+place.toString(), null), true);
				
			} else {
				setSelectedIndex(append(place.toString(), null), true);
			}
			
		} else {
			
			setSelectedIndex(append(Start.dictionary.translate("CELL")+": "+String.valueOf(currentCell), null), true);
		}
		
	}
	
	/**
	 * Returns false and only asks for confirmation. Stopping happens later in onConfirm, if the
	 * user agrees.
	 */
	public final boolean goBack() {
		
        	// Stop program?
        	display.setCurrent(new ConfirmForm("", listener, display, this, this, Start.dictionary.translate("PROGRAM_STOP")+" "+Start.dictionary.translate("NAVIGATOR")+Start.questionSuffix));
        	
            return false;
    }


    private synchronized boolean openChangeForm() {
    	
    	String id = "";
    	String place = "";
    	
    	// With no row selected, the command counts as handled and no form opens.
    	if (getSelectedIndex() < 0) return true;
    	String oldString = getString(getSelectedIndex());
    	
    	if (oldString.equals(Start.dictionary.translate("SERVICE_TEMPORARILY_UNAVAILABLE"))) {
    		
    		id = "";
    		place = "";
    		
    	} else if (ViewSettingsScreen.cellFlag == 0 && !oldString.startsWith(Start.dictionary.translate("CELL"))) {
    		id = "";
    		place = oldString;
    		
    	} else if (oldString.startsWith(Start.dictionary.translate("CELL"))) {
    		
    		String substr = Start.dictionary.translate("CELL")+":";
    		// A row "T: 1234", where T is the CELL text, skips T, the colon and the space to give
    		// the id "1234".
    		id = oldString.substring(substr.length()+1, oldString.length());
    		place = "";
    		
    	} else {
    		// For "1234: Home", the colon is at index 4, so id is "1234" and the place starts two
    		// characters later, at "Home".
    		id = oldString.substring(0, oldString.indexOf(":"));
    		place = oldString.substring(oldString.indexOf(":")+2, oldString.length());
    	}
    	
        // Opens as a change (action 9) and passes this list and the selected index, so
        // CellForm.saveRecords can replace the edited row in place.
        display.setCurrent(new CellForm(new RecordListScreen(Start.placeKey, listener, display, this), Start.places, 9, Start.dictionary.translate("CHANGE"), listener, display, this, this, this.getSelectedIndex(), id, place));
    	
        return true;
    }
    
	/**
	 * Synchronized, like size and removeItems, so the poller thread and user commands don't change
	 * the rows at the same time.
	 */
	public final synchronized void delete(int elementNum) {
		
		super.delete(elementNum);
		
	}
    
    /**
     * Removes the first count rows by deleting index 0 again and again.
     */
    public final synchronized void removeItems(int count) {
    	
    	for (int i = 0; i < count; i++) delete(0);
    	
    }
    

    /**
     * Handles command actions.
     *
     * @param commandType command type
     * @param priority command priority
     * @return true if handled
     */
    public final boolean handleCommand (int commandType, int priority)
    {
        if (super.handleCommand(commandType, priority)) {

            return true;
        }

        switch (priority) {
            case 7:

                return super.onExit();

        	case 8:	// Change record

        		return openChangeForm();
            

            case 9:

                return openEditor();
            

            case 10:

                return openService();
        }

        // Priorities not listed here are still reported as handled.
        return true;
        
    }


    /**
     * Called by ConfirmForm when the selected operation was confirmed by the
     * user.
     */
    public final void onConfirm()
    {
        // Start thread to stop NavigatorList
    	if (SettingsMenu.stopEnabled == 1)
    		progress = new ProgressForm(getTitle(), Start.dictionary.translate("STOPING"), listener, display, previous);
        state = 1;
        // Runs the thread of activeInstance, the instance that create registered, with state 1.
        new Thread(activeInstance).start();
    }


    private boolean openEditor() {
    	new EditorMenu(Start.dictionary.translate("EDITOR"), MenuList.IMPLICIT, listener, display, this);
    	
		return true;
	}

	public static NavigatorList create (String title, CommandListener listener, Display display, Displayable backScreen)
    {
    	activeInstance = new NavigatorList(title, listener, display, backScreen);
        return activeInstance;
    }
    

    public final synchronized void initCommands() {
    	
    	if (SettingsMenu.startEnabled == 1)
    		progress = new ProgressForm(getTitle(), Start.dictionary.translate("STARTING"), listener, display, this);
        // Each call to initCommands starts a new worker thread for the start branch.
        state = 0;
        new Thread(this).start();
    }


    /**
     * An update with the same cell id as the published one is ignored. Otherwise the published
     * cell is replaced only at the end, so the unavailable check below still compares against the
     * previous cell.
     */
    public final synchronized void onLocationUpdate(LocationPoller poller, LocationInfo newCellInfo) {
    	
    	// Got same cell info?
        if (poller.getPublishedCell().getReader().getCellId() == newCellInfo.getReader().getCellId()) {
        	
            return;
            
        } else { 	// New Cell
        	
        	switch (ViewSettingsScreen.viewMode) {
        	
        	case 0:
        		
		        	// View mode 0 keeps a single row by deleting the old row before appending.
		        	// Other modes let rows build up.
		        	if (size() > 0) {	// Not first run
		
				        // Delete the old cell
						delete(0);
		        	}
        	
        	default:
        	}
        	
        	showNewPlaceWarning();
        	
            // An unavailable cell leaves currentCell unchanged and adds a notice row instead of a
            // place.
            if (newCellInfo.isAvailable()) {
            	
                currentCell = newCellInfo.getReader().getCellId();
                
                showCurrentCell();
                
                // Save current cell in location history
                if (NotesSettingsScreen.wayMode != 0)
                	addToHistory(new Integer(currentCell));
	                
            	
            } else if (poller.getPublishedCell().getReader().getCellId() != -1) { // Service temporarily unavailable; logged only once while it lasts.
            	
                setSelectedIndex(append(Start.dictionary.translate("SERVICE_TEMPORARILY_UNAVAILABLE"), null), true);
                
                if (NotesSettingsScreen.wayMode != 0)
                    addToHistory(new Integer(-1));
            }

            // Update local reference
            poller.setPublishedCell(newCellInfo);
            
            
        }

    }

    /**
	 * Shows new place warning message according to user settings.
	 */
	private void showNewPlaceWarning() {
		
		// Mode 0 stays silent. Mode 1 alerts only while this list is on screen, and the alert
		// returns to that screen. Other values do nothing.
		switch (SettingsMenu.newPlaceEnabled) {
		//Silent
		case 0: return;
		//MessageBox
		case 1:
			if (!(display.getCurrent() instanceof NavigatorList)) {
				
				return;
			}
				
			display.setCurrent(
				new TimedAlert(Start.dictionary.translate("NEW_PLACE"), 
					AlertType.WARNING, 
					display, 
					display.getCurrent()));
			
			break;
		}
	}


	/**
     * Executes user start or stop request in a separate thread.
     */
    public final void run ()
    {
        switch (state) {
        case 0:			// Execute user start request in separate thread

        	addCommand(new Command(Start.dictionary.translate("EXIT"), Command.EXIT, 7));
        	addCommand(new Command(Start.dictionary.translate("STOP"), Command.BACK, 2));
        	addCommand(new Command(Start.dictionary.translate("CHANGE"), Command.ITEM, 8));
            addCommand(new Command(Start.dictionary.translate("EDITOR"), Command.ITEM, 9));
            addCommand(new Command(Start.dictionary.translate("SERVICE"), Command.ITEM, 10));
	
            // Falls back to the fixed text when the dictionary has no translation.
            if (Start.registrationRequired) {
		         
		         String defaultString = "It is required registration";
		         String tickerText = Start.dictionary.translate("IT_IS_REQUIRED_REGISTRATION");
		         
		         // Show a ticker
		         Ticker ticker = new Ticker(
		               (tickerText == null ? defaultString : tickerText));
		         setTicker(ticker);
		     }
            
            // Prepare cell history record store
            if (NotesSettingsScreen.wayMode != 0) {
        		
        		// A new empty cache is made only when wayMode is not 0. Mode 1 also deletes the
        		// stored log, and other modes reload it. With mode 0, addToHistory is never
        		// called.
        		Start.historyCache = new Hashtable<Integer, Object>();
            	
            	// Clear old history?
				if (NotesSettingsScreen.wayMode == 1) {
					
					try {
						
						// Delete the location log
						RecordStoreManager.deleteStore(Start.historyKey);
						
					} catch (RecordStoreNotFoundException e) {
						// No old history to delete
					} catch (RecordStoreException e) {
						// Ignored
					}
					
				} else {
					// Load location history at start.
					HistoryList.loadTables((byte)0, display);
				}
            }
            
            
            // Start getting cell id changes
            ScanSettings.loadSeconds(display, this);
            // The period is loaded first so it can be converted to milliseconds here; a 5 second
            // setting gives 5000.
            poller = new LocationPoller();
            
	        poller.startPolling(this, ScanSettings.scanSeconds * 1000, Start.timeoutMillis, Start.retryMillis);

            break;

            
        // activeInstance is cleared before saving, so a saveSeconds call after this point no
        // longer restarts polling.
        case 1:
           // Execute user stop request in separate thread

            // Stop getting cell id changes
            poller.startPolling(null, -1, -1, -1);
            
            // Unset static reference to active NavigatorList
            activeInstance = null;

            // Saved with keepCache true, so historyCache stays loaded after the stop.
            if (Start.historyCache != null) {
            	
	         // Store location history to Log record
	         HistoryList.saveHistory(Start.historyKey,
					 true, display, this);
            }
            
            // Display current screen if not used by ProgressForm
            if (progress == null) display.setCurrent(previous);
        }

        // Runs after either branch and closes whatever progress form the branch's caller opened.
        if (progress != null) 
        	progress.finish();
    }
 
    public final synchronized int size() {
    	return super.size();
    }

	private boolean openService() {
		new OptionsMenu(Start.dictionary.translate("SERVICE"), MenuList.IMPLICIT, listener, display, this);
		
		return true;
	}
}
