package app.keystore

/** How a GATT client connects to a reader: auto-connect and the transport passed to connectGatt. */
class ConnectionPolicy(private val autoConnect: Boolean, private val transport: Int) {

    enum class Mode { ALLOWED, DENIED }

    fun autoConnect(): Boolean = autoConnect

    fun transportFlags(): Int = transport
}
