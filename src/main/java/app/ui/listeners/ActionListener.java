/*
 * Callback with no arguments that is fired for a single action.
 */
package app.ui.listeners;

public interface ActionListener {

    void onAction();
}
