/*
 * Yes/no dialog built on BaseForm, with the BACK command labelled YES and the EXIT command
 * labelled NO. Both return to the previous screen and report the command handled. Only YES then
 * calls the callback, after the screen switch.
 */
package lcdui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class ConfirmForm extends BaseForm {
    private Callback callback;


    public ConfirmForm(
            final String title,
            final CommandListener commandListener,
            final Display display,
            final Displayable previousForm,
            final Callback callback,
            final String messageText) {
        super(title, commandListener, display, previousForm);
        this.callback = callback;
        append(messageText);
    }

    /**
     * Confirms: returns to the previous screen and notifies the callback.
     */
    public final boolean goBack() {
        super.goBack();
        callback.onConfirm();
        return true;
    }

    public final boolean onExit() {
        super.goBack();
        return true;
    }

    /**
     * Replaces BaseForm's commands entirely, so no registration ticker appears; priorities 2 and 7
     * match BaseForm's BACK and EXIT.
     */
    public final void initCommands() {
        addCommand(new Command(
                Start.dictionary.translate("YES"), Command.BACK, 2));
        addCommand(new Command(
                Start.dictionary.translate("NO"), Command.EXIT, 7));
    }
}
