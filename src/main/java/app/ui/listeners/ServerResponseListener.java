/*
 * Receives ServerCheckTask's start, then its fetch status, success flag and message.
 */
package app.ui.listeners;

public interface ServerResponseListener {

    void onStart();

    void onResponse(String status, String success, String message);
}
