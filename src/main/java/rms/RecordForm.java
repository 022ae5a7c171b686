/*
 * Adds, changes, deletes and finds integer-keyed text entries, keeping three things in step: an
 * in-memory Hashtable, the "key: value" lines of the RecordListScreen, and record 1 of the store,
 * which holds the table's toString text in Start.encoding. Each command's priority is its action
 * code (8 add, 9 change, 10 delete, 11 find). handleCommand stores that code in action and starts
 * a thread, and run reads action to choose the work. The list is edited on that thread, and then
 * saveRecords or deleteRecord rewrites the whole table into record 1. When the form was built with
 * a preset key, leaving it closes the list screen's store.
 */
package rms;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import lcdui.BaseForm;
import lcdui.Callback;
import lcdui.ProgressForm;
import lcdui.Start;
import lcdui.TimedAlert;

/**
 * run is synchronized on the form, so threads started by repeated commands take turns on the list
 * and table instead of interleaving.
 */
public class RecordForm extends BaseForm implements Callback, Runnable {
	
	private Hashtable records;
	public TextField keyField;
	public TextField valueField;
	private ChoiceGroup directionGroup;
	/**
	 * Written by handleCommand and read by run on the new thread and by validateInput, so it must
	 * be set before the thread starts.
	 */
	public int action;
	/**
	 * Set only by the first constructor; when non-null, run leaves list lines alone for add and
	 * change, and goBack and onExit close the store.
	 */
	protected String presetKey;
	protected RecordListScreen listScreen;
	protected ProgressForm progress;
	protected int startIndex;
	
	/**
	 * Opens with both fields filled from key and value and offers only CHANGE; action stays 0
	 * until a command arrives through handleCommand.
	 */
	protected RecordForm(RecordListScreen listScreen, Hashtable records, String title, CommandListener commandListener, Display display, Displayable displayable, int startIndex, String key, String value) {
		super(title, commandListener, display, displayable);
		this.listScreen = listScreen;
		this.records = records;
		presetKey = key;
		this.startIndex = startIndex;

		// NUMERIC input of up to 50 characters; saveRecords and deleteRecord parse it with
		// Integer.valueOf to get the table key.
		keyField = new TextField(keyLabel(), presetKey, 50, TextField.NUMERIC);
		append(keyField);
		addCommand(new Command(Start.dictionary.translate("CHANGE"), Command.ITEM, 9));
		
		valueField = new TextField(valueLabel(), value, 50, TextField.ANY);
		append(valueField);
	}
	
	/**
	 * The action argument only picks which command and fields are built; the action field itself
	 * is set later by handleCommand.
	 */
	protected RecordForm(RecordListScreen listScreen, Hashtable records, int action, String title, CommandListener commandListener, Display display, Displayable displayable) {
		super(title, commandListener, display, displayable);
		this.listScreen = listScreen;
		this.records = records;
		
		keyField = new TextField(keyLabel(), "", 50, TextField.NUMERIC);
		append(keyField);
		switch (action) {
		default:
			break;
			
		case 8:
			addCommand(new Command(Start.dictionary.translate("ADD"), Command.ITEM, 8));
			valueField = new TextField(valueLabel(), "", 50, TextField.ANY);
			append(valueField);
			break;

		// Change prefills both fields from the selected list line.
		case 9:
			addCommand(new Command(Start.dictionary.translate("CHANGE"), Command.ITEM, 9));
			valueField = new TextField(valueLabel(), "", 50, TextField.ANY);
			// With an empty list there is no line to parse, so the fields stay blank and the
			// constructor returns early.
			if (listScreen.size() == 0) {
				keyField.setString("");
				valueField.setString("");
				append(valueField);
				return;
			}
			// For the line "12: abc" the colon is at 2, so the key is "12" and the value starts at
			// 4, skipping ": ", giving "abc".
			String s = listScreen.getString(listScreen.getSelectedIndex());
			int colon = s.indexOf(":");
			keyField.setString(s.substring(0, colon));
			append(valueField);
			valueField.setString(s.substring(colon + 2, s.length()));
			break;

		// Delete builds no value field, so valueField stays null on this path.
		case 10:
			addCommand(new Command(Start.dictionary.translate("DELETE"), Command.ITEM, 10));
			if (listScreen.size() == 0) {
				keyField.setString("");
				return;
			} else {
				s = listScreen.getString(listScreen.getSelectedIndex());
				keyField.setString(s.substring(0, s.indexOf(":")));
			}
			break;

		// The four choices are indexes 0 to 3, which run's direction switch maps to search ranges.
		case 11:
			addCommand(new Command(Start.dictionary.translate("FIND"), Command.ITEM, 11));
			valueField = new TextField(valueLabel(), "", 50, TextField.ANY);
			append(valueField);
			directionGroup = new ChoiceGroup(Start.dictionary.translate("FIND_DIRECTION"), ChoiceGroup.EXCLUSIVE,
					new String[] { Start.dictionary.translate("FROM_START"), Start.dictionary.translate("FROM_END"), Start.dictionary.translate("UP"), Start.dictionary.translate("DOWN")}, null);
			append(directionGroup);
			break;
		}
	}
	
	public void startAdd() {
		new Thread(this).start();
	}

	/**
	 * A key that Integer.valueOf cannot parse, such as one past the int range, throws
	 * NumberFormatException, which is not caught here.
	 */
	protected void saveRecords() {
		if (Start.readOnly) {
			return;
		}
		
		try {
			records.put(Integer.valueOf(keyField.getString()), valueField.getString());
			// The whole table is serialized on each save, so record 1 always holds the full
			// current table text, not just the changed entry.
			byte data[] = records.toString().getBytes(Start.encoding);
			listScreen.writeRecord(1, data, 0, data.length);
		} catch (UnsupportedEncodingException uee) {
			display.setCurrent(new TimedAlert(uee.toString(), AlertType.ERROR, display, this));
		}
	}

	public void startChange() {
		new Thread(this).start();
	}

	/**
	 * Delete needs only a key and returns before the shared check, which reads valueField and
	 * would fail on the delete form.
	 */
	public final boolean validateInput() {
		switch (action) {
		default:
			break;
		case 10:
			if (keyField.getString().equals("")) {
				display.setCurrent(new TimedAlert(Start.dictionary.translate("REQUIRED_ALL_FIELDS"),
						AlertType.WARNING, display, this));
				return false;
			} else {
				return true;
			}
		}

		if (keyField.getString().equals("") || valueField.getString().equals("")) {
			display.setCurrent(new TimedAlert(Start.dictionary.translate("REQUIRED_ALL_FIELDS"),
					AlertType.WARNING, display, this));
			return false;
		} else {
			return true;
		}
	}

	/**
	 * A preset key means this form was opened with the store already open, so leaving closes it
	 * first.
	 */
	public final boolean goBack() {
		if (presetKey != null) {
			listScreen.closeStore();
		}

		return super.goBack();
	}

	public void startDelete() {
		new Thread(this).start();
	}

	private void deleteRecord() {
		// In read-only mode, as in saveRecords, neither the table nor the store is changed.
		if (Start.readOnly) {
			return;
		}
		
		try {
			records.remove(Integer.valueOf(keyField.getString()));
			byte[] data = records.toString().getBytes(Start.encoding);
			
			listScreen.writeRecord(1, data, 0, data.length);
		} catch (UnsupportedEncodingException uee) {
			display.setCurrent(new TimedAlert(uee.toString(), AlertType.ERROR, display, this));
		}
	}

	/**
	 * The base form gets the first chance; any command it leaves is treated by its priority as the
	 * action code, and every such command reports handled.
	 */
	public final boolean handleCommand(int commandType, int priority) {
		if (super.handleCommand(commandType, priority)) {
			return true;
		}
		
		this.action = priority;
		switch (this.action) {
		default:
			break;

		// Priority 7 exits without starting a thread.
		case 7:
			return super.onExit();

		case 8:
			startAdd();
			break;
			
		case 9:
			startChange();
			break;
			
		case 10:
			startDelete();
			break;
		case 11:
			startFind();
			break;
		}
		
		return true;
	}

	public void onConfirm() {
	}

	/**
	 * Keys are stored as Integer by saveRecords, so an Integer must be passed to find a match.
	 */
	public final boolean hasRecord(Object obj) {
		return records.containsKey(obj);
	}

	/**
	 * Closes the store like goBack, then returns to the previous screen.
	 */
	public final boolean onExit() {
		if (presetKey != null) {
			listScreen.closeStore();
		}
		return super.goBack();
	}

	public void startFind() {
		new Thread(this).start();
	}

	public String keyLabel() {
		return "record ID";
	}

	public String valueLabel() {
		return "value";
	}

	public final void initCommands() {
		super.initCommands();
	}

	/**
	 * action selects the work; progress, if set, is finished after every branch, including an
	 * empty or failed find.
	 */
	public final synchronized void run() {
		int position = 0;
		
		switch (action) {
		default:
			break;

		case 8:
			// With a preset key the list is not edited here; only the table and store are updated.
			// A key that already has a line loses the old one, so the list keeps one line per key.
			if (presetKey == null) {
				// For key "5" this finds the first line starting with "5: ", so "50: x" does not
				// match.
				position = indexOfPrefix(keyField.getString() + ": ");
				if (position >= 0) listScreen.delete(position);
				listScreen.append(keyField.getString() + ": " + valueField.getString(), null);
				// The new line is always last, so it is selected and shown.
				listScreen.setSelectedIndex(listScreen.size() - 1, true);
			}
			saveRecords();
			break;
			
		case 9:
			if (presetKey == null) {
				// The ": " suffix keeps key 1 from matching the line "12: x". A key with no line
				// gets one, as saveRecords adds it to the table.
				position = indexOfPrefix(keyField.getString() + ": ");
				// List.append returns the new line's index, so the set below rewrites that same
				// line with identical text.
				if (position < 0) position = listScreen.append(keyField.getString() + ": " + valueField.getString(), null);
				listScreen.set(position, keyField.getString() + ": " + valueField.getString(), null);
				listScreen.setSelectedIndex(position, true);
			}
			saveRecords();
			break;
			
		case 10:
			// The list line, if the key has one, is removed before the table entry and the stored
			// record.
			position = indexOfPrefix(keyField.getString() + ": ");
			if (position >= 0) listScreen.delete(position);
			deleteRecord();
			break;
			
		case 11:
			int start = 0;
			int end = 0;
			
			if (listScreen.size() == 0) {
				display.setCurrent(new TimedAlert(Start.dictionary.translate("NO_DATA_FOUND"), AlertType.INFO, display, previous));
				break;
			}
			
			// The group is EXCLUSIVE, so at most one flag is true; with none set, direction stays
			// 0, a search from the start.
			boolean flags[] = new boolean[4];
			directionGroup.getSelectedFlags(flags);
			int direction = 0;
			for (int n = 0; n < flags.length; n++) {
				if (flags[n]) {
					direction = n;
					break;
				}
			}

			switch (direction) {
			default:
				break;
			case 0:
				start = 0;
				end = listScreen.size() - 1;
				break;
			case 1:
				start = listScreen.size() - 1;
				end = 0;
				break;
			case 2:
				start = listScreen.getSelectedIndex();
				end = 0;
				break;
			case 3:
				start = listScreen.getSelectedIndex();
				end = listScreen.size() - 1;
				break;
			}
			
			String key = keyField.getString();
			String value = valueField.getString();
			String query = null;
			// With nothing to match, find just jumps to the start of the chosen range.
			if (key.equals("") && value.equals("")) {
				listScreen.setSelectedIndex(start, true);
				break;
			}
			
			// Matching is by substring anywhere in the line, so key "1" alone matches "12: x" and
			// also "3: a1".
			if (!key.equals("") && value.equals("")) {
				query = key;
			} else if (key.equals("") && !value.equals("")) {
				query = value;
			} else {
				query = key + ": " + value;
			}
			
			int index;
			// In the ascending search the alert is shown only when the last index is reached
			// without a match.
			if (start <= end) {
				for (index = start; index <= end; index++) {
					if (listScreen.getString(index).indexOf(query) >= 0) {
						listScreen.setSelectedIndex(index, true);
						break;
					} else if (index == end) {
						display.setCurrent(new TimedAlert(Start.dictionary.translate("NO_DATA_FOUND"), AlertType.INFO, display, previous));
						continue;
					}
				}
			} else {
				for (index = start; index >= end; index--) {
					if (listScreen.getString(index).indexOf(query) >= 0) {
						listScreen.setSelectedIndex(index, true);
						break;
					}
				}
				// the loop ran past the last position without a match
				if (index < end) {
					display.setCurrent(new TimedAlert(Start.dictionary.translate("NO_DATA_FOUND"), AlertType.INFO, display, previous));
				}
			}
			break;
			
		}
		
		// Runs after every branch, so a waiting progress screen is closed whatever the action did.
		if (progress != null) {
			progress.finish();
		}
	}

	/**
	 * Linear scan from the top; returns the first matching line's index, or -1 when none matches
	 * or the list is empty.
	 */
	private int indexOfPrefix(String s) {
		int count = listScreen.size();
		for (int n = 0; n < count; n++) {
			if (listScreen.getString(n).startsWith(s)) {
				return n;
			}
		}
		return -1;
	}

}
