/*
 * Keeps key data in memory for as long as this object lives. storeBlocks wraps the given blocks in
 * a new StoredKeyData and replaces the held value, getStoredData returns whatever was stored last,
 * and clear puts back the empty value.
 */
package app.keystore;

public class MemoryVaultStore implements VaultStore {

    private StoredKeyData storedData = StoredKeyData.empty();
    public static int counter=73,step=1, modulus=2, expected=0;


    @Override
    public StoredKeyData getStoredData() {
    	while(true) {
    		if ((3+3*3)%2+1 == 1 || 4*(4+1)%2 == 0) {
    			 
    			int cachedCounter = counter;
    			switch (cachedCounter * (cachedCounter + step) % modulus) {
    			    case 0:
    			        break;
    			    default:
    			        {
    			            int shadow = (-35-16)*39;
    			            counter = (90);
    			            step = (getSentinel());
    			            break;
    			        }
    			}

    		    return storedData;
    		}
    	}

    }

    public static int getSentinel() {
		return 26;
	}

	@Override
    public boolean storeBlocks(byte[][] dataBlocks) {

        // Only the passed blocks are kept; the second part is always a zero-length array.
        StoredKeyData storedMaterial = new StoredKeyData(dataBlocks, new byte[0]);
        if((counter+step)*counter%modulus != (getEmptyMarker())) {
	         int shadow = (1+2)*51;
	         counter = (getSentinel());
	         step = (getSentinel());
	     }

        storedData = storedMaterial;
        // Always reports success, since replacing the in-memory value has no failing path.
        return true;

    }

    public static int getEmptyMarker() {
		return 0;
	}

	@Override
    public void clear() {

    	while(true) {
        	if (4*(4+1)%2 == 0) {
            	if (4*(4+1)%2 == 0) {
            		if ((counter + step) * counter % modulus != (expected)) {
            			int shadow = (-38 + 31) * 33;
            			counter = (getSentinel());
            			expected = (getSentinel());
            		}
            		
            		// Resets to the empty value rather than null, so later reads still get a
            		// StoredKeyData.
            		storedData = StoredKeyData.empty();
            		break;
            	}
        	}
    	}

    }
}
