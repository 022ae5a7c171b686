package navigator;

import static org.junit.Assert.fail;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.microemu.app.Headless;

import lcdui.ConfirmForm;
import pelrenex.Start;
import rms.RecordStoreManager;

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
        RootMenu root = start();
        settle();
        Start.display.setCurrent(root);
        return waitFor(RootMenu.class);
    }

    /** Selects the items along the path from the root menu and returns the screen reached. */
    public static Displayable open(final int... path) {
        Displayable screen = home();
        for (int index : path) {
            select((List) screen, index);
            settle();
            screen = current();
        }
        return screen;
    }

    /** Waits until no thread of the program's own has been working for a while, progress forms included. */
    public static void settle() {
        final int[] quietLooks = {0};
        waitUntil(() -> {
            quietLooks[0] = busy() ? 0 : quietLooks[0] + 1;
            return quietLooks[0] >= 4;
        });
    }

    private static boolean busy() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getMethodName().equals("run")
                        && frame.getClassName().matches("(lcdui|rms|navigator|pelrenex)\\..*")) {
                    return true;
                }
            }
        }
        return false;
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

    /** Sends a command of the given type and priority to the screen's listener. */
    public static void send(final Displayable screen, final int type, final int priority) {
        CommandListener listener =
                screen instanceof CommandListener ? (CommandListener) screen : Start.listener;
        listener.commandAction(new Command("", type, priority), screen);
    }

    /** Picks an item of a list, as the select key does. */
    public static void select(final List list, final int index) {
        list.setSelectedIndex(index, true);
        Start.listener.commandAction(List.SELECT_COMMAND, list);
    }

    /** Options > Messages: every message off but the new-place alert, saved. */
    public static void quiet() {
        List messages = (List) open(0, 2, 0, 2);
        for (int i = 0; i < messages.size(); i++) {
            messages.setSelectedIndex(i, i == 4);
        }
        send(messages, ITEM, 8);
        settle();
    }

    /** Navigator > Start with the given cell; returns the navigator once it shows the cell. */
    public static NavigatorList startNavigator(final String cell) {
        if (cell == null) {
            System.clearProperty("CellID");
        } else {
            System.setProperty("CellID", cell);
        }
        open(0, 0);
        NavigatorList navigator = waitFor(NavigatorList.activeInstance);
        waitUntil(() -> navigator.size() > 0);
        return navigator;
    }

    /** Stop on the navigator, answered Yes. */
    public static void stopNavigator(final NavigatorList navigator) {
        settle();
        send(navigator, BACK, 2);
        send(waitFor(ConfirmForm.class), BACK, 2);
        settle();
    }

    /** Changes the cell and waits for the navigator's new row, or new text in string view. */
    public static void moveTo(final NavigatorList navigator, final String cell) {
        final int rows = navigator.size();
        final String last = navigator.getString(rows - 1);
        System.setProperty("CellID", cell);
        waitUntil(() -> {
            synchronized (navigator) {
                return navigator.size() > rows || !navigator.getString(rows - 1).equals(last);
            }
        });
        settle();
    }

    /** Reads a record of a store as text; record 1 of the place and history stores. */
    public static String readRecord(final String name, final int id) {
        RecordStoreManager store = new RecordStoreManager(Start.display, null);
        store.openStore(name, true);
        String text = store.readRecord(id);
        store.closeStore();
        return text;
    }

    /** The text a form or alert shows. */
    public static String message(final Displayable screen) {
        if (screen instanceof Alert) {
            return ((Alert) screen).getString();
        }
        return ((StringItem) ((Form) screen).get(0)).getText();
    }

    public static String text(final String key) {
        return Start.dictionary.translate(key);
    }
}
