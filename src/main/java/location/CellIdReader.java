/*
 * Holds a cell id. The no-argument constructor parses the CellID system property and gives -1 if
 * it is missing or not a number; the int constructor sets -2.
 */
package location;

public class CellIdReader {
    private int cellId;

    public CellIdReader(int v) {
        cellId = -2;
    }

    public CellIdReader() {
        cellId = readCellId();
    }

    public final int getCellId() {
        return cellId;
    }

    private int readCellId() {
        try {
            cellId = Integer.parseInt(System.getProperty("CellID"));
            return cellId;
        } catch (final RuntimeException r) {
            cellId = -1;
            return cellId;
        }
    }
}
