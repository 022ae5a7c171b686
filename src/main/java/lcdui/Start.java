/*
 * MIDlet entry point that keeps the state shared by all screens as statics: display, dictionary,
 * listener, store name, encoding and the registration flag. commandAction first offers each
 * command to the current screen. If the screen does not handle it, BACK or EXIT opens an exit
 * confirmation with this MIDlet as callback, so confirming calls notifyDestroyed.
 */
package lcdui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Start extends MIDlet implements CommandListener, Callback {
    public static Display display = null;
    public static Dictionary dictionary;
    public static boolean registrationRequired = true;
    public static boolean paused = false;
    public static String questionSuffix = "?";
    public static String prefix = "";
    public static String storeName;
    public static CommandListener listener;
    public static String encoding = "UTF-8";
    public static boolean readOnly = false;


    public final void commandAction(
            final Command command,
            final Displayable displayable) {
        int commandType = command.getCommandType();
        // Every screen using this listener must implement CommandHandler, or the cast fails.
        if (((CommandHandler) displayable).handleCommand(
                commandType,
                command.getPriority())) {
            return;
        }

        switch (commandType) {
            case Command.BACK:
                destroyApp(true);
                break;
            case Command.EXIT:
                destroyApp(true);
                break;
            default:
                break;
        }
    }

    public final void destroyApp(final boolean unconditional) {
        // display.getCurrent() is evaluated before the ConfirmForm is built, so NO returns to the
        // screen that was showing.
        display.setCurrent(new ConfirmForm(
                "",
                listener,
                display,
                display.getCurrent(),
                this,
                dictionary.translate("PROGRAM_EXIT") + " " + prefix
                        + questionSuffix));
    }

    public void onConfirm() {
        notifyDestroyed();
    }

    public final void pauseApp() {
        paused = true;
        notifyPaused();
    }

    /**
     * Loads the stored registration data.
     */
    public void run() {
        RegistrationForm.loadRegistration(display);
    }

    public void startApp() {
        listener = this;
        // Sets the shared listener and display that destroyApp passes to the exit dialog.
        display = Display.getDisplay(this);
    }
}
