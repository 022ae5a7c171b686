package local.ru;

import javax.microedition.lcdui.Display;

import lcdui.Dictionary;

/**
 * Russian strings and messages.
 */
public final class RussianStrings {
    /**
     * Dictionary.
     */
    public static Dictionary dictionary;

    /**
     * Loads the Russian dictionary.
     *
     * @param display - passed to the dictionary.
     */
    public RussianStrings(final Display display) {
        try {
            // Loads into this class's own static dictionary, not Start.dictionary. A failure is
            // only printed, leaving the dictionary empty or partly filled.
            final String file = "/properties/ru/Words_ru_RU.properties";
            dictionary = new Dictionary(display);
            dictionary.load(file);
        } catch (final Exception ex) {
            System.err.println(ex.toString());
        }
    }
}
