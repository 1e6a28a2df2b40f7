/*
 * Card channel contract covering open and selected state, the last status word, ATR and response
 * data, closing, and transmit.
 */
package app.keystore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CardChannel
{
    boolean isOpen();
    boolean isSelected();

    int getStatusWord();
    @Nullable String getAtrString();
    @Nullable byte[] getResponseData();

    void close();

    @NotNull byte[] transmit(@NotNull byte[] command);
}
