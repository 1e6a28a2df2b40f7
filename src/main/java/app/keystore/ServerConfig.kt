package app.keystore

/** The GATT services a server offers: service and characteristic UUIDs by index, and the notify descriptor UUID. */
class ServerConfig(val serviceUuids: List<String>, val characteristicUuids: List<String>, val descriptorUuid: String) {
    val serviceIndexes: IntRange get() = serviceUuids.indices
}
