/*
 * Wraps one RecordStore for a screen, covering open, reading a record as text in Start.encoding,
 * overwriting a record, enumerating and closing. Failures become timed error alerts on display
 * that return to displayable rather than being thrown; only deleteStore passes exceptions to its
 * caller. openStore must succeed before the instance methods can use rs. When the ID does not
 * exist yet, writeRecord falls back to writeNewRecord, which adds filler records until the store's
 * next ID equals the wanted one. Instance methods synchronize on the manager and deleteStore on
 * the class.
 */
package rms;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import lcdui.TimedAlert;
import pelrenex.Start;

public final class RecordStoreManager {
	
	private RecordStore rs;
	private Display display;
	private Displayable displayable;

	/**
	 * With next ID 1 and id 3, filler records take IDs 1 and 2 and the data lands at 3; with next
	 * ID already equal to id no filler is added.
	 */
	private synchronized void writeNewRecord(int id, byte[] data, int offset, int length) {
		try {
			// Each filler record holds the text "1" encoded in Start.encoding.
			byte[] empty = "1".getBytes(Start.encoding);
			// pad with filler records until the next ID is the wanted one
			while (rs.getNextRecordID() != id) {
				rs.addRecord(empty, 0, empty.length);
			}
			rs.addRecord(data, offset, length);
		} catch (UnsupportedEncodingException uee) {
			display.setCurrent(new TimedAlert(uee.toString(),
					AlertType.ERROR, display, displayable));
		} catch (RecordStoreNotOpenException rsnoe) {
			display.setCurrent(new TimedAlert(rsnoe.toString(),
					AlertType.ERROR, display, displayable));
		} catch (RecordStoreFullException rsf) {
			display.setCurrent(new TimedAlert(rsf.toString(), AlertType.ERROR,
					display, displayable));
		} catch (RecordStoreException rse) {
			display.setCurrent(new TimedAlert(rse.toString(), AlertType.ERROR,
					display, displayable));
		} catch (SecurityException se) {
			display.setCurrent(new TimedAlert(se.toString(), AlertType.ERROR,
					display, displayable));
		}
	}

	/**
	 * Store errors are swallowed, so closing an already closed store is silent.
	 */
	public final synchronized void closeStore() {
		try {
			rs.closeRecordStore();
		} catch (RecordStoreNotOpenException e) {
		} catch (RecordStoreException e) {
		}
	}

	/**
	 * Works by name without an open store and leaves errors to the caller.
	 */
	public static synchronized void deleteStore(String s)
			throws RecordStoreNotFoundException, RecordStoreException {
		RecordStore.deleteRecordStore(s);
	}

	/**
	 * Alerts and returns null when the store is not open, so callers must check for null.
	 */
	public final synchronized RecordEnumeration enumerateRecords(
			RecordFilter filter, RecordComparator comparator,
			boolean keepUpdated) {
		try {
			return rs.enumerateRecords(filter, comparator, keepUpdated);
		} catch (RecordStoreNotOpenException rsnoe) {
			display.setCurrent(new TimedAlert(rsnoe.toString(),
					AlertType.ERROR, display, displayable));
			return null;
		}
	}

	// read the record with the given ID as a string
	public final synchronized String readRecord(int id) {
		// A missing ID or a null rs returns null with no alert; other failures alert and also
		// return null.
		try {
			byte[] buf = rs.getRecord(id);
			return new String(buf, Start.encoding);
		} catch (RecordStoreNotOpenException rsnoe) {
			display.setCurrent(new TimedAlert(rsnoe.toString(),
					AlertType.ERROR, display, displayable));
		} catch (InvalidRecordIDException iride) {
		} catch (RecordStoreException rse) {
			display.setCurrent(new TimedAlert(rse.toString(), AlertType.ERROR,
					display, displayable));
		} catch (UnsupportedEncodingException uee) {
			display.setCurrent(new TimedAlert(uee.toString(),
					AlertType.ERROR, display, displayable));
		} catch (NullPointerException npe) {
		}
		return null;
	}

	/**
	 * Replaces rs on success and returns true; every failure alerts and returns false, leaving rs
	 * unchanged.
	 */
	public final synchronized boolean openStore(String s, boolean createIfNecessary) {
		try {
			rs = RecordStore.openRecordStore(s, createIfNecessary);
			return true;
		} catch (RecordStoreFullException rsf) {
			display.setCurrent(new TimedAlert(Start.dictionary
					.translate("RECORD_STORE_FULL_EXCEPTION"), AlertType.ERROR,
					display, displayable));
		} catch (RecordStoreNotFoundException rsnfe) {
			display.setCurrent(new TimedAlert(rsnfe.toString(),
					AlertType.ERROR, display, displayable));
		} catch (RecordStoreException rse) {
			display.setCurrent(new TimedAlert(rse.toString(), AlertType.ERROR,
					display, displayable));
		} catch (IllegalArgumentException iae) {
			display.setCurrent(new TimedAlert(Start.dictionary.translate("INVALID_NAME") + "\n"
					+ s, AlertType.ERROR, display, displayable));
		}
		return false;
	}

	/**
	 * setRecord overwrites an existing ID in place; an ID that does not exist yet is created
	 * through writeNewRecord.
	 */
	public final synchronized void writeRecord(int id, byte data[],
			int offset, int length) {
		try {
			rs.setRecord(id, data, offset, length);
		} catch (RecordStoreNotOpenException rsnoe) {
			display.setCurrent(new TimedAlert(rsnoe.toString(),
					AlertType.ERROR, display, displayable));
		} catch (InvalidRecordIDException iride) {
			writeNewRecord(id, data, offset, length);
		} catch (RecordStoreFullException rsf) {
			display.setCurrent(new TimedAlert(rsf.toString(), AlertType.ERROR,
					display, displayable));
		} catch (RecordStoreException rse) {
			display.setCurrent(new TimedAlert(rse.toString(), AlertType.ERROR,
					display, displayable));
		} catch (SecurityException se) {
			display.setCurrent(new TimedAlert(se.toString(), AlertType.ERROR,
					display, displayable));
		}
	}

	/**
	 * display shows the error alerts, and displayable is the screen each alert returns to.
	 */
	public RecordStoreManager(Display display, Displayable displayable) {
		this.display = display;
		this.displayable = displayable;
	}


}
