package navigator;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import lcdui.BaseForm;
import lcdui.ProgressForm;
import lcdui.TimedAlert;
import rms.RecordStoreManager;
import pelrenex.Start;

/**
 * Scan period editor. The value is stored as decimal text in record 15 of Start.storeName and
 * read by NavigatorList when polling starts.
 */
public final class ScanSettings extends BaseForm implements Runnable {
	
	/** Scanning period in seconds. */
	protected static int scanSeconds;
	
	/**
	 * Used when the store cannot be opened, record 15 is absent, or the entered value is zero or
	 * less.
	 */
	protected static int defaultScanSeconds = 1;
	
	private TextField secondsField;
	
	private ProgressForm progress;
	
	public ScanSettings(String title, CommandListener listener, Display display, Displayable backScreen) {
		
		super(title, listener, display, backScreen);
	}
	
	
    public final boolean handleCommand (int commandType, int priority) {
        if (super.handleCommand(commandType, priority))
        {
            return true;
        }

        // Kind 7 leaves the form. Any other unhandled command saves.
        switch (priority) {
        case 7:
        	return onExit();
        
        default:
        	startSave();
        }
        
        return true;
    }
    
    public final void initCommands() {
    	
    	super.initCommands();
    	
    	// Add the Save command
    	addCommand(new Command(Start.dictionary.translate("SAVE"),
    			Command.ITEM, 8));
    	
    	// Add the scanning period input field
    	secondsField = new TextField(Start.dictionary.translate("SCANNING_SEC"), "", 6, TextField.NUMERIC);
    	// The field accepts at most 6 digits.
    	append(secondsField);
    	
    	// The stored value is loaded before the field text is set, so the field shows it.
    	loadSeconds(display, this);
    	
    	secondsField.setString(String.valueOf(scanSeconds));
    }
    
    /**
	 * Loads the Scan period in seconds from record store.
	 * 
	 * @see navigator.ScanSettings#saveSeconds(Display, Displayable)
	 */
	protected static void loadSeconds(Display display, Displayable confirmListener) {
		// Load user settings
		RecordStoreManager rsManager = new RecordStoreManager(display, confirmListener);

		// Open/Create record store for storing user settings
		if (!rsManager.openStore(Start.storeName, true)) {
			scanSeconds = defaultScanSeconds;
			return;
		}

		String s = null;
		if ((s = rsManager.readRecord(15)) == null) {
			scanSeconds = defaultScanSeconds;

		} else {
			try {
				// If parsing fails, scanSeconds keeps its earlier value, which is 0 if nothing was
				// ever loaded.
				scanSeconds = Integer.parseInt(s);
			} catch (NumberFormatException e) {
				display.setCurrent(
						new TimedAlert(
							e.toString(),
							AlertType.ERROR,
							display,
							confirmListener));
			}

		}

		rsManager.closeStore();

		return;

	}
    
    /**
     * Synchronized so that two save threads do not interleave the parse and the write.
     */
    public final synchronized void run() {
    	
    	try {
    		
            // An empty field throws here. scanSeconds then keeps its old value, and the check
            // below still runs.
            scanSeconds = Integer.parseInt(secondsField.getString());
        } catch (NumberFormatException ne) {
        	
    		display.setCurrent(
					new TimedAlert(
						ne.toString(),
						AlertType.ERROR,
						display,
						previous));
        }
    	// Zero or negative periods fall back to the default of 1 second.
    	if (scanSeconds <= 0) {
    		scanSeconds = defaultScanSeconds;
    		
    	}

    	saveSeconds(display, this);
    	if (progress != null) {
    		progress.finish();
    	}
    }
    
    private void startSave()
    {
    	if (SettingsMenu.saveEnabled == 1)
    		progress = new ProgressForm(getTitle(), Start.dictionary.translate("SAVING"), listener, display, this);
        new Thread(this).start();
    }
    
    
    
    /**
	 * Saves the Scan period in seconds to the preferences record store and
	 * restarts polling of the active navigator screen.
	 * 
	 * @see navigator.ScanSettings#loadSeconds(Display, Displayable)
	 */
	protected static void saveSeconds(Display display, Displayable confirmListener) {
		// Load user settings
		RecordStoreManager rsManager = new RecordStoreManager(display, confirmListener);

		// Open/Create record store for storing location app data
		if (!rsManager.openStore(Start.storeName, true)) {
			return;
		}

		try {

			// Create byte array from string
			byte[] data = String.valueOf(scanSeconds).getBytes(Start.encoding);

			rsManager.writeRecord(15,
							data, 0, data.length);

		} catch (UnsupportedEncodingException e) {
			
			display.setCurrent(
					new TimedAlert(
						e.toString(),
						AlertType.ERROR,
						display,
						confirmListener));
		}

		rsManager.closeStore();
		
		// Re-start location screen polling with new setting
		if (NavigatorList.activeInstance == null) {
			// With no running navigator there is no polling to restart.
			return;
		}

		// The poller is given milliseconds: 5 seconds become 5000.
		NavigatorList.poller.startPolling(NavigatorList.activeInstance, (scanSeconds * 1000), Start.timeoutMillis, Start.retryMillis);
		
	}

}
