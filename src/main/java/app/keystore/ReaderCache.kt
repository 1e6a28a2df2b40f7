/*
 * Tracks readers seen in scan results, keyed by address, and reports each result to the session
 * observer as an added or updated reader. The map and removeExpired go to the batch flusher behind
 * the expiry scheduler, which drops stale readers and reports them as removed. The count of
 * supported readers drives onConnected and onDisconnected, while the map turning non-empty or
 * empty drives onReady and onFailed.
 */
package app.keystore

import java.util.Collections
import org.slf4j.LoggerFactory

abstract class ReaderCache<T : ScannedReader> (
    private val settings: ScanOptions,
    connectionHandle: ConnectionHandle,
    private val eventListener: SessionObserver,
    private val statusListener: GattListener
) {
    private val logger = LoggerFactory.getLogger(ReaderCache::class.java)
    /**
     * The linked map keeps readers in first-seen order, and readers() sorts a copy of them.
     */
    private val readersByAddress: MutableMap<String, T> = Collections.synchronizedMap(LinkedHashMap())
    private val expiryTracker: BatchFlusher<T> = BatchFlusher(readersByAddress, this::removeExpired)
    private val expiryScheduler: ExpiryScheduler<*> = ExpiryScheduler<Void>(
        connectionHandle,
        expiryTracker,
        settings.scanCleanupInterval()
    )
    private val vendorData = AdvertisementVendorData(settings.defaultAdvertisementVendorData())
    /**
     * Counts only readers whose capabilities report support, and clear() resets it to zero.
     */
    private var activeCount = 0

    fun readers(): List<T> = sortedReaders()

    fun findByAddress(address: String): T? =
        readersByAddress.values.firstOrNull { it.address().equals(address, ignoreCase = true) }

    open fun stop() {
        expiryScheduler.cancel()
        stopCleanupTimer()
    }

    open fun cancelCleanup() { expiryScheduler.cancel() }

    open fun clear() { readersByAddress.clear(); activeCount = 0 }

    fun onScanResult(buffer: PooledBuffer): T {
        val hadNoReaders = !hasReaders()
        var readerActivated = false

        val address = buffer.address()
        val vendorData = this.vendorData.parse(buffer.advertisement())

        var eventKind = false // true = new reader (added)
        // An address not seen before gets a new reader, which is counted if supported and then
        // stored, while a known address reuses its stored reader.
        val reader = readersByAddress[address] ?: run {
            val newReader = createReader(address, vendorData)
            newReader.profile().capabilities().run {
                if (isSupported()) {
                    activeCount++
                    if (activeCount == 1) readerActivated = true
                }
            }
            readersByAddress[address] = newReader
            eventKind = true
            newReader
        }

        reader.update(buffer, vendorData, settings.rssiSensitivity())

        // This is checked against the state before this result, so the first reader after an empty
        // map starts the ready signal and the expiry schedule.
        if (hadNoReaders) { statusListener.onReady(); expiryScheduler.schedule() }
        if (readerActivated) { statusListener.onConnected() }

        // Listeners and the caller receive the wrapped reader, while the map keeps the unwrapped
        // one.
        val wrapper = wrapReader(reader)
        if (eventKind) eventListener.onReaderAdded(wrapper)
        else eventListener.onReaderUpdated(wrapper)

        return wrapper
    }

    abstract fun createReader(address: String, vendorData: ProfileDescriptor): T
    abstract fun wrapReader(reader: T): T

    private fun stopCleanupTimer() { expiryScheduler.shutdown() }

    fun removeExpired(l: Long) {
        val hadReaders = hasReaders()
        // Readers last seen strictly before now minus the timeout are removed: now 10000 and
        // timeout 3000 give 7000, so lastSeen 6500 goes and 7000 stays.
        val expiry = l - settings.scanTimeout()
        readersByAddress.entries.removeAll { entry ->
            val reader = entry.value
            val isActive = reader.scanStats().lastSeen()
            if (expiry > isActive) {
                reader.profile().capabilities().run {
                    if (isSupported()) {
                        activeCount--
                        if (activeCount <= 0) {
                            statusListener.onDisconnected()
                        }
                    }
                }
                eventListener.onReaderRemoved(wrapReader(reader))
                return@removeAll true
            }
            false
        }
        // onFailed fires only when this pass empties a map that held readers.
        if (!hasReaders() && hadReaders) { statusListener.onFailed() }
    }

    private fun hasReaders(): Boolean = readersByAddress.isNotEmpty()

    // Highest rssi first
    private fun sortedReaders(): List<T> =
        readersByAddress.values.sortedWith(object : Comparator<T> {
            // The arguments are swapped, so an rssi of -40 sorts ahead of -70.
            override fun compare(left: T, right: T): Int = compareValues(right.scanStats().rssi(), left.scanStats().rssi())
        })
}
