package navigator;

import static org.junit.Assert.fail;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.app.Headless;

import pelrenex.Start;

/**
 * The phone of the tests: starts the MIDlet once per test JVM in MicroEmulator's Headless host and
 * does what a user does on its screens, through the MIDlet's own command listener.
 */
public final class Phone {
    public static final int BACK = Command.BACK;
    public static final int EXIT = Command.EXIT;
    public static final int ITEM = Command.ITEM;

    private static RootMenu rootMenu;

    private Phone() {
    }

    /** Starts the MIDlet, if not started yet, and returns its root menu. */
    public static synchronized RootMenu start() {
        if (rootMenu == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--appclassloader", "system", "pelrenex.Start"});
            rootMenu = waitFor(RootMenu.class);
        }
        return rootMenu;
    }

    /** Goes back to the root menu the program made at its start. */
    public static RootMenu home() {
        Start.display.setCurrent(start());
        return waitFor(RootMenu.class);
    }

    public static Displayable current() {
        return Start.display == null ? null : Start.display.getCurrent();
    }

    public static <T> T waitFor(final Class<T> type) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return type.isInstance(current());
            }
        });
        return type.cast(current());
    }

    public static <T extends Displayable> T waitFor(final T screen) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return current() == screen;
            }
        });
        return screen;
    }

    public static void waitUntil(final Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > deadline) {
                    fail("timed out; the screen is " + current() + " " + (current() == null ? "" : current().getTitle()));
                }
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Sends a command of the given type and priority to the screen. */
    public static void send(final Displayable screen, final int type, final int priority) {
        Start.listener.commandAction(new Command("", type, priority), screen);
    }

    /** Picks an item of a list, as the select key does. */
    public static void select(final List list, final int index) {
        list.setSelectedIndex(index, true);
        Start.listener.commandAction(List.SELECT_COMMAND, list);
    }

    public static String text(final String key) {
        return Start.locale.translate(key);
    }
}
