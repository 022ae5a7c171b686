/*
 * Checks the MIDlet's start and resume: the test expects the Russian root menu with the
 * registration ticker, and after a pause and a new start it expects the same screen and the same
 * places table.
 */
package navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Hashtable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import pelrenex.Start;

public class StartTest {
    @Test
    public void startShowsRootMenuInRussianWithRegistrationTicker() {
        RootMenu root = Phone.start();
        assertEquals("Безопасность", root.getTitle());
        assertEquals("Навигатор", root.getString(0));
        assertEquals("Требуется регистрация", root.getTicker().getString());
    }

    @Test
    public void startAfterPauseReturnsWithoutLoadingAgain() throws Exception {
        // The host's own pauseApp and startApp are called, as the emulator would call them.
        Displayable menu = Phone.open(0);
        Hashtable places = Start.places;
        MIDletAccess host = MIDletBridge.getMIDletAccess((MIDlet) Start.listener);
        host.pauseApp();
        host.startApp();
        Phone.settle();
        assertSame(menu, Phone.current());
        // assertSame proves the table was not loaded again: a reload would create a new object.
        assertSame(places, Start.places);
    }
}
