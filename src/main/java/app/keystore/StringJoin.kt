package app.keystore

/**
 * Joins items' transformed strings with sep; the overloads let Java callers omit transform.
 */
@JvmOverloads
fun <T> joinWithTransform(sep: CharSequence, items: Iterable<T>, transform: ((T) -> String)? = { it.toString() }): String =
    items.joinToString(separator = sep, transform = transform)
