package app.keystore

/** A command run for a reader connection. */
fun interface ApduCommand3 {
    fun execute()
}
