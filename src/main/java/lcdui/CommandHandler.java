/*
 * Screen-side command hook; returning true tells Start the command was handled.
 */
package lcdui;

public interface CommandHandler {
    boolean handleCommand(int commandType, int priority);
}
