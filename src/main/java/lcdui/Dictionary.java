package lcdui;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;

/**
 * String table keyed by message name. The display argument is not stored.
 */
public final class Dictionary extends Hashtable {
    public Dictionary(final Display display) {
        super();
    }

    /**
     * Get the string by specified key.
     *
     * @param key - some key from dictionary.
     * @return string - message or something else translated into user language.
     */
    public final String translate(final Object key) {
        // A missing key yields the literal string "null", not null.
        Object value = get(key);
        if (value == null) {
            return "null";
        }
        return value.toString();
    }

    /**
     * Load some dictionary from *.properties.
     *
     * @param filePath - file path
     * @throws Exception see cause.
     */
    public final void load(final String filePath) throws Exception {
        // The path is resolved against this class, so a leading slash means the jar root.
        InputStream is = Class.forName("lcdui.Dictionary").getResourceAsStream(filePath);
        if (is == null) {
            throw new Exception(filePath + "==null");
        }
        DataInputStream dis = new DataInputStream(is);
        String str;

        try {
            // The file holds writeUTF records, not text lines, and the loop ends only at
            // EOFException. Each record is split at its first '=', so "EXIT=Quit" maps EXIT to
            // Quit. A record without '=' makes substring throw, and a later duplicate key
            // overwrites an earlier one.
            while (true) {
                str = dis.readUTF();
                int index = str.indexOf("=");
                put(
                        str.substring(0, index),
                        str.substring(index + 1, str.length()));
            }
        } catch (final EOFException eofe) {
        } finally {
            dis.close();
        }

    }
}
