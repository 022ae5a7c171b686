/*
 * Tests the exit question on the root menu and on a running navigator. Each test goes through ask,
 * which sends EXIT or BACK and checks the question's text. NAME_ASCENDING sorts the "yes..." test
 * after the "exit..." test because 'y' follows 'e'.
 */
package navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import lcdui.ConfirmForm;
import pelrenex.Start;

/** Yes on the exit question ends the MIDlet, so that test runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExitTest {

    /**
     * The command's priority is set to its type, so EXIT and BACK arrive as distinct commands.
     */
    private static ConfirmForm ask(Displayable screen, int type) {
        Phone.send(screen, type, type);
        ConfirmForm question = Phone.waitFor(ConfirmForm.class);
        assertEquals(Phone.text("PROGRAM_EXIT") + " ?", Phone.message(question));
        return question;
    }

    @Test
    public void exitOrBackOnTheRootMenuAsksAndNoReturns() {
        Displayable menu = Phone.open(0);
        // EXIT with priority 7 on the question is the No answer, so the menu under it must come
        // back.
        Phone.send(ask(menu, Phone.EXIT), Phone.EXIT, 7);
        Phone.waitFor(menu);
        RootMenu root = Phone.home();
        Phone.send(ask(root, Phone.BACK), Phone.EXIT, 7);
        Phone.waitFor(root);
    }

    @Test
    public void yesStopsTheNavigatorSavesItsHistoryAndEndsTheMidlet() {
        NavigatorList navigator = Phone.startNavigator("1234");
        Phone.moveTo(navigator, "5678");
        // BACK with priority 2 on the question is Yes: the navigator stops and the MIDlet is
        // destroyed.
        Phone.send(ask(navigator, Phone.EXIT), Phone.BACK, 2);
        Phone.settle();
        assertNull(NavigatorList.activeInstance);
        // Hashtable.toString lists the later entry first here, so the expected text is "{2=5678,
        // 1=1234}".
        assertEquals("{2=5678, 1=1234}", Phone.readRecord(Start.historyKey, 1));
        assertNull(MIDletBridge.getMIDletContext((MIDlet) Start.listener));
    }
}
