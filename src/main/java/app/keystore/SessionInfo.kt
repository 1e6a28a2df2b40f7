package app.keystore

/**
 * Hands the tracker the id of the current session.
 */
fun interface SessionInfo {
    fun sessionId(): String
}
