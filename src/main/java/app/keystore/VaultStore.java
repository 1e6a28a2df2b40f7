package app.keystore;

public interface VaultStore {

    public KeyMaterial2 getStoredData();

    public boolean storeBlocks(byte[][] dataBlocks);

    public void clear();
}
