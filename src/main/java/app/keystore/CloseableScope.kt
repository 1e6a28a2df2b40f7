package app.keystore

import java.io.Closeable

class CloseableScope : Closeable {
    private var closeables: MutableList<Closeable> = mutableListOf()

    fun <T : Closeable> register(closeable: T): T = closeable.also(closeables::add)

    // Closes in reverse registration order and rethrows the first failure, if any.
    override fun close() {
        closeables.foldRight<Closeable, Throwable?>(null) { closeable, currentThrowable ->
            try {
                closeable.close()
                currentThrowable
            } catch (e: Throwable) {
                (currentThrowable ?: e)
            }
        }?.let { throw it }
    }
}
