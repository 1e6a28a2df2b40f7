/*
 * Contract for saving key data blocks, reading them back and clearing them.
 */
package app.keystore;

public interface VaultStore {

    public StoredKeyData getStoredData();

    public boolean storeBlocks(byte[][] dataBlocks);

    public void clear();
}
