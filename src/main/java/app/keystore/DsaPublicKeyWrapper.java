/*
 * Holds a DSA public value y next to the parameters kept by the superclass, converting between
 * Bouncy Castle DSAPublicKeyParameters, BigNumber and raw byte buffers.
 */
package app.keystore;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.DSAKeyParameters;
import org.bouncycastle.crypto.params.DSAPublicKeyParameters;

public class DsaPublicKeyWrapper extends KeyContainer implements KeyOperations {

	public BigNumber y;

	/*
	 * Constructors
	 */
	public DsaPublicKeyWrapper(short size) {
		super(DataElementFactory.TYPE_DSA_PUBLIC, size);
		y = new BigNumber();
	}

	public DsaPublicKeyWrapper(DSAPublicKeyParameters keyParameters) {
		super(keyParameters);
		// Created before initFromParameters runs, since that call writes into y; the superclass
		// constructor receives the same parameters.
		y = new BigNumber();
		initFromParameters(keyParameters);
	}

	@Override
	public void initFromParameters(CipherParameters keyParameters) {
		DSAPublicKeyParameters params = (DSAPublicKeyParameters) keyParameters;
		y.setValue(params.getY());
	}

	@Override
	public void setY(byte[] input, short inputOffset, short size) throws CodedException {
		y.setBytes(input, inputOffset, size);
	}

	@Override
	public short getY(byte[] output, short outputOffset) {
		return y.getBytes(output, outputOffset);
	}

	@Override
	public boolean isKeyComplete() {
		return (super.isKeyComplete() && y.isSet());
	}

	@Override
	public void clearKeys() {
		super.clearKeys();
		y.clear();
	}

	@Override
	public CipherParameters getKeyParameters() {
		// Both the superclass state and y must be set, otherwise an UNINITIALIZED_KEY error is
		// raised rather than building parameters.
		if (!isKeyComplete())
			CodedException.throwError(CodedException.UNINITIALIZED_KEY);
		// Pairs the current y with the DSA domain parameters read from the superclass's key
		// parameters.
		return new DSAPublicKeyParameters(y.getValue(),
				((DSAKeyParameters) super.getKeyParameters()).getParameters());
	}

}
