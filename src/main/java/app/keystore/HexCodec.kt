/*
 * Converts between byte arrays and hex text through HexUtils, and turns a UUID into its 16 raw
 * bytes.
 */
@file:JvmName("HexCodec")

package app.keystore

import com.assaabloy.mobilekeys.common.tools.HexUtils
import java.nio.ByteBuffer
import java.util.UUID

fun toHexString(bytes: ByteArray): String {
    return HexUtils.toHex(bytes)
}

fun fromHexString(hex: String): ByteArray {
    return HexUtils.toBytes(hex)
}

/**
 * ByteBuffer is big-endian by default, so bytes 0–7 hold the most significant half and bytes 8–15
 * the least significant half.
 */
fun uuidToBytes(uuid: UUID): ByteArray {
    return ByteBuffer.wrap(ByteArray(16))
        .putLong(uuid.mostSignificantBits)
        .putLong(uuid.leastSignificantBits)
        .array()
}
