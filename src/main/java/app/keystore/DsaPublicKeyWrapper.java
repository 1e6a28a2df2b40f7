package app.keystore;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.DSAKeyParameters;
import org.bouncycastle.crypto.params.DSAPublicKeyParameters;

public class DsaPublicKeyWrapper extends KeyContainer implements KeyOperations {

	public BigNumber dsaEngine;

	/*
	 * Constructors
	 */
	public DsaPublicKeyWrapper(short size) {
		super(DataElementFactory.TYPE_DSA_PUBLIC, size);
		dsaEngine = new BigNumber();
	}

	public DsaPublicKeyWrapper(DSAPublicKeyParameters keyParameters) {
		super(keyParameters);
		dsaEngine = new BigNumber();
		initFromParameters(keyParameters);
	}

	@Override
	public void initFromParameters(CipherParameters keyParameters) {
		DSAPublicKeyParameters params = (DSAPublicKeyParameters) keyParameters;
		dsaEngine.setValue(params.getY());
	}

	@Override
	public void updateData(byte[] input, short inputOffset, short size) throws CodedException {
		dsaEngine.writeTo(input, inputOffset, size);
	}

	@Override
	public short doFinal(byte[] input, short inputOffset) {
		return dsaEngine.readFrom(input, inputOffset);
	}

	@Override
	public boolean isKeyComplete() {
		return (super.isKeyComplete() && dsaEngine.isSet());
	}

	@Override
	public void clearKeys() {
		super.clearKeys();
		dsaEngine.clear();
	}

	@Override
	public CipherParameters getKeyParameters() {
		if (!isKeyComplete())
			CodedException.throwError(CodedException.UNINITIALIZED_KEY);
		return new DSAPublicKeyParameters(dsaEngine.getValue(),
				((DSAKeyParameters) super.getKeyParameters()).getParameters());
	}

}
