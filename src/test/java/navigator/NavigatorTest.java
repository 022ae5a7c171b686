/*
 * Drives the navigator through Phone. The CellID system property plays the current cell, and each
 * test checks the rows, alerts, cell forms and saved records that result. Because the MIDlet and
 * its record stores live for the whole test JVM, a test that hides cell ids shows them again
 * before it ends.
 */
package navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import lcdui.ConfirmForm;
import pelrenex.Start;

public class NavigatorTest {

    @Test
    public void navigatorShowsEachCellChangeRecordsHistoryAndStops() {
        NavigatorList navigator = Phone.startNavigator("1234");
        assertEquals("Сота: 1234", navigator.getString(0));
        // Changing the property is enough: the poller sees the new cell, shows the new-place alert
        // and then appends a second row.
        System.setProperty("CellID", "5678");
        assertEquals(Phone.text("NEW_PLACE"), Phone.message(Phone.waitFor(Alert.class)));
        Phone.waitUntil(() -> navigator.size() == 2);
        assertEquals("Сота: 5678", navigator.getString(1));
        Phone.stopNavigator(navigator);
        assertNull(NavigatorList.activeInstance);
        // Only containment is checked, so the order of entries in the Hashtable text does not
        // matter.
        String history = Phone.readRecord(Start.historyKey, 1);
        assertTrue(history, history.contains("1=1234") && history.contains("2=5678"));
    }

    @Test
    public void changeOnNavigatorRowNamesThePlaceAndRewritesTheRow() {
        NavigatorList navigator = Phone.startNavigator("4321");
        // ITEM 8 on the navigator opens a cell form with the current cell as key and an empty
        // place.
        Phone.send(navigator, Phone.ITEM, 8);
        CellForm form = Phone.waitFor(CellForm.class);
        assertEquals("4321", form.keyField.getString());
        assertEquals("", form.valueField.getString());
        form.valueField.setString("Дом");
        // Cell 4321 is not in the place table yet, so sending the form asks whether to add it;
        // BACK 2 answers Yes.
        Phone.send(form, Phone.ITEM, 9);
        ConfirmForm question = Phone.waitFor(ConfirmForm.class);
        assertEquals("Сота 4321 " + Phone.text("NO_EXISTS_ADD"), Phone.message(question));
        Phone.send(question, Phone.BACK, 2);
        Phone.settle();
        // Yes updates three things at once: the visible row, the in-memory places table and record
        // 1 of the place store.
        assertEquals("4321: Дом", navigator.getString(0));
        assertEquals("Дом", Start.places.get(Integer.valueOf(4321)));
        assertEquals("{4321=Дом}", Phone.readRecord(Start.placeKey, 1));
        Phone.send(Phone.waitFor(form), Phone.BACK, 2);
        Phone.waitFor(navigator);
        // Moving away and back adds a third row at index 2, and that row already shows the new
        // name.
        Phone.moveTo(navigator, "8765");
        Phone.moveTo(navigator, "4321");
        assertEquals("4321: Дом", navigator.getString(2));
        Phone.stopNavigator(navigator);
    }

    /** Options > History notes (1) or Display (3): the cell-id choice picked and saved. */
    private static void showCellIds(int item, boolean shown) {
        // Index 0 of the first choice group means shown and 1 means hidden; ITEM 8 saves the form.
        Form form = (Form) Phone.open(0, 2, 0, item);
        ((ChoiceGroup) form.get(1)).setSelectedIndex(shown ? 0 : 1, true);
        Phone.send(form, Phone.ITEM, 8);
        Phone.settle();
    }

    @Test
    public void changeWithCellIdsHiddenKeepsTheIdOfAnUnknownCellAndNeedsARow() {
        // Hiding the ids in both screens checks that the form still gets the real id of a cell
        // that has no name.
        showCellIds(1, false);
        showCellIds(3, false);
        NavigatorList navigator = Phone.startNavigator("2468");
        Phone.send(navigator, Phone.ITEM, 8);
        assertEquals("2468", Phone.waitFor(CellForm.class).keyField.getString());
        Phone.stopNavigator(navigator);
        EditorMenu editor = (EditorMenu) Phone.open(0, 1);
        editor.setSelectedIndex(1, true);
        Phone.send(editor, Phone.ITEM, 8);
        HistoryList history = Phone.waitFor(HistoryList.class);
        Phone.settle();
        assertEquals("Сота: 2468", history.getString(0));
        Phone.send(history, Phone.ITEM, 9);
        CellForm form = Phone.waitFor(CellForm.class);
        assertEquals("2468", form.keyField.getString());
        Phone.send(form, Phone.BACK, 2);
        // ITEM 13 and Yes empty the history; then ITEM 9 with no row left must keep the history
        // screen current.
        Phone.send(Phone.waitFor(history), Phone.ITEM, 13);
        Phone.send(Phone.waitFor(ConfirmForm.class), Phone.BACK, 2);
        Phone.settle();
        assertEquals(0, history.size());
        Phone.send(Phone.waitFor(history), Phone.ITEM, 9);
        assertSame(history, Phone.current());
        // The settings persist in the stores, so they are put back for the tests that follow.
        showCellIds(1, true);
        showCellIds(3, true);
    }

    @Test
    public void noCellIsShownOnceAsServiceUnavailable() throws InterruptedException {
        // A null cell clears the property, so the first row shows the unavailable text.
        NavigatorList navigator = Phone.startNavigator(null);
        String unavailable = Phone.text("SERVICE_TEMPORARILY_UNAVAILABLE");
        assertEquals(unavailable, navigator.getString(0));
        Thread.sleep(2500);
        Phone.moveTo(navigator, "1234");
        assertEquals(2, navigator.size());
        // An unknown value such as "none" is written to history entry 3 as -1 and shown again as
        // unavailable.
        Phone.moveTo(navigator, "none");
        assertEquals(unavailable, navigator.getString(2));
        assertEquals("-1", Start.historyCache.get(Integer.valueOf(3)).toString());
        Phone.stopNavigator(navigator);
    }

    @Test
    public void deleteAndClearAreRefusedWhileTheNavigatorRuns() {
        NavigatorList navigator = Phone.startNavigator("1234");
        int placeCount = Start.places.size();
        // The same editor is reached from the running navigator, and both delete and clear answer
        // with the resource-in-use alert.
        Phone.send(navigator, Phone.ITEM, 9);
        EditorMenu editor = Phone.waitFor(EditorMenu.class);
        editor.setSelectedIndex(0, true);
        Phone.send(editor, Phone.ITEM, 8);
        Phone.settle();
        RecordListScreen places = Phone.waitFor(RecordListScreen.class);
        Phone.send(places, Phone.ITEM, 12);
        assertEquals(Phone.text("RESOURCE_USING"), Phone.message(Phone.waitFor(Alert.class)));
        Phone.send(Phone.current(), Phone.BACK, 2);
        Phone.send(Phone.waitFor(places), Phone.ITEM, 13);
        Phone.send(Phone.waitFor(ConfirmForm.class), Phone.BACK, 2);
        assertEquals(Phone.text("RESOURCE_USING"), Phone.message(Phone.waitFor(Alert.class)));
        // The place count taken before the attempts proves that nothing was removed.
        assertEquals(placeCount, Start.places.size());
        Phone.stopNavigator(navigator);
    }
}
