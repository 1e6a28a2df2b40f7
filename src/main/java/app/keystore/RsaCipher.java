package app.keystore;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.paddings.BlockCipherPadding;

public class RsaCipher
        extends BlockCipher
{
    public byte mode;
    public AsymmetricBlockCipher cipherEngine;
    public BlockCipherPadding padding;
    public boolean initialized;
    public byte[] buffer;
    public short bufferOffset;

    public RsaCipher(byte mode)
    {
        this.mode = mode;
        switch (this.mode)
        {
            case 12:
                cipherEngine = new RSAEngine();
                padding = null;
                break;
        default:
                CodedException.throwError((short) 3);
        }
    }

    @Override
    public void init(CryptoKey key, byte operation)
            throws CodedException
    {
        if (key == null)
        {
            CodedException.throwError((short) 2);
        }
        if (!key.isKeyComplete())
        {
            CodedException.throwError((short) 2);
        }
        if (!(key instanceof AbstractRsaEngine))
        {
            CodedException.throwError((short) 1);
        }
        AbstractRsaEngine rsaKey = (AbstractRsaEngine) key;
        cipherEngine.init((operation == 2), rsaKey.getKeyParameters());
        buffer = PaddingUtil.newBuffer((short) cipherEngine.getInputBlockSize(), (byte) 2);
        bufferOffset = 0;
        initialized = true;
    }

    @Override
    public void initNotSupported(CryptoKey key, byte op,
                                 byte[] arr, short offset, short len)
            throws CodedException
    {
        CodedException.throwError((short) 1);
    }

    @Override
    public byte getMode()
    {
        return mode;
    }

    @Override
    public short doFinal(byte[] inputBuffer, short srcOff, short inputLen,
                         byte[] outputBuffer, short outOff)
            throws CodedException
    {
        if (!initialized)
        {
            CodedException.throwError((short) 4);
        }
        if (outputBuffer.length - outOff < cipherEngine.getOutputBlockSize())
        {
            CodedException.throwError((short) 5);
        }

        update(inputBuffer, srcOff, inputLen, outputBuffer, outOff);

        if (bufferOffset < cipherEngine.getInputBlockSize() && padding == null)
        {
            CodedException.throwError((short) 5);
        }
        else if (bufferOffset < cipherEngine.getInputBlockSize())
        {
            padding.addPadding(buffer, bufferOffset);
        }
        bufferOffset = 0;

        try
        {
            byte[] result = cipherEngine.processBlock(buffer, 0, (short) buffer.length);
            return ArrayUtil.copy(result, (short) 0, outputBuffer, outOff, (short) result.length);
        }
        catch (InvalidCipherTextException e)
        {
            CodedException.throwError((short) 5);
        }
        return -1;
    }

    @Override
    public short update(byte[] inputBuffer, short srcOff, short inputLen,
                        byte[] outputBuffer, short outOff)
            throws CodedException
    {
        if (!initialized)
        {
            CodedException.throwError((short) 4);
        }
        if (inputLen > (buffer.length - bufferOffset))
        {
            CodedException.throwError((short) 5);
        }
        bufferOffset = ArrayUtil.copy(inputBuffer, srcOff, buffer, bufferOffset, inputLen);
        return bufferOffset;
    }
}
