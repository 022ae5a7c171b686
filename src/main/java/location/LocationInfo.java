/*
 * Pairs a status with a cell reader. Only the no-argument constructor sets status 8 and reads the
 * device cell, so only such objects can report available, and then only if the id is not -1.
 */
package location;

public final class LocationInfo {
    private int status;
    private DefaultCellIdReader reader;

    protected LocationInfo(final int i) {
        reader = new DefaultCellIdReader(-1);
    }

    public final DefaultCellIdReader getReader() {
        return this.reader;
    }

    public final boolean isAvailable() {
        switch (status) {
            // 8 marks a cell read from the device.
            case 8:
                return reader.getCellId() != -1;
            default:
        }
        return false;
    }

    protected LocationInfo() {
        status = 8;
        reader = new DefaultCellIdReader();
    }
}
