package navigator;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import lcdui.TimedAlert;
import rms.RecordStoreManager;
import pelrenex.Start;

/**
 * History list built from Start.historyCache, whose keys run 1..n in the order cells were recorded.
 */
public final class HistoryList extends RecordListScreen
{
    private Integer cellId;
    private Object placeName;
    
    public HistoryList(Hashtable table, String recordStoreName, boolean clearExisting,
			String title, int listType, CommandListener listener, Display display,
			Displayable backScreen)
   {
    	super(table, recordStoreName, clearExisting, title, listType, listener, display, backScreen);
    }
    
   
    public final void addCommands ()
    {
      addCommand(new Command(Start.dictionary.translate("CHANGE"), Command.ITEM, 9));
      addCommand(new Command(Start.dictionary.translate("FIND"), Command.ITEM, 10));
      addCommand(new Command(Start.dictionary.translate("LOAD"), Command.ITEM, 11));
      addCommand(new Command(Start.dictionary.translate("CLEAR_ALL"), Command.ITEM, 13));
    }

    

    public final void startChange ()
    {
    	String id = "";
    	String place = "";
    	
       if (getSelectedIndex() < 0) return;
       // Turns the row text back into id and place. It is the reverse of formatItem: "Cell: 1234"
       // for an unknown place, "1234: Home" when cell ids are shown, and "Home" otherwise.
       String oldString = getString(getSelectedIndex());
       
       if (oldString.equals(Start.dictionary.translate("SERVICE_TEMPORARILY_UNAVAILABLE"))) {
    	   id = "";
    	   place = "";
    	   
       } else {
	    	if (NotesSettingsScreen.cellFlag == 0 && !oldString.startsWith(Start.dictionary.translate("CELL"))) {
	    		id = "";
	    		place = oldString;
	    		
	    	} else if (oldString.startsWith(Start.dictionary.translate("CELL"))) {
	    		
	    		String substr = Start.dictionary.translate("CELL")+":";
	    		// The +1 skips the space after the colon. With the label "Cell", "Cell:" has
	    		// length 5, so "Cell: 1234" yields "1234".
	    		id = oldString.substring(substr.length()+1, oldString.length());
	    		place = "";
	    		
	    	} else {
	    		id = oldString.substring(0, oldString.indexOf(":"));
	    		// The +2 skips ": ", so "1234: Home" yields "Home".
	    		place = oldString.substring(oldString.indexOf(":")+2, oldString.length());
	    	}
	    	
       }
    	   
       // Opens the edit form with action 9 (change). This list and the selected index are passed
       // so the row can be rewritten after the save.
       display.setCurrent(new CellForm(new RecordListScreen(Start.placeKey, listener, display, this), Start.places, 9, Start.dictionary.translate("CHANGE"), listener, display, this, this, getSelectedIndex(), id, place));
   }


    /**
     * Prune records.
     */
    public final void reload ()
    {
    	showConfirm(Start.dictionary.translate("HISTORY_NOTES"));
    }

    protected final void clearEntries() {
		Start.historyCache.clear();
	}


    private String formatItem (int index)
    {
    	
    	// The values are cell ids stored as Integers, with -1 meaning the service was unavailable.
    	// Parsing the text gives the Integer key used in Start.places.
    	cellId = Integer.valueOf(Start.historyCache.get(new Integer(index)).toString());
    	
    	placeName = Start.places.get(cellId);
    	
		if (placeName != null) {
			
			if (NotesSettingsScreen.cellFlag == 1) {
				
				return (cellId.toString() + ": " + placeName.toString());
				
			} else {
				return (placeName.toString());
				
			}
			
		} else {
			
			// A cell with no place name, including -1, is shown by its id.
			return (Start.dictionary.translate("CELL")+": "+cellId.toString());
		}
		
    }


    /**
     * Loads records into form
     */
    public final void startLoad ()
    {
    	// The cache is created and loaded from the store only once. Later calls reuse it until
    	// saveHistory clears it.
    	if (Start.historyCache == null) {
    		
    		// Load location history at start.
    		Start.historyCache = new Hashtable<Integer, Object>();
    		HistoryList.loadTables((byte)0, display);
    	}
    	
        super.startLoad();
    }


    /**
     * Shows loaded entries.
     *
     * @param pageUpdate number of entries shown per progress bar step
     */
    protected final void showEntries (final int pageUpdate)
    {
        int entryNum = Start.historyCache.size();
        int cnt = 0;

        // The loop runs from 1 to size because addToHistory numbers entries from 1 with no gaps.
        for (int i = 1; i <= entryNum; i++) {
            append(formatItem(i), null);

            // Advance the progress bar every pageUpdate entries
            if (progressGauge != null && progressGauge.isIndefinite()) {

                // The bar moves one step per pageUpdate appended rows. For example, 25 rows with
                // pageUpdate 10 move it twice.
                cnt++;
                if (cnt >= pageUpdate) {

                    progressGauge.setProgress(progressGauge.getProgress() + 1);
                    cnt = 0;
                }
            }
        }
    }
    
    
    public static void saveHistory(String recordStoreName, boolean keepCache, Display display, Displayable confirmListener) {
    	
    	RecordStoreManager rsManager = new RecordStoreManager(display, null);
    	
        // Open/Create record store for storing location app data
        if(!rsManager.openStore(
                recordStoreName, true)) return;
        
        
        try {
        // Create byte array from string
	        byte[] data = Start.historyCache.toString().getBytes(Start.encoding);
	        	
		    rsManager.writeRecord(1, data, 0, data.length);
	        	
        } catch (UnsupportedEncodingException e) {
			display.setCurrent(
					new TimedAlert(
						e.toString(),
						AlertType.ERROR,
						display,
						confirmListener));
		} 

        rsManager.closeStore();
        
        // When keepCache is false the cache is dropped, so the next startLoad reads the store
        // again.
        if (!keepCache) Start.historyCache = null;
    }

}
