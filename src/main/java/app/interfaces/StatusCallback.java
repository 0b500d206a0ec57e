/*
 * Start and end of a request that returns only its status fields.
 */
package app.interfaces;

public interface StatusCallback {

    void onStart();

    void onEnd(String status, String success, String message);
}
