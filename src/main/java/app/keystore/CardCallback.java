/*
 * Callback that receives KeyEvent responses, errors and completion, and reports whether it is
 * ready.
 */
package app.keystore;

public interface CardCallback
{
    boolean isReady();
    void onResponse(KeyEvent response);
    void onError(KeyEvent error);

    void onComplete(KeyEvent result);
}
