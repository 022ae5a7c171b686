/*
 * Single hook that ConfirmForm calls after the user picks its confirming command.
 */
package lcdui;

public interface Callback {
    void onConfirm();
}
