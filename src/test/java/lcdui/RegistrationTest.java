/*
 * Checks registration end to end: the test fills the registration form's key and code, sends its
 * command, and expects the restart alert, the two values stored as records 1 and 2, and that
 * reloading still leaves registration required.
 */
package lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

import navigator.Phone;

public class RegistrationTest {
    @Test
    public void registrationStoresKeyAndCodeAndAnyOtherPairStaysUnregistered() {
        RegistrationForm form = (RegistrationForm) Phone.open(0, 2, 1);
        form.keyField.setString("123456789");
        form.codeField.setString("987654321");
        Phone.send(form, Phone.ITEM, 8);
        assertEquals(Phone.text("RESTART_PROGRAM_NOW"), Phone.message(Phone.waitFor(Alert.class)));
        assertEquals("123456789", Phone.readRecord(Start.storeName, 1));
        assertEquals("987654321", Phone.readRecord(Start.storeName, 2));
        // The stored pair is read back through the same loader the program uses, so the flag shows
        // whether that pair is accepted.
        RegistrationForm.loadRegistration(Start.display);
        assertTrue(Start.registrationRequired);
    }
}
