/*
 * Form where the user enters a numeric key and code. Its registration command shows a ProgressForm
 * and starts a second thread on run. That thread writes the key to record 1 and the code to record
 * 2 of Start's store, finishes the progress screen and shows a restart alert. The static
 * loadRegistration reads those two records back to set Start.registrationRequired.
 */
package lcdui;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import rms.RecordStoreManager;

public final class RegistrationForm extends BaseForm
        implements Callback, Runnable {
    protected ProgressForm progressForm;
    public TextField keyField;
    public TextField codeField;

    public RegistrationForm(
            final String title,
            final CommandListener commandListener,
            final Display display,
            final Displayable previousForm) {
        super(title, commandListener, display, previousForm);
    }

    public final boolean handleCommand(final int commandType,
                                       final int priority) {
        // BACK is settled by BaseForm. EXIT falls through because onExit returns false, then
        // matches on priority: the EXIT command's priority 7 equals Command.EXIT, and the
        // registration command's priority 8 equals Command.ITEM.
        if (super.handleCommand(commandType, priority)) {
            return true;
        }

        switch (priority) {
            case Command.EXIT:
                return super.onExit();
            case Command.ITEM:
                startRegistration();
                return true;
            default:
                // Any other priority is reported handled, so Start takes no further action.
                return true;
        }
    }

    public final void onConfirm() {
    }

    /**
     * Every failure path leaves registration required: the store not opening, either record
     * missing, or the pair not matching the fixed values.
     */
    protected static void loadRegistration(final Display display) {
        RecordStoreManager recordStoreManager = new RecordStoreManager(display, null);
        if (!recordStoreManager.openStore(Start.storeName, true)) {
            Start.registrationRequired = true;
            return;
        }

        String key = recordStoreManager.readRecord(1);
        String code = recordStoreManager.readRecord(2);

        if (key == null || code == null) {
            Start.registrationRequired = true;
        } else if (key.equals("429765651")
                && code.equals("751398816")) {
            Start.registrationRequired = false;
        } else {
            Start.registrationRequired = true;
        }
        recordStoreManager.closeStore();
    }

    public final void initCommands() {
        super.initCommands();
        addCommand(new Command(
                Start.dictionary.translate("REGISTRATION"),
                Command.ITEM,
                8));

        // Each field accepts at most 9 characters, numeric only.
        keyField = new TextField(
                Start.dictionary.translate("KEY"), "", 9, TextField.NUMERIC);
        append(keyField);
        codeField = new TextField(
                Start.dictionary.translate("CODE"), "", 9, TextField.NUMERIC);
        append(codeField);
    }

    private void startRegistration() {
        progressForm = new ProgressForm(
                getTitle(),
                Start.dictionary.translate("REGISTERING"),
                listener,
                display,
                previous);
        (new Thread(this)).start();
    }

    /**
     * Synchronized so that repeated registration commands write the records one at a time. The
     * restart alert follows whether or not the store opened.
     */
    public final synchronized void run() {
        RecordStoreManager rsm = new RecordStoreManager(display, this);
        //	 Store manager for this store file.
        if (rsm.openStore(Start.storeName, true)) {
            try {
                byte[] bytes = keyField.getString().getBytes(Start.encoding);
                rsm.writeRecord(1, bytes, 0, bytes.length);
                bytes = codeField.getString().getBytes(Start.encoding);
                rsm.writeRecord(2, bytes, 0, bytes.length);
                rsm.closeStore();
            } catch (final UnsupportedEncodingException e) {
                display.setCurrent(new TimedAlert(
                        e.toString(),
                        AlertType.ERROR,
                        display,
                        previous));
            }
        }
        // finish ends the gauge animation so its thread can leave the progress screen.
        if (progressForm != null) {
            progressForm.finish();
        }
        display.setCurrent(new TimedAlert(
                Start.dictionary.translate("RESTART_PROGRAM_NOW"),
                AlertType.ERROR,
                display,
                previous));
    }
}
