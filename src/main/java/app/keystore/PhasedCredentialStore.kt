/*
 * Reports credential availability from a SharedPreferences file opened through a reflected Context
 * call. getState returns NONE unless hasStoredKey passes. If it passes, getState calls
 * PreferenceStore.storeCredentials with a SecureVault backed by DeviceSeedKeyStore and a
 * PreferencesStore over the same preferences, then maps true to READY and false to FAILED. Each
 * call reopens the preferences and builds new cipher objects.
 */
package app.keystore

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import decoding.ReflectionNames
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.lang.reflect.InvocationTargetException

class PhasedCredentialStore(private val context: Context) : CredentialStore {

    private val logger: Logger = LoggerFactory.getLogger(PhasedCredentialStore::class.java)

    override fun getState(): CredentialStore.ItemState {
        val sharedPreferences = getSharedPreferences(context)
        return if (hasStoredKey(sharedPreferences)) {
            if (PreferenceStore.storeCredentials(createOutgoingCipher(), createStorageCipher(sharedPreferences), sharedPreferences)) {
                CredentialStore.ItemState.READY
            } else {
                CredentialStore.ItemState.FAILED
            }
        } else {
            CredentialStore.ItemState.NONE
        }
    }

    /**
     * A name and the int 0 are passed to the reflected Context method, and its result is cast to
     * SharedPreferences.
     */
    private fun getSharedPreferences(context: Context): SharedPreferences {
        val name = StringDecoder.decodeKeyed("", '?', '\u0015', '\u0003')
        val method = Context::class.java
            .getMethod(ReflectionNames.decode("", '9', '\u0002'), String::class.java, Int::class.java)
        val result = try {
            method.invoke(context, name, 0)
        } catch (e: InvocationTargetException) {
            // Rethrows the underlying cause, so failures surface as the real exception.
            throw e.cause!!
        }
        return result as SharedPreferences
    }

    private fun hasStoredKey(sharedPreferences: SharedPreferences): Boolean {
        // Below API 23 (Build.VERSION_CODES.M) this returns false, so getState reports NONE there.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            false
        } else {
            val firstKey = StringDecoder.decode("", '\u008c', '\u0003')
            val firstMethod = SharedPreferences::class.java
                .getMethod(ReflectionNames.decodeKeyed("", '\u0096', 'x', '\u0000'), String::class.java, String::class.java)
            val firstValue = try {
                firstMethod.invoke(sharedPreferences, firstKey, null)
            } catch (e: InvocationTargetException) {
                throw e.cause!!
            }
            // True only when the first key holds a string and the second key holds none; any other
            // combination yields false.
            if (firstValue as String? != null) {
                val secondKey = StringDecoder.decode("", 'u', '\u0004')
                val secondMethod = SharedPreferences::class.java
                    .getMethod(ReflectionNames.decode("", '\u0081', '\u0002'), String::class.java, String::class.java)
                val secondValue = try {
                    secondMethod.invoke(sharedPreferences, secondKey, null)
                } catch (e: InvocationTargetException) {
                    throw e.cause!!
                }
                secondValue as String? == null
            } else {
                false
            }
        }
    }

    /**
     * Builds a new vault on every call and shares no state between calls.
     */
    fun createOutgoingCipher(): ChunkedStorageCipher {
        return SecureVault(DeviceSeedKeyStore(context))
    }

    fun createStorageCipher(sharedPreferences: SharedPreferences): ChunkedStorageCipher {
        return PreferencesStore(sharedPreferences)
    }
}
