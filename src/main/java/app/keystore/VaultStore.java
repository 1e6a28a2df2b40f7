package app.keystore;

public interface VaultStore {

    public VaultData getStoredData();

    public boolean storeBlocks(byte[][] dataBlocks);

    public void clear();
}
