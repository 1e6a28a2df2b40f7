package app.keystore

import java.net.HttpURLConnection
import java.net.URL

/**
 * [HttpClient] over [HttpURLConnection]; [HttpClient.Method.DEFAULT] keeps the connection's own method (GET).
 */
class DefaultHttpClient : HttpClient {
    /**
     * Nothing is sent until the returned function is called; each call opens, reads and
     * disconnects its own connection, and I/O errors pass out of it.
     */
    override fun request(url: String, method: HttpClient.Method): () -> HttpClient.Response = {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            val code = connection.responseCode
            // Codes of 400 and up read the error stream, which can be null and then gives a null
            // body.
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            HttpClient.Response(code, stream?.bufferedReader()?.use { it.readText() })
        } finally {
            connection.disconnect()
        }
    }
}
