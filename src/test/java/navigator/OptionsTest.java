/*
 * Covers the options screens: scan period, history notes, messages, display and default. Helpers
 * open an options item either from the running navigator or along a path from the root menu, set
 * its fields, send ITEM 8 to save, and read the result back as numbered records of the system
 * store. Messages are muted for the whole class first, so that alerts do not cover the screens
 * under test.
 */
package navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import lcdui.ProgressForm;
import location.LocationPoller;
import pelrenex.Start;

public class OptionsTest {

    @BeforeClass
    public static void quiet() {
        Phone.quiet();
    }

    /** Service > Options on the running navigator, then the item of the options menu. */
    private static Displayable options(NavigatorList navigator, int item) {
        // Settling first keeps a pending navigator thread from replacing the screen while the
        // menus are being walked.
        Phone.settle();
        Phone.send(navigator, Phone.ITEM, 10);
        List service = Phone.waitFor(OptionsMenu.class);
        Phone.select(service, 0);
        List options = Phone.waitFor(MainMenuScreen.class);
        Phone.select(options, item);
        Phone.settle();
        return Phone.current();
    }

    /** Picks a choice in each group of a settings form and saves it. */
    private static void save(Form form, int... choices) {
        // Choice group i gets choices[i]; for example, save(form, 2, 1) picks index 2 in group 0
        // and index 1 in group 1.
        for (int i = 0; i < choices.length; i++) {
            ((ChoiceGroup) form.get(i)).setSelectedIndex(choices[i], true);
        }
        Phone.send(form, Phone.ITEM, 8);
        Phone.settle();
    }

    private static String system(int id) {
        return Phone.readRecord(Start.storeName, id);
    }

    private static void time(Displayable form, String seconds) {
        ((TextField) ((Form) form).get(0)).setString(seconds);
        Phone.send(form, Phone.ITEM, 8);
        Phone.settle();
    }

    @Test
    public void timeSavesTheScanPeriodAndTheNavigatorPollsAtIt() throws Exception {
        NavigatorList navigator = Phone.startNavigator("1234");
        // The private poll interval is read by reflection, so "1" second must show up as 1000 ms
        // and "2" as 2000 ms.
        Field interval = LocationPoller.class.getDeclaredField("pollInterval");
        interval.setAccessible(true);
        assertEquals(1000, interval.getInt(NavigatorList.poller));
        Displayable form = options(navigator, 0);
        assertEquals("1", ((TextField) ((Form) form).get(0)).getString());
        time(form, "2");
        // Record 15 of the system store holds the period as text.
        assertEquals("2", system(15));
        assertEquals(2000, interval.getInt(NavigatorList.poller));
        Phone.moveTo(navigator, "5678");
        Phone.stopNavigator(navigator);
    }

    @Test
    public void aBadScanPeriodFallsBackToTheDefault() {
        // A period of "0" is refused, and record 15 goes back to "1".
        time(Phone.open(0, 2, 0, 0), "0");
        assertEquals("1", system(15));
    }

    @Test
    public void historyNotesModeAndCellDisplayAreSavedAndAppliedToTheNavigator() {
        NavigatorList navigator = Phone.startNavigator("1234");
        // Choices 2 and 1 write "0" to records 5 and 13 and drop the history cache, which leaves
        // the stored history at {1=1234}.
        save((Form) options(navigator, 1), 2, 1);
        assertEquals("0", system(5));
        assertEquals("0", system(13));
        assertNull(Start.historyCache);
        assertEquals("{1=1234}", Phone.readRecord(Start.historyKey, 1));
        Phone.moveTo(navigator, "5678");
        assertNull(Start.historyCache);
        // With choices 0 and 0, record 5 becomes "2" and recording resumes, so 9999 becomes entry
        // 2 and 5678 is never kept.
        save((Form) options(navigator, 1), 0, 0);
        assertEquals("2", system(5));
        Phone.moveTo(navigator, "9999");
        assertEquals("{2=9999, 1=1234}", Start.historyCache.toString());
        Phone.stopNavigator(navigator);
    }

    @Test
    public void messagesAreSavedAndDecideWhichProgressFormsShow() {
        List messages = (List) Phone.open(0, 2, 0, 2);
        // At first only item 4 is selected, and records 16 and 4 hold "0" and "1".
        assertTrue(messages.isSelected(4));
        assertEquals("0", system(16));
        assertEquals("1", system(4));
        for (int i = 0; i < messages.size(); i++) {
            // Only index 2 stays selected, which flips records 16 and 4.
            messages.setSelectedIndex(i, i == 2);
        }
        Phone.send(messages, Phone.ITEM, 8);
        Phone.settle();
        assertEquals("1", system(16));
        assertEquals("0", system(4));
        Phone.select((List) Phone.open(0), 0);
        assertEquals(Phone.text("STARTING"), ((ProgressForm) Phone.waitFor(ProgressForm.class)).get(0).getLabel());
        // The navigator started by the menu selection is stopped, and messages are muted again for
        // later tests.
        Phone.stopNavigator(NavigatorList.activeInstance);
        Phone.quiet();
    }

    @Test
    public void displaySavedAndAppliedToTheRunningNavigator() {
        NavigatorList navigator = Phone.startNavigator("1234");
        Phone.send(navigator, Phone.ITEM, 8);
        CellForm form = Phone.waitFor(CellForm.class);
        // Naming cell 1234 first lets the test check below that a named cell shows only its name.
        form.valueField.setString("Дом");
        Phone.send(form, Phone.ITEM, 9);
        Phone.send(Phone.waitFor(lcdui.ConfirmForm.class), Phone.BACK, 2);
        Phone.settle();
        Phone.moveTo(navigator, "5678");
        assertEquals(2, navigator.size());
        // Choices 1 and 1 write "0" to records 3 and 14, and the running navigator drops to a
        // single row.
        save((Form) options(navigator, 3), 1, 1);
        assertEquals("0", system(3));
        assertEquals("0", system(14));
        assertEquals(1, navigator.size());
        // Going back to 1234 rewrites that one row in place, and the row shows only the place
        // name.
        Phone.moveTo(navigator, "1234");
        assertEquals(1, navigator.size());
        assertEquals("Дом", navigator.getString(0));
        Phone.stopNavigator(navigator);
    }

    @Test
    public void defaultPutsEverySettingBack() {
        // After the period and display are changed, options item 4 restores every system record
        // from 3 to 17 to "1".
        time(Phone.open(0, 2, 0, 0), "7");
        save((Form) Phone.open(0, 2, 0, 3), 1, 1);
        Phone.open(0, 2, 0, 4);
        Phone.settle();
        for (int id = 3; id <= 17; id++) {
            assertEquals("record " + id, "1", system(id));
        }
        Phone.quiet();
    }
}
