/*
 * List counterpart of BaseForm. The constructor stores the display, the return screen and the
 * shared listener, shows itself, and adds translated BACK and EXIT commands. handleCommand
 * switches to the previous screen on BACK and reports it handled. It passes EXIT to onExit, which
 * reports it unhandled so Start's listener falls through to its exit confirmation.
 */
package lcdui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

public class MenuList extends List
        implements CommandHandler {
    public Display display;
    public Displayable previous;
    public CommandListener listener;

    public MenuList(final String title,
                    final int listType,
                    final CommandListener commandListener,
                    final Display display,
                    final Displayable previousForm) {
        super(title, listType);
        this.listener = commandListener;
        this.display = display;
        this.previous = previousForm;
        setCommandListener(this.listener);
        display.setCurrent(this);
        // Called after setCurrent and last in the constructor; an override runs before the
        // subclass's field initializers.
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
        // The ticker is added only if registration is required at the moment the list is built.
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
