/*
 * Base screen for forms. The constructor stores the display, the screen to return to and the
 * shared listener, makes itself current, and then adds its commands. handleCommand sends BACK to
 * goBack, which always reports the command as handled. It sends EXIT to onExit, which here reports
 * it unhandled so the listener can act on it. Subclasses replace either hook.
 */
package lcdui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Ticker;

public class BaseForm extends Form
        implements CommandHandler {
    public Display display;
    public Displayable previous;
    public CommandListener listener;

    public BaseForm(final String title,
                    final CommandListener commandListener,
                    final Display display,
                    final Displayable previousForm) {
        super(title);
        this.display = display;
        this.previous = previousForm;
        this.listener = commandListener;
        setCommandListener(this.listener);
        display.setCurrent(this);
        // initCommands runs last in the constructor, so a subclass override executes before that
        // subclass's own field initializers.
        initCommands();
    }

    public boolean goBack() {
        display.setCurrent(previous);
        return true;
    }

    public boolean handleCommand(final int commandType,
                                 final int priority) {
        switch (commandType) {
            case Command.BACK:
                return goBack();
            case Command.EXIT:
                return onExit();
            default:
                return false;
        }
    }

    public boolean onExit() {
        return false;
    }

    public void initCommands() {
        addCommand(new Command(
                Start.dictionary.translate("BACK"), Command.BACK, 2));
        addCommand(new Command(
                Start.dictionary.translate("EXIT"), Command.EXIT, 7));
        // While registration is required, the translated notice scrolls as a ticker; every lookup
        // needs Start.dictionary to be set.
        if (Start.registrationRequired) {
            String string =
                    Start.dictionary.translate("IT_IS_REQUIRED_REGISTRATION");
            if (string == null) {
                string = "It is required registration";
            }
            setTicker(new Ticker(string));
        }
    }
}
