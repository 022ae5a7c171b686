package navigator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsRootMenuInRussianWithRegistrationTicker() {
        RootMenu root = Phone.start();
        assertEquals("Безопасность", root.getTitle());
        assertEquals("Навигатор", root.getString(0));
        assertEquals("Требуется регистрация", root.getTicker().getString());
    }
}
