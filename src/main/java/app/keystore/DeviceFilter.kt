/*
 * Decides a connection mode from the device's identity. The lowercased manufacturer, model and
 * product are read from Build once, when the companion object initialises, and a shared default
 * replaces any field that is missing. evaluate returns ALLOWED as soon as any predicate accepts
 * the three values and DENIED otherwise, so an empty predicate set always yields DENIED.
 */
package app.keystore

import android.os.Build
import java.util.Locale
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class DeviceFilter @JvmOverloads constructor(
    val predicates: Set<(String, String, String) -> Boolean> = setOf(
        // Matches one specific manufacturer together with one specific product
        { manufacturer: String, _: String, product: String ->
            manufacturer == TextCodec.decodeRange("", '³', 1.toChar()) &&
                product == TextCodec.decodeSafely("", '*', '\u0099', 2.toChar())
        }
    )
) {
    private val logger: Logger = LoggerFactory.getLogger(DeviceFilter::class.java)

    fun evaluate(): ConnectionPolicy.Mode {
        // Each predicate gets the values in the order manufacturer, model, product. The default
        // predicate ignores the middle one, so it matches on manufacturer and product only.
        val matches = predicates.any { it(manufacturer, model, product) }
        if (matches) {
            return ConnectionPolicy.Mode.ALLOWED
        }
        return ConnectionPolicy.Mode.DENIED
    }

    companion object {
        // Used when the corresponding Build field is missing
        private val defaultValue = TextCodec.decodeRange("", '¿', 0.toChar())

        private val manufacturer = if (Build.MANUFACTURER != null) {
            Build.MANUFACTURER.lowercase(Locale.getDefault())
        } else {
            defaultValue
        }

        private val product = if (Build.PRODUCT != null) {
            Build.PRODUCT.lowercase(Locale.getDefault())
        } else {
            defaultValue
        }

        private val model = if (Build.MODEL != null) {
            Build.MODEL.lowercase(Locale.getDefault())
        } else {
            defaultValue
        }
    }
}
