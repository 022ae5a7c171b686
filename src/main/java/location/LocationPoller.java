/*
 * Polls the current cell on a background thread and hands each reading to a NavigatorList.
 * startPolling stops any earlier thread, stores the list and interval, and starts a new thread. On
 * each interval, run builds a fresh LocationInfo and calls onLocationUpdate, until running is
 * cleared.
 */
package location;

import navigator.NavigatorList;

public final class LocationPoller implements Runnable {
    private LocationInfo currentCell;
    private int pollInterval;
    /**
     * Volatile so the worker thread sees a stop set from startPolling's thread.
     */
    private volatile boolean running = false;
    /**
     * The int constructor leaves status unset, so this placeholder never reports available.
     */
    private LocationInfo publishedCell = new LocationInfo(-1);
    private NavigatorList navigator;
    private Thread thread;
    private int timeout;

    public final LocationInfo getPublishedCell() {
        return publishedCell;
    }

    private static LocationInfo readCell() {
        return new LocationInfo();
    }

    public final void run() {
        try {
            while (running) {
                if (navigator != null) {
                    currentCell = readCell();
                    navigator.onLocationUpdate(this, currentCell);
                }
                Thread.sleep(pollInterval);
            }
        } catch (InterruptedException e) {
            System.err.println(e.toString());
        }
    }

    public final void setPublishedCell(final LocationInfo cell) {
        publishedCell = cell;
    }

    public final void startPolling(
            final NavigatorList list,
            final int intervalMillis,
            final int timeoutMillis,
            final int retryMillis) {
        if (list == null) {
            running = false;
            try {
                thread.join();
            } catch (InterruptedException e) {
            }
            return;
        }
        if (thread != null) {
            running = false;
            // join waits for the old loop to notice the cleared flag, which can take up to one
            // poll interval plus one callback.
            try {
                thread.join();
            } catch (final InterruptedException e) {
            }
        }
        navigator = list;
        pollInterval = intervalMillis;
        timeout = timeoutMillis;
        running = true;
        thread = new Thread(this);
        thread.start();
    }
}
