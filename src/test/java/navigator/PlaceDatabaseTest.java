/*
 * Exercises the place database and the history notes through the editor. Most tests begin with
 * places(), which clears the database and opens its list. Cell forms are opened with form() and
 * filled and sent with fill(); the test then answers the confirm question and checks the list
 * rows, Start.places or Start.historyCache, and record 1 of the store. The last test writes
 * Hashtable text to the stores directly and reloads it.
 */
package navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.Test;

import lcdui.ConfirmForm;
import pelrenex.Start;
import rms.RecordStoreManager;

public class PlaceDatabaseTest {
    /**
     * Holds the form form() returned last time, so a newly opened form can be told apart from one
     * that is still current.
     */
    private static CellForm lastForm;

    @BeforeClass
    public static void quiet() {
        Phone.quiet();
    }

    /** Editor, the given item picked, then View or Clear all. */
    private static void editor(int item, int command) {
        // Item 0 of the editor is the place database and item 1 the history notes, as the tests
        // below use them.
        EditorMenu editor = (EditorMenu) Phone.open(0, 1);
        editor.setSelectedIndex(item, true);
        Phone.send(editor, Phone.ITEM, command);
        Phone.settle();
    }

    /** Place database > View, on a database emptied by Editor > Clear all first. */
    private static RecordListScreen places() {
        // Each test starts from an empty database, because places stay in the store between tests.
        editor(0, 9);
        answerYes();
        editor(0, 8);
        return Phone.waitFor(RecordListScreen.class);
    }

    /** Sends the list's command and returns the cell form it opens. */
    private static CellForm form(Displayable list, int command) {
        final CellForm old = lastForm;
        Phone.send(list, Phone.ITEM, command);
        // Checking only for a CellForm could pass at once on the form left by the previous call.
        Phone.waitUntil(() -> Phone.current() instanceof CellForm && Phone.current() != old);
        lastForm = (CellForm) Phone.current();
        return lastForm;
    }

    /** Opens the list's form for the command, fills it and sends it. */
    private static CellForm fill(RecordListScreen list, int command, String cell, String place) {
        CellForm form = form(list, command);
        form.keyField.setString(cell);
        if (place != null) {
            form.valueField.setString(place);
        }
        // The list command is mapped to the form's sending command: 10 is sent as 11, 12 as 10,
        // and 8 or 9 go through unchanged.
        Phone.send(form, Phone.ITEM, command == 10 ? 11 : command == 12 ? 10 : command);
        Phone.settle();
        return form;
    }

    private static void add(RecordListScreen list, String cell, String place) {
        // BACK 2 closes the form after it is saved, which returns to the list.
        Phone.send(fill(list, 8, cell, place), Phone.BACK, 2);
        Phone.waitFor(list);
    }

    private static void answerYes() {
        Phone.send(Phone.waitFor(ConfirmForm.class), Phone.BACK, 2);
        Phone.settle();
    }

    @Test
    public void placeDatabaseAddsChangesDeletesLoadsAndClears() {
        RecordListScreen list = places();
        add(list, "1234", "Дом");
        add(list, "5678", "Работа");
        assertEquals("1234: Дом", list.getString(0));
        assertEquals("5678: Работа", list.getString(1));
        list.setSelectedIndex(0, true);
        // The row selected before the change command is the one rewritten, here "1234: Дом" to
        // "1234: Дача".
        Phone.send(fill(list, 9, "1234", "Дача"), Phone.BACK, 2);
        assertEquals("1234: Дача", list.getString(0));
        list.setSelectedIndex(1, true);
        // Delete needs no place name, so null leaves the value field as it is; answerYes then
        // confirms.
        fill(list, 12, "5678", null);
        answerYes();
        assertEquals(1, list.size());
        assertEquals("{1234=Дача}", Phone.readRecord(Start.placeKey, 1));
        // ITEM 11 reloads the list from the store, and the remaining row is still there.
        Phone.send(list, Phone.ITEM, 11);
        Phone.settle();
        assertEquals("1234: Дача", list.getString(0));
        Phone.send(list, Phone.ITEM, 13);
        answerYes();
        assertEquals(0, list.size());
        assertTrue(Start.places.isEmpty());
        // Clearing removes record 1 altogether, so reading it returns null rather than "{}".
        assertNull(Phone.readRecord(Start.placeKey, 1));
    }

    @Test
    public void cellFormAsksBeforeAddingAnExistingOrChangingAMissingCell() {
        RecordListScreen list = places();
        add(list, "11", "Дом");
        // Adding a cell that exists asks whether to change it; Yes replaces "Дом" with "Сад".
        fill(list, 8, "11", "Сад");
        assertEquals("Сота 11 " + Phone.text("ALREADY_EXISTS_CHANGE"), Phone.message(Phone.current()));
        answerYes();
        assertEquals("Сад", Start.places.get(Integer.valueOf(11)));
        // Changing a missing cell asks whether to add it. The question is left unanswered, so 12
        // stays absent.
        fill(list, 9, "12", "Лес");
        assertEquals("Сота 12 " + Phone.text("NO_EXISTS_ADD"), Phone.message(Phone.current()));
        // Deleting a missing cell gives an alert and no question.
        fill(list, 12, "13", null);
        assertEquals("Сота 13 " + Phone.text("NO_EXISTS."), Phone.message(Phone.waitFor(Alert.class)));
        // An empty place name is refused with the required-fields alert.
        fill(list, 8, "14", "");
        assertEquals(Phone.text("REQUIRED_ALL_FIELDS"), Phone.message(Phone.waitFor(Alert.class)));
        assertEquals(null, Start.places.get(Integer.valueOf(12)));
        assertEquals(null, Start.places.get(Integer.valueOf(14)));
    }

    @Test
    public void changeAndDeleteOfACellTypedWithLeadingZerosReachTheStore() {
        RecordListScreen list = places();
        add(list, "123", "Дом");
        // "0123" and "00123" both reach cell 123, so the change and the delete hit the entry
        // stored as "123".
        Phone.send(fill(list, 9, "0123", "Сад"), Phone.BACK, 2);
        Phone.waitFor(list);
        assertEquals("Сад", Start.places.get(Integer.valueOf(123)));
        fill(list, 12, "00123", null);
        answerYes();
        assertTrue(Start.places.isEmpty());
        // Deleting the last entry leaves "{}" in the record, unlike clearing, which removes the
        // record.
        assertEquals("{}", Phone.readRecord(Start.placeKey, 1));
    }

    @Test
    public void findSearchesInEachDirectionAndTellsWhenNothingIsFound() {
        RecordListScreen list = places();
        add(list, "21", "Дом");
        add(list, "22", "Работа");
        add(list, "23", "Дом");
        // Each row holds direction, starting row and expected row; for example {1, 0, 2} searches
        // from row 0 and must land on row 2, "23: Дом".
        int[][] directionFromExpected = {{0, 1, 0}, {1, 0, 2}, {2, 1, 0}, {3, 1, 2}};
        for (int[] find : directionFromExpected) {
            list.setSelectedIndex(find[1], true);
            CellForm form = form(list, 10);
            form.valueField.setString("Дом");
            ((ChoiceGroup) form.get(2)).setSelectedIndex(find[0], true);
            Phone.send(form, Phone.ITEM, 11);
            Phone.settle();
            assertEquals("direction " + find[0], find[2], list.getSelectedIndex());
        }
        // Command 10 is sent as 11; with "Сад" in no row, the search ends in the no-data alert.
        fill(list, 10, "", "Сад");
        assertEquals(Phone.text("NO_DATA_FOUND"), Phone.message(Phone.waitFor(Alert.class)));
    }

    @Test
    public void historyNotesListChangeFindLoadAndClear() {
        NavigatorList navigator = Phone.startNavigator("31");
        // Two cells give two history rows with no names, "Сота: 31" and "Сота: 32".
        Phone.moveTo(navigator, "32");
        Phone.stopNavigator(navigator);
        editor(1, 8);
        HistoryList history = Phone.waitFor(HistoryList.class);
        assertEquals("Сота: 31", history.getString(0));
        assertEquals("Сота: 32", history.getString(1));
        history.setSelectedIndex(0, true);
        CellForm form = form(history, 9);
        assertEquals("31", form.keyField.getString());
        form.valueField.setString("Парк");
        Phone.send(form, Phone.ITEM, 9);
        answerYes();
        assertEquals("31: Парк", history.getString(0));
        form = form(history, 10);
        // Searching for "32" selects row 1, the row of cell 32.
        form.valueField.setString("32");
        Phone.send(form, Phone.ITEM, 11);
        Phone.settle();
        assertEquals(1, history.getSelectedIndex());
        // ITEM 11 reloads the history, and the name given to cell 31 is kept.
        Phone.send(history, Phone.ITEM, 11);
        Phone.settle();
        assertEquals("31: Парк", history.getString(0));
        Phone.send(history, Phone.ITEM, 13);
        answerYes();
        assertEquals(0, history.size());
        assertTrue(Start.historyCache.isEmpty());
        assertNull(Phone.readRecord(Start.historyKey, 1));
    }

    @Test
    public void editorClearAllEmptiesThePlaceDatabaseAndTheHistory() {
        add(places(), "41", "Дом");
        NavigatorList navigator = Phone.startNavigator("41");
        Phone.stopNavigator(navigator);
        // Clear all on item 0 and on item 1 each empties both the in-memory table and the store.
        editor(0, 9);
        answerYes();
        assertTrue(Start.places.isEmpty());
        assertNull(Phone.readRecord(Start.placeKey, 1));
        editor(1, 9);
        answerYes();
        assertTrue(Start.historyCache.isEmpty());
        assertNull(Phone.readRecord(Start.historyKey, 1));
    }

    @Test
    public void loadTablesReadsBackThePlaceAndHistoryText() {
        // The table mixes one-, two- and three-digit keys and a name with spaces, so the parser
        // meets each of these cases.
        Hashtable places = new Hashtable();
        places.put(Integer.valueOf(1), "Дом");
        places.put(Integer.valueOf(22), "Работа у реки");
        places.put(Integer.valueOf(333), "Сад");
        Hashtable history = new Hashtable();
        history.put(Integer.valueOf(1), Integer.valueOf(333));
        history.put(Integer.valueOf(2), Integer.valueOf(-1));
        write(Start.placeKey, places);
        write(Start.historyKey, history);
        // Argument 1 loads the place store into Start.places, and 0 loads the history store into
        // Start.historyCache.
        RecordListScreen.loadTables((byte) 1, Start.display);
        RecordListScreen.loadTables((byte) 0, Start.display);
        assertEquals(places, Start.places);
        // The -1 of an unavailable cell must come back as a negative number.
        assertEquals("{2=-1, 1=333}", Start.historyCache.toString());
    }

    private static void write(String storeName, Hashtable table) {
        RecordStoreManager store = new RecordStoreManager(Start.display, null);
        store.openStore(storeName, true);
        // The record is the Hashtable's toString text, which is the form loadTables reads.
        byte[] text = table.toString().getBytes();
        store.writeRecord(1, text, 0, text.length);
        store.closeStore();
    }
}
