/*
 * Final subclass that only exposes CellIdReader's two constructors.
 */
package location;

public final class DefaultCellIdReader extends CellIdReader {
    public DefaultCellIdReader() {
        super();
    }

    public DefaultCellIdReader(int cellId) {
        super(cellId);
    }
}
