/*
 * Checks that writing past the end of a record store pads the gap. Writing id 4 into a new store
 * fills ids 1 to 3 with "1", a later write to id 2 replaces its padding, and id 5 is never
 * created.
 */
package rms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import lcdui.Start;
import navigator.Phone;

public class RecordStoreManagerTest {
    @Test
    public void writeRecordPastTheNextIdPadsUpToItAndOverwritesAnExistingOne() {
        // The MIDlet must be running, because the manager is built with Start.display.
        Phone.start();
        RecordStoreManager store = new RecordStoreManager(Start.display, null);
        store.openStore("padded", true);
        store.writeRecord(4, "x".getBytes(), 0, 1);
        store.writeRecord(2, "y".getBytes(), 0, 1);
        assertEquals("1", store.readRecord(1));
        assertEquals("y", store.readRecord(2));
        assertEquals("1", store.readRecord(3));
        assertEquals("x", store.readRecord(4));
        assertNull(store.readRecord(5));
        store.closeStore();
    }
}
