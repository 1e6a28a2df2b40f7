/*
 * Read-only accessors for an APDU's class byte, instruction, status words, data, Le and offset.
 */
package app.keystore;

public interface ApduFields {
    byte getClassByte();

    byte getInstruction();

    byte getSw1();

    byte getSw2();

    byte[] getData();

    short getLe();

    int getOffset();
}
