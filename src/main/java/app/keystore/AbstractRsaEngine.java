/*
 * Holds one RSA key, public or private, as a modulus and an exponent stored in BigNumber fields,
 * and converts it to and from Bouncy Castle RSAKeyParameters. Values arrive either as raw bytes
 * through the write methods or all at once through initFromParameters. getKeyParameters works only
 * once both parts are set. createKeyGenParameters supplies settings for generating a new key of
 * keySize bits.
 */
package app.keystore;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;

public class AbstractRsaEngine
        extends KeyEngine
        implements GeneratableKey, KeyOps
{
    public BigNumber exponent;
    public BigNumber modulus;
    public boolean privateKey;

    {
        // The initializer runs before either constructor body, so the second constructor's call to
        // initFromParameters always finds both fields allocated.
        exponent = new BigNumber();
        modulus = new BigNumber();
    }

    public AbstractRsaEngine(boolean privateKey, short modLength)
    {
        this.privateKey = privateKey;
        keySize = modLength;
        if (privateKey)
        {
            keyType = DataElementFactory.TYPE_RSA_PRIVATE;
        }
        else
        {
            keyType = DataElementFactory.TYPE_RSA_PUBLIC;
        }
    }

    public AbstractRsaEngine(RSAKeyParameters rsaKey)
    {
        // The key size is the modulus bit length, so a 2048-bit modulus gives keySize 2048.
        this(rsaKey.isPrivate(), (short) rsaKey.getModulus().bitLength());
        initFromParameters(rsaKey);
    }

    @Override
    public void initFromParameters(CipherParameters params)
    {
        // Throws ClassCastException if params is not an RSAKeyParameters.
        modulus.setValue(((RSAKeyParameters)params).getModulus());
        exponent.setValue(((RSAKeyParameters)params).getExponent());
    }

    @Override
    public short readExponent(byte[] dest, short offset)
    {
        return exponent.getBytes(dest, offset);
    }

    @Override
    public short readModulus(byte[] dest, short offset)
    {
        return modulus.getBytes(dest, offset);
    }

    @Override
    public void writeExponent(byte[] source, short offset, short len)
            throws CodedException
    {
        exponent.setBytes(source, offset, len);
    }

    @Override
    public void writeModulus(byte[] src, short offset, short len)
            throws CodedException
    {
        modulus.setBytes(src, offset, len);
    }

    @Override
    public void clearKeys()
    {
        exponent.clear();
        modulus.clear();
    }

    @Override
    public boolean isKeyComplete()
    {
        return exponent.isSet() && modulus.isSet();
    }

    @Override
    public CipherParameters getKeyParameters()
    {
        // A key with either part unset cannot be turned into cipher parameters and fails with
        // UNINITIALIZED_KEY.
        if (!isKeyComplete())
        {
            CodedException.throwError(CodedException.UNINITIALIZED_KEY);
        }
        return new RSAKeyParameters(privateKey, modulus.getValue(), exponent.getValue());
    }

    @Override
    public KeyGenerationParameters createKeyGenParameters(SecureRandom random)
    {
        // Private keys, and public keys without an exponent, fall back to the default exponent. A
        // public key whose exponent is set reuses it as the public exponent of the generated pair.
        if (privateKey || !exponent.isSet())
        {
            return defaultKeyGenParameters(keySize, random);
        }
        else
        {
            return new RSAKeyGenerationParameters(exponent.getValue(), random, keySize, 80);
        }
    }

    public static
    KeyGenerationParameters defaultKeyGenParameters(short modLength, SecureRandom random)
    {
        // Uses public exponent 0x10001 (65537) and a prime certainty of 80.
        return new RSAKeyGenerationParameters(new BigInteger("10001", 16), random, modLength, 80);
    }
}
