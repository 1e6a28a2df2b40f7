/*
 * Builds SLF4J loggers named after a class or after one instance. Instance names end in the
 * object's identity hash as eight hex digits.
 */
@file:JvmName("LogUtils")

package app.keystore

import org.slf4j.Logger
import org.slf4j.LoggerFactory

private inline fun <reified T> T.classLogger(): Logger {
    return LoggerFactory.getLogger(T::class.java)
}

/**
 * Appending the identity hash gives each instance its own logger name, e.g. "Foo-0a1b2c3d".
 */
private inline fun <reified T> T.instanceLogger(): Logger {
    return LoggerFactory.getLogger(
        "${T::class.java.simpleName
            ?: TextCodec.decodeSafely("", '«', 'ú', '\u0001')}-${identityHex(this)}"
    )
}

/**
 * identityHashCode ignores any overridden hashCode, so equal but distinct objects still get
 * different suffixes.
 */
fun <T> identityHex(value: T): String =
    toPaddedHex(System.identityHashCode(value))

/** Formats [value] as unsigned hexadecimal, left-padded with zeros to eight digits. */
fun toPaddedHex(value: Int): String =
    (value.toLong() and 0xffffffffL).toString(16).padStart(8, '0')
