package app.keystore;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;
import java.util.function.UnaryOperator;

/**
 * Hosts the credential applet: its data file, loaded from the stored blocks under the device key, and the
 * applet itself, a device this project does not hold: it is passed in, and without one every command is
 * answered "file not found" (no applet installed).
 */
public class ConnectionAdapter {
    private static final short PAGES = 8;
    private final PaddedAesCipher keyStore;
    private final UnaryOperator<byte[]> applet;
    private SecurePageStore dataFile;
    private ApduResult selectResult;

    public ConnectionAdapter(PaddedAesCipher keyStore) {
        this(keyStore, command -> StatusWord.FILE_NOT_FOUND.toBytes());
    }

    public ConnectionAdapter(PaddedAesCipher keyStore, UnaryOperator<byte[]> applet) {
        this.keyStore = keyStore;
        this.applet = applet;
    }

    public boolean isLoaded() {
        return dataFile != null;
    }

    public void load(KeyMaterial key, StoredKeyData storedData) {
        SecurePageStore file = new SecurePageStore(PAGES);
        file.initSession(storedData, keyStore);
        dataFile = file;
    }

    public EncryptedPageStore getDataFile() {
        return dataFile;
    }

    public void selectApplet(byte p2) throws IOException {
        ApduCommand select = SeosApduFactory.selectAidCommand(SeosConstants.getSeosAppletAid());
        byte[] header = select.getHeader();
        header[3] = p2;
        selectResult = transmit(new ApduCommand(header, select.getData(), select.getLe()));
    }

    public ApduResult getSelectResult() {
        return selectResult;
    }

    public ApduResult transmit(ApduCommand command) throws IOException {
        return new ApduResult(applet.apply(command.toBytes()));
    }

    public void closeSession() {
        selectResult = null;
    }

    public void deleteApplet() throws IOException {
        dataFile = null;
        selectResult = null;
    }
}
