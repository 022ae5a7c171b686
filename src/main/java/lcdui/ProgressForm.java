/*
 * Screen with a 15-step gauge that a background thread animates until finish is called. Both
 * constructors go through BaseForm, then initGauge appends the gauge, shows the form and starts
 * the thread on run. In determinate mode the thread advances the gauge one step every 200 ms and
 * rewinds it to zero after each full sweep. In indefinite mode it only waits. Once finish clears
 * running, the thread pauses one second and returns to the previous screen.
 */
package lcdui;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;

public final class ProgressForm extends BaseForm implements Runnable {
    private Gauge gauge;
    private Thread thread;
    /**
     * Read by the animation thread and cleared only by finish; this initializer runs after
     * BaseForm's constructor but before initGauge starts the thread.
     */
    private boolean running = true;
    private boolean indefinite;

    public ProgressForm(
            final String title,
            final String text,
            final CommandListener commandListener,
            final Display display,
            final Displayable previousForm) {
        super(title, commandListener, display, previousForm);

        initGauge(text, false, 15, 0);
    }

    public ProgressForm(
            final String title,
            final String text,
            final CommandListener commandListener,
            final Display display,
            final Displayable previousForm,
            final boolean isIndefinite) {
        super(title, commandListener, display, previousForm);
        indefinite = isIndefinite;

        initGauge(text, false, 15, 0);
    }

    public final int getMaxProgress() {
        return gauge.getMaxValue();
    }

    public final int getProgress() {
        return gauge.getValue();
    }

    /**
     * Left empty so a progress screen shows no BACK or EXIT command and no registration ticker.
     */
    public final void initCommands() {
    }

    public final boolean isIndefinite() {
        return this.indefinite;
    }

    public final void run() {
        try {
            if (indefinite) {
                while (running) {
                    Thread.sleep(200);
                }
            } else {
                while (running) {
                    // One sweep is 15 steps of 200 ms, about 3 s; running is checked only between
                    // sweeps, so the loop can keep going for up to one sweep after finish.
                    for (int i = 0; i < gauge.getMaxValue(); i++) {
                        gauge.setValue(gauge.getValue() + 1);
                        Thread.sleep(200);
                    }
                    if (running) {
                        gauge.setValue(0);
                    }
                }
            }
            Thread.sleep(1000);
            display.setCurrent(previous);
        } catch (final InterruptedException e) {
            display.setCurrent(
                    new TimedAlert(e.toString(),
                            AlertType.ERROR,
                            display,
                            previous),
                    previous);
        }
    }

    private void initGauge(final String label,
                           final boolean interactive,
                           final int maxValue,
                           final int initialValue) {
        gauge = new Gauge(label, interactive, maxValue, initialValue);

        append(gauge);

        display.setCurrent(this);

//	 Start animating the gauge on a separate thread
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Setter.
     *
     * @param aValue - set value.
     */
    public final void setProgress(final int aValue) {
        gauge.setValue(aValue);
    }

    /**
     * Finish. Just necessary for finish progression.
     */
    public final void finish() {
        running = false;
        gauge.setValue(gauge.getMaxValue());
    }
}
