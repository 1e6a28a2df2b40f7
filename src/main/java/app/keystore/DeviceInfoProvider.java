/*
 * Declares the device, OS and app facts the code asks for, with read and write pairs for values
 * kept between runs: a last time, times per key, two serials and a flag.
 */
package app.keystore;

/**
 * Facts about the device and the app, and the few values kept for it between runs.
 */
public interface DeviceInfoProvider {
    String getOsVersion();
    String getOsName();
    boolean supportsBle();
    boolean hasRequiredFeature();
    String getPackageVersion();
    String getManufacturer();
    String getModel();
    String getSimOperatorName();
    void setLastTime(long timeMillis);
    long getLastTime();
    String getClientType();
    void ensureSetup();
    boolean isSetupDone();
    boolean isNfcEnabled();
    boolean isHceEnabled();
    void putSerial(String serial);
    String getSerial() throws IllegalAccessException, NoSuchMethodException;
    /**
     * Times are stored under a string key and paired with setTimeFor.
     */
    long getTimeFor(String key);
    void setTimeFor(String key, long timeMillis);
    String getAltSerial() throws IllegalAccessException, NoSuchMethodException;
    void putAltSerial(String serial);
    String getStoredId();
    String createId();
    boolean getFlag();
    void setFlag(boolean value);
    long getElapsedSinceStart();
}
