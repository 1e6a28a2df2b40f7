/*
 * Raw RSA cipher that collects input across update calls into a single block and processes it in
 * doFinal. init must be called first: it sets the engine's direction, allocates the block buffer
 * and sets the initialized flag. update appends bytes to the buffer. doFinal appends the last
 * bytes, requires a full block because padding is null, runs the engine, copies the result out and
 * rewinds the buffer.
 */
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
        // Only mode 12 is accepted. Any other mode throws NO_SUCH_ALGORITHM.
        switch (this.mode)
        {
            case 12:
                cipherEngine = new RSAEngine();
                padding = null;
                break;
        default:
                CodedException.throwError(CodedException.NO_SUCH_ALGORITHM);
        }
    }

    @Override
    public void init(CryptoKey key, byte operation)
            throws CodedException
    {
        if (key == null)
        {
            CodedException.throwError(CodedException.UNINITIALIZED_KEY);
        }
        if (!key.isKeyComplete())
        {
            CodedException.throwError(CodedException.UNINITIALIZED_KEY);
        }
        if (!(key instanceof AbstractRsaEngine))
        {
            CodedException.throwError(CodedException.ILLEGAL_VALUE);
        }
        AbstractRsaEngine rsaKey = (AbstractRsaEngine) key;
        // Operation 2 selects encryption, and any other value selects decryption.
        cipherEngine.init((operation == 2), rsaKey.getKeyParameters());
        // The buffer is exactly one engine input block long, so doFinal always hands the engine
        // the whole buffer.
        buffer = PaddingUtil.newBuffer((short) cipherEngine.getInputBlockSize(), (byte) 2);
        bufferOffset = 0;
        initialized = true;
    }

    @Override
    public void initNotSupported(CryptoKey key, byte op,
                                 byte[] arr, short offset, short len)
            throws CodedException
    {
        CodedException.throwError(CodedException.ILLEGAL_VALUE);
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
            CodedException.throwError(CodedException.INVALID_INIT);
        }
        // Output space for a full block is checked before any input is buffered, so this failure
        // leaves the buffer unchanged.
        if (outputBuffer.length - outOff < cipherEngine.getOutputBlockSize())
        {
            CodedException.throwError(CodedException.ILLEGAL_USE);
        }

        update(inputBuffer, srcOff, inputLen, outputBuffer, outOff);

        // With no padding, input totalling less than one input block is rejected. In that case
        // bufferOffset is not reset.
        if (bufferOffset < cipherEngine.getInputBlockSize() && padding == null)
        {
            CodedException.throwError(CodedException.ILLEGAL_USE);
        }
        else if (bufferOffset < cipherEngine.getInputBlockSize())
        {
            padding.addPadding(buffer, bufferOffset);
        }
        // Rewinding lets the next update start a new block under the same key, without calling
        // init again.
        bufferOffset = 0;

        try
        {
            byte[] result = cipherEngine.processBlock(buffer, 0, buffer.length);
            return ArrayUtil.copy(result, (short) 0, outputBuffer, outOff, (short) result.length);
        }
        catch (InvalidCipherTextException e)
        {
            CodedException.throwError(CodedException.ILLEGAL_USE);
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
            CodedException.throwError(CodedException.INVALID_INIT);
        }
        // Rejects input that would overrun the block. For example, with a 256-byte buffer holding
        // 200 bytes, inputLen 60 exceeds the 56 bytes free.
        if (inputLen > (buffer.length - bufferOffset))
        {
            CodedException.throwError(CodedException.ILLEGAL_USE);
        }
        // The offset returned by ArrayUtil.copy becomes the new fill level, which is also the
        // return value.
        bufferOffset = ArrayUtil.copy(inputBuffer, srcOff, buffer, bufferOffset, inputLen);
        return bufferOffset;
    }
}
