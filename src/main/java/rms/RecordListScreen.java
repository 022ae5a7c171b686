/*
 * Lists the text of every record in a named record store and offers commands to add, change, find,
 * load, delete or clear records. handleCommand keeps the command priority in action and either
 * opens a RecordForm or starts a thread. run then branches on action: 11 reloads the list from the
 * store, and 13 deletes the whole store and reopens it empty. clearExisting links the two, because
 * a load while it is false switches action to clearing and calls onConfirm, and clearing sets it
 * true so the next load lists records.
 */
package rms;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;

import lcdui.Start;
import lcdui.ProgressForm;

public class RecordListScreen extends lcdui.MenuList implements lcdui.Callback, RecordComparator, RecordFilter, Runnable {

	protected int action;
	private Hashtable options;
	protected boolean clearExisting;
	protected ProgressForm progressGauge;
	protected RecordStoreManager store;
	protected String storeName;

	/**
	 * This constructor opens the store at once under the title as its name. It leaves options
	 * null, clearExisting false and action 0, and starts no load.
	 */
	public RecordListScreen(String title, CommandListener listener, Display display, Displayable parent) {

		super(title, IMPLICIT, listener, display, parent);

		storeName = title;
		store = new RecordStoreManager(display, parent);
		store.openStore(storeName, true);

	}

	/**
	 * The store is not opened here; the load thread started at the end creates and opens it, so
	 * store stays null until that thread runs.
	 */
	public RecordListScreen(Hashtable newOptions, String newStoreName, boolean clear, String newTitle, int listType, CommandListener listener, Display display, Displayable parent) {

		super(newTitle, listType, listener, display, parent);

		storeName = newStoreName;
		options = newOptions;
		clearExisting = clear;

		action = 11;
		startLoad();

	}

	public void startAdd() {
		new RecordForm(this, options, 8, Start.dictionary.translate("ADD"), listener, display, this);
	}

	public void addCommands() {
		addCommand(new Command(Start.dictionary.translate("ADD"), Command.ITEM, 8));
		addCommand(new Command(Start.dictionary.translate("CHANGE"), Command.ITEM, 9));
		addCommand(new Command(Start.dictionary.translate("FIND"), Command.ITEM, 10));
		addCommand(new Command(Start.dictionary.translate("LOAD"), Command.ITEM, 11));
		addCommand(new Command(Start.dictionary.translate("DELETE"), Command.ITEM, 12));
		addCommand(new Command(Start.dictionary.translate("CLEAR_ALL"), Command.ITEM, 13));

	}

	/**
	 * store is checked for null because the second constructor leaves it null until the load
	 * thread runs; onExit does the same.
	 */
	public final boolean goBack() {

		if ( store != null ) {
			store.closeStore();
		}

		return super.goBack();

	}

	public void startChange() {
		new RecordForm(this, options, 9, Start.dictionary.translate("CHANGE"), listener, display, this);
	}

	public void reload() {
		new Thread(this).start();
	}

	public final void closeStore() {
		store.closeStore();
	}

	/**
	 * Every pair compares as equivalent and matches accepts every record, so enumerations hold all
	 * records in the order the store returns them.
	 */
	public final int compare(byte[] rec1, byte[] rec2) {

		return RecordComparator.EQUIVALENT;

	}

	/**
	 * Form codes passed are 8 add, 9 change, 10 delete and 11 find; for delete and find they
	 * differ from the command priorities 12 and 10 that lead here.
	 */
	public void startDelete() {
		new RecordForm(this, options, 10, Start.dictionary.translate("DELETE"), listener, display, this);
	}

	/**
	 * The priority goes into action before dispatch because run, started by startLoad or reload,
	 * branches on it; priority 13 therefore clears the store through reload.
	 */
	public final boolean handleCommand(int commandType, int priority) {

		if ( super.handleCommand(commandType, priority) ) {
			return true;
		}

		action = priority;

		switch (action) {

			case 7:
				return onExit();

			case 8:
				startAdd();
				break;

			case 9:
				startChange();
				break;

			case 10:
				startFind();
				break;

			case 11:
				startLoad();
				break;

			case 12:
				startDelete();
				break;

			case 13:
				reload();
				break;

		}

		return true;
	}

	/**
	 * Called by run when a load finds clearExisting false; it does nothing here, so subclasses can
	 * override it to react to the switch to clearing.
	 */
	public void onConfirm() {
	}

	public final boolean onExit() {

		if (store != null) {
			store.closeStore();
		}

		return super.onExit();

	}

	public void startFind() {
		new RecordForm(this, options, 11, Start.dictionary.translate("FIND"), listener, display, this);
	}

	/**
	 * Returns the text unchanged; run sends each record's text through it before listing it.
	 */
	public static String passThrough(String data) {
		return data;
	}

	public final void initCommands() {

		super.initCommands();
		addCommands();

	}

	public void startLoad() {
		new Thread( this ).start();
	}

	public final boolean matches(byte[] data) {
		return true;
	}

	public synchronized void run() {

		RecordEnumeration enumeration;
		int counter = 0;
		int interval = 0;
		byte[] bytes;
		int size;

		switch (action) {

			case 11:

				// The store an earlier load or the constructor opened is closed first, so each
				// load leaves one open.
				if (store != null) {
					store.closeStore();
				}

				store = new RecordStoreManager(display, this);

				// If the store cannot be opened, the thread ends without reaching the gauge's
				// finish call.
				if ( ! store.openStore(storeName, true)) {
					return;
				}

				if ( ! clearExisting ) {
					action = 13;
					onConfirm();
					return;
				}

				enumeration =
					store.enumerateRecords(
						this,
						this,
						true
					);

				// Number of records per progress step
				if (
					(progressGauge != null) &&
					progressGauge.isIndefinite()
				) {

					// Example: 50 records with the gauge at 0 of 10 gives 5, so the gauge advances
					// one step per 5 records. With 3 records the result is 0, which is replaced by
					// the maximum 10, so the counter never reaches it and the gauge does not move
					// during this load.
					interval =
						enumeration.numRecords() /
						(progressGauge.getMaxProgress() - progressGauge.getProgress());

					if ( interval < 1 ) {
						interval = progressGauge.getMaxProgress();
					}

				}

				// The size is read once because each delete(0) shrinks the list; deleting index 0
				// that many times empties it.
				size = size();

				for (int i = 0; i < size; i++) {
					delete( 0 );
				}

				while ( enumeration.hasNextElement() ) {

					try {
						// Empty records are skipped. A failure on one record shows an alert, and
						// the loop goes on to the next record.
						if ( (bytes = enumeration.nextRecord()).length > 0 ) {
							this.append(
								passThrough(new String(bytes, Start.encoding)),
								null
							);
						}

					} catch (java.io.UnsupportedEncodingException exception) {

						display.setCurrent(
							new lcdui.TimedAlert(
								exception.toString(),
								javax.microedition.lcdui.AlertType.ERROR,
								display,
								this
							)
						);

					} catch (javax.microedition.rms.InvalidRecordIDException exception) {

						display.setCurrent(
							new lcdui.TimedAlert(
								exception.toString(),
								javax.microedition.lcdui.AlertType.ERROR,
								display,
								this
							)
						);

					} catch (javax.microedition.rms.RecordStoreNotOpenException exception) {

						display.setCurrent(
							new lcdui.TimedAlert(
								exception.toString(),
								javax.microedition.lcdui.AlertType.ERROR,
								display,
								this
							)
						);

					} catch (javax.microedition.rms.RecordStoreException exception) {

						display.setCurrent(
							new lcdui.TimedAlert(
								exception.toString(),
								javax.microedition.lcdui.AlertType.ERROR,
								display,
								this
							)
						);

					}

					if (
						(progressGauge != null) &&
						progressGauge.isIndefinite()
					) {

						// counter counts every record, including skipped or failed ones.
						if ( ++counter >= interval ) {

							progressGauge.
							setProgress(
								progressGauge.getProgress() + 1
							);

							counter = 0;
						}

					}

				}

				enumeration.destroy();
				break;

			case 13:

				// The store is closed before deletion and reopened afterwards, empty unless the
				// delete failed. Errors from deleting or reopening are ignored.
				store.closeStore();

				try {

					RecordStoreManager.deleteStore(storeName);

					if ( clearExisting ) {

						size = size();

						for (int i = 0; i < size; i++) {
							delete( 0 );
						}

					}

				} catch (javax.microedition.rms.RecordStoreNotFoundException exception) {
				} catch (javax.microedition.rms.RecordStoreException exception) {
				}

				store.openStore(storeName, true);

				// After a clear, later loads list records instead of switching to clearing again.
				if ( ! clearExisting ) {
					clearExisting = true;
				}

				break;

		}

		if ( progressGauge != null ) {
			progressGauge.finish();
		}

	}

	/**
	 * Forwards the arguments unchanged to the current store.
	 */
	public final void writeRecord(int index, byte[] data, int offset, int numBytes) {

		store.
		writeRecord(
			index,
			data,
			offset,
			numBytes
		);

	}

}
