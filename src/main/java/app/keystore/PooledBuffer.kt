package app.keystore

import java.util.ArrayDeque

/**
 * One advertisement seen by the scan: who sent it, how strong it was and when (elapsed realtime ms).
 * Taken with [obtain] and given back with [recycle] so the scan does not allocate one per result.
 */
class PooledBuffer private constructor() {
    private var address: String = ""
    private var rssi: Int = 0
    private var advertisement: ByteArray = ByteArray(0)
    private var lastSeen: Long = 0L

    fun address(): String = address
    fun rssi(): Int = rssi
    fun advertisement(): ByteArray = advertisement
    fun lastSeen(): Long = lastSeen

    fun recycle() {
        advertisement = ByteArray(0)
        synchronized(pool) { if (pool.size < MAX_POOLED) pool.push(this) }
    }

    companion object {
        private const val MAX_POOLED = 8
        private val pool = ArrayDeque<PooledBuffer>()

        @JvmStatic
        fun obtain(address: String, rssi: Int, advertisement: ByteArray, lastSeen: Long): PooledBuffer {
            val buffer = synchronized(pool) { pool.poll() } ?: PooledBuffer()
            buffer.address = address
            buffer.rssi = rssi
            buffer.advertisement = advertisement
            buffer.lastSeen = lastSeen
            return buffer
        }
    }
}
