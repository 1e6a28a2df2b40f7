/*
 * Callbacks a channel reports through: start, leveled status text, messages, a result event and a
 * failure type.
 */
package app.keystore;

import org.jetbrains.annotations.NotNull;

public interface ChannelCallbacks {
    void onStarted();
    void onStatus(@NotNull String msg, int level);
    void onMessage(@NotNull String msg);
    void onResult(@NotNull Event outcome);
    void onFailure(@NotNull Event.EventType fault);
}
