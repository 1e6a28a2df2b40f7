package app.keystore

/**
 * Makes HTTP requests; [request] hands back the call, which is run later (off the main thread).
 */
interface HttpClient {
    enum class Method { DEFAULT }

    fun request(url: String, method: Method): () -> Response

    class Response(val statusCode: Int, private val body: String?) {
        val isSuccessful: Boolean get() = statusCode in 200..299

        fun body(): String? = body
    }
}
