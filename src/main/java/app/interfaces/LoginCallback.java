package app.interfaces;

/**
 * Start and end of a login, with the user's details.
 */
public interface LoginCallback {

    void onStart();

    void onEnd(String status, String success, String message, String userId, String name, String email, String authId);
}
