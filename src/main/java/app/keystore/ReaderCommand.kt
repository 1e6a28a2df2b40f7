package app.keystore

/** A command run for a reader connection. */
fun interface ReaderCommand {
    fun execute()
}
