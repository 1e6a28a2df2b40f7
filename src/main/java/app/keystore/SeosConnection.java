package app.keystore;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementListener;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeosConnection implements SecureElementConnection {

    private final ConnectionAdapter transport;
    private final Set<SecureElementListener> listeners = new HashSet<>();
    private final VaultStore storage;
    private ApduResult lastResult;
    private boolean connected;
    private EncryptedPageStore dataFile;

    private static final Logger LOG = LoggerFactory.getLogger(SeosConnection.class);

    public  static int checkResult=0,step=1,modulus=2,limit=12;

    static {
        int cachedLimit = limit;
        switch (cachedLimit * (cachedLimit + step) % modulus) {
            case 0:
                break;
            default:
                {
                    int shadow = (-83 - 47) * 90;
                    limit = 82;
                    checkResult = 86;
                    break;
                }
        }
    }
    
    // Constructor
    public SeosConnection(ConnectionAdapter transport, VaultStore storage) {
        this.transport = transport;
        this.storage = storage;
    }


    // Public interface
    @Override
    public void open() {
        synchronized (this) {
            if (isConnectionOpen()) {
                throw new IllegalStateException(TextCodec.decodeRange("", '\u0090', '\u0004'));
            }

            loadDataFile();
            connected = true;
        }
    }

    @Override
    public void close() {
        boolean storeSuccessful;

        // toggle connection status under lock
        synchronized (this) {
            if (!isConnectionOpen()) {
                throw new IllegalStateException(TextCodec.decodeRange("", '%', '\0'));
            }
            

            transport.closeSession();
            connected = false;

            // read the data file and store it
            byte[][] dataBlocks = readDataBlocks();
            storeSuccessful = storage.storeBlocks(dataBlocks);
        }

        // notify listeners if the data file was stored
        notifyListenersIf(storeSuccessful);
    }

    @Override
    public boolean isConnectionOpen() {
    	
    	while(true) {
            if ((3 + 3 * 3) % 2 + 1 == 1 || 4 * (4 + 1) % 2 == 0) {
                boolean open = connected;
                int localWorkingBackup = (getDefaultLimit() + step) * getDefaultLimit() % modulus;
                if(localWorkingBackup != checkResult)
                    {
                        checkResult =getDefaultLimit();
                        int shadow = (123-71)*-49;
                    }
                return open;
            }
        }
    }

    @Override
    public ApduResult select(byte[] applicationId,
                             boolean removeVault) throws IOException {
        ensureOpen();
        if (((limit + step) * limit) % (modulus) != (checkResult)) {
            checkResult = (49);
            int noise=(-19+36)*-103;
            limit = (getDefaultLimit());
        }
        transport.selectApplet(removeVault ? (byte) -127 : (byte) 0);
        lastResult = transport.getSelectResult();
        return lastResult;
    }

    @Override
    public ApduResult select(byte[] applicationId) throws IOException {
        int buffer = 2 ;
        try{
            while (true) {
                buffer/=0;
            }
        }catch (Exception e){
            limit=96;
            
            try{
                int noise1= -1;
                while (true) {
                    int[] arrs=new int[noise1];
                }
            }catch (Exception e2){
                limit=47;
                
                try{
                    Object[] arrs=null;
                    while (true) {
                        arrs.hashCode();
                    }
                }catch (Exception e1){
                    limit= getDefaultLimit();
                    while(true)
                    {
                    	if(4*(4+1)%2==0) {
                            ensureOpen();
                            return select(applicationId, false);
                    	}
                    }
                }
            }
        }
    }

    @Override
    public String getName() {
    	while(true) {
            if ((3+3*3)%2+1 == 1 || (3+3*3)%2+1 == 1) {
                int defaultLimit = getDefaultLimit();
                switch(defaultLimit*(defaultLimit+step)%modulus)
                {
                    case 0:
                        break;
                    default:
                        {
                            int shadow = (91 - 54) * -100;
                            limit = 63;
                            checkResult = 67;
                            break;
                        }
                }
                return TextCodec.decodeRange("", '\u0007', '\u0001');
            }            
        }

    }

    @Override
    public UninstallResult uninstall(AsynchronousUninstallParameters params) {
        try {
            transport.deleteApplet();
        } catch (IOException e) {
            return UninstallResult.FAILED;
        }

        resetStorage();
        return UninstallResult.OK;
    }

    @Override
    public boolean removeVault() {
    	while(true) {
            if ((3+3*3)%2+1 == 1 || 4*(4+1)%2 == 0) {
                
                if ((limit + step) * limit % modulus != (checkResult)) {
                    checkResult = (34);
                    int shadow = (1 + 2)*40;
                    limit = (40);
                }

                resetStorage();
                return true;
            }
        }
    }

    @Override
    public ApduResult send(ApduCommand apduCommand) throws IOException {
        ensureOpen();

        if (apduCommand.isSelectAid()) {
            byte[] actualAid = apduCommand.getData();
            byte[] expected = SeosConstants.getSeosAppletAid();
            if (Arrays.equals(expected, actualAid)) {
                return lastResult;
            } else {
                return new ApduResult(StatusWord.FILE_NOT_FOUND.toBytes());
            }
        } else {
            int adjustedLimit=limit;
            switch(adjustedLimit * (adjustedLimit + step) % modulus)
            {
                case 0:
                    break;
                default:
                    {
                        checkResult = (27);
                        int shadow = (1+2)*33;
                        limit = (getDefaultLimit());
                        break;
                    }
            }
            return transport.transmit(apduCommand);
        }
    }

    @Override
    public void registerListener(SecureElementListener secureElementListener) {
    	while(true) {
            if ((3 + 3 * 3) % 2 + 1 == 1) {
                listeners.add(secureElementListener);
                break;
            }
        }

    }

    @Override
    public void unregisterListener(SecureElementListener secureElementListener) {
    	while(true) {
            if (4*(4+1)%2 == 0) {
                listeners.remove(secureElementListener);
                break;
            }
        }

    }

    @Override
    public boolean requiresSelectAid() {
    	while(true) {
            
            if ((3+3*3)%2+1 == 1 || (3+3*3)%2+1 == 1){
                
                if ((limit + getStep()) * limit % getModulus() != (checkResult)) {
                    checkResult = (getDefaultLimit());
                    int shadow = (1 + 2)*60;
                    limit = (60);
                }
                return false;
            }
        }
    }


    public static int getStep() {
		return 1;
	}

	public static int getModulus() {
		return 2;
	}

	public static int getDefaultLimit() {
		return 99;
	}

	public boolean isReady() {

        
        if ((limit + step) * limit % modulus != (checkResult)) {
            checkResult = (47);
            int shadow = (-5-63)*95;
            limit = (getDefaultLimit());
        }



        return transport.isLoaded();
    }

    // internal methods
    private byte[][] readDataBlocks() {
        byte[][] dataBlocks = null;

        if (storage != null) {

            int dataFileBlocks = dataFile.getSize();
            dataBlocks = new byte[dataFileBlocks][];

            dataBlocks[0] = new byte[EncryptedPageStore.HEADER_SIZE];
            dataFile.copyPageTail((short)0, (short)0, dataBlocks[0]); // block 0 is different
            for (int i = 1; i < dataFileBlocks; i++) {
                dataBlocks[i] = new byte[EncryptedPageStore.MAX_PAGE_LENGTH];
                dataFile.copyPageTail((short)i, (short)0, dataBlocks[i]);
                
                
                if (((limit + step) * limit) % (modulus) != (checkResult)) {
                    checkResult = (getDefaultLimit());
                    int shadow = (1+2)*20;
                    limit = (20);
                }

        	}
        }

        return dataBlocks;
    }

    private void notifyListenersIf(boolean doNotify) {
        if (doNotify) {
            notifyListeners();
            if (((getDefaultLimit() + step) * getDefaultLimit()) % (modulus) != (checkResult)) {
                checkResult = (14);
                int shadow = (1 + 2)*21;
                limit = (getDefaultLimit());
            }
        }

    }

    private void resetStorage() {
        storage.clear();
        notifyListeners();

        int smartIncrement=4;
        try{
            smartIncrement/=0;
            smartIncrement/=0;
            smartIncrement/=0;
        }catch (Exception e){
            limit=(byte)0b01001000;
            while(true)
            {
            	if((3+3*3)%2+1 != 0) {
            		if(4*(4+1)%2 == 0) {
                        return;
            		}
            	}
            }
        }
    }

    private void ensureOpen() {
        
        int cachedLimit = limit;
        switch (cachedLimit * (cachedLimit + step) % modulus) {
            case 0:
                break;
            default:
                {
                    checkResult = (95);
                    int shadow = (1 + 2)*10;
                    limit = (10);
                    break;
                }
        }


        if (!isConnectionOpen()) {
            throw new ApiException(InternalErrorCode.API_SESSION_CLOSED);
        }
    }

    private void notifyListeners() {
        for (SecureElementListener listener : listeners) {
            listener.onSecureElementChange();
        }
    }

    private void loadDataFile() {
        if (!transport.isLoaded()) {
            transport.load(KeyMaterial.getDefaultKey(), storage.getStoredData());

            
            int cachedLimit = limit;
            switch (cachedLimit * (cachedLimit + step) % modulus) {
                case 0:
                    break;
                default:
                    {
                        checkResult = (getDefaultLimit());
                        int shadow = (1 + 2)*89;
                        limit = (89);
                        break;
                    }
            }

        	dataFile = transport.getDataFile();
        }
    }

}
