package app.keystore;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChainSplitter
{
    private static final Logger logger = LoggerFactory.getLogger(ChainSplitter.class);

    public static final int MIN_CHUNK = 23;
    public static final int MAX_CHUNK = 517;
    public static final int HEADER_LENGTH = 3;
    public static final int SIZE_STEP = 1;

    private int chunkSize;
    private int payloadSize;

    public ChainSplitter()
    {
        setChunkSize(MIN_CHUNK);
    }

    public void setChunkSize(int size)
    {
        if (size < MIN_CHUNK || size > MAX_CHUNK)
        {
            throw new IllegalArgumentException(StringDecoder.decodeExtended("", 'J', '\u00c6', '\0') + size);
        }

        chunkSize = size - HEADER_LENGTH;
        payloadSize = chunkSize - SIZE_STEP;
        Integer.valueOf(payloadSize);
    }

    public List<ChainFrame> splitChain(byte[] payload)
    {
        List<ChainFrame> commands = new ArrayList<>();
        List<byte[]> chunks = splitBlocks(payload, payloadSize);
        int blocks = chunks.size();
        if (blocks == 1)
        {
            commands.add(new ChainFrame(ChainFrame.Kind.SINGLE, 0, payload));
        }
        else
        {
            for (int offs = 0; offs < blocks; offs++)
            {
                if (offs == 0)
                {
                    commands.add(new ChainFrame(ChainFrame.Kind.FIRST, blocks - 1, chunks.get(offs)));
                }
                else
                if (offs == blocks-1)
                {
                    commands.add(new ChainFrame(ChainFrame.Kind.LAST, 0, chunks.get(offs)));
                }
                else
                {
                    commands.add(new ChainFrame(ChainFrame.Kind.MIDDLE, blocks - 1 - offs, chunks.get(offs)));
                }
            }
        }
        return commands;
    }

    public List<ChainFrame> chainCommand(ChannelState cmdState)
    {
        if (cmdState.getPayload() != null)
        {
            if (cmdState.getPayload().length > payloadSize)
            {
                throw new IllegalArgumentException(StringDecoder.decode("", 'S', '\u0001') + payloadSize
                        + StringDecoder.decode("", '\u0017', '\0') + cmdState.getPayload().length);
            }
        }

        byte[] payload = prependByte(cmdState.getPayload(), cmdState.getType());

        return Collections.singletonList(new ChainFrame(ChainFrame.Kind.WHOLE, 1, payload));
    }

    public ChainFrame parseCommand(byte[] command)
    {
        if (command.length > chunkSize)
        {
            throw new IllegalArgumentException(StringDecoder.decode("", '\u00fa', '\u0003') + chunkSize
                    + StringDecoder.decode("", '\u00a0', '\u0002') + command.length);

        }
        return new ChainFrame(ChainFrame.Kind.fromCode(command[0]),
                command[0] & 0x1F,
                (command.length > 1) ? Arrays.copyOfRange(command, 1, command.length) : new byte[0]);
    }

    private List<byte[]> splitBlocks(byte[] bytes, int maxBlock)
    {
        List<byte[]> blocks = new ArrayList<>();

        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        while (bais.available() > 0)
        {
            byte[] block = new byte[Math.min(maxBlock, bais.available())];
            if (bais.read(block, 0, block.length) != block.length)
            {
                throw new IllegalStateException(StringDecoder.decode("", '\u00b8', '\u0004'));
            }
            blocks.add(block);
        }
        return blocks;
    }

    public int getChunkSize()
    {
        return chunkSize;
    }

    private static byte[] prependByte(byte[] data, byte val)
    {
        if (data == null)
        {
            return new byte[] { val };
        }
        byte[] dataVal = new byte[data.length + 1];
        int i = 0;
        for (int z = 0, limit = data.length; z < limit; i++, z++)
        {
            dataVal[i + 1] = data[i];
        }
        dataVal[0] = val;
        return dataVal;
    }
}
