/*
 * Alert with no title or image that stays up for 3000 ms and carries a translated BACK command.
 * Its own listener sends every command back to the stored previous screen, so dismissing it never
 * reaches Start's listener.
 */
package lcdui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class TimedAlert extends Alert implements CommandListener {
    private Displayable previous;
    private Display display;
    private int timeout = 3000;

    public TimedAlert(final String text,
                      final AlertType type,
                      final Display display,
                      final Displayable previous) {
        super(null, text, null, type);
        this.display = display;
        this.previous = previous;
        setCommandListener(this);
        setTimeout(this.timeout);
        addBackCommand();
    }

    public final void commandAction(final Command command,
                                    final Displayable displayable) {
        // Any command leads here, including the BACK command added below.
        this.display.setCurrent(this.previous);
    }

    private void addBackCommand() {
        addCommand(new Command(
                Start.dictionary.translate("BACK"), Command.BACK, 2));
    }
}
