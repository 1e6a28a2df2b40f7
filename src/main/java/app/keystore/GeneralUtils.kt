/*
 * Small generic helpers for scoped closing, sequence-driven loops, equality and null checks, and
 * guard functions. A guard returns its value only when the value is present and the check passes.
 * Otherwise it calls the `or` block, which is typed Nothing, so callers must throw or jump out
 * there.
 */
package app.keystore

import kotlin.collections.contains as arrayContains

/**
 * Everything registered on the scope inside block is closed when block ends, even if it throws,
 * because use closes the scope.
 */
inline fun <R> withCloseableScope(block: CloseableScope.() -> R): R =
    CloseableScope().use(block)

/**
 * Invokes callback for each value until generator first returns null; that null stops iteration
 * and is never passed to callback.
 */
fun <T : Any> forEachGenerated(generator: () -> T?, callback: (T) -> Unit) =
    generateSequence { generator() }.forEach(callback)

@Suppress("UNCHECKED_CAST")
fun <T, U : T> T.ifEqual(other: U, callback: (U) -> Unit) {
    // Callback runs only on equality and receives this receiver cast to U.
    if (this == other) callback(this as U)
}

fun <T, U : T> T.ifNotEqual(other: U, callback: (T) -> Unit) {
    if (this != other) callback(this)
}

fun <T> T?.isNotNull() = (this == null).not()

fun <T> T?.isNull() = (this == null)

/**
 * True when the receiver equals one of elems; with no elems it is false.
 */
fun <T> T?.contains(vararg elems: T) = elems.arrayContains(this)

private inline fun <reified T : Any> simpleNameOf(): String =
    T::class.java.simpleName ?: cmccmm.b0426Ц0426ЦЦ0426Ц("", 'o', '\u0000')

fun <T : Any> T.simpleName(): String =
    this.javaClass.simpleName ?: cmccmm.b042604260426ЦЦ0426Ц("", '\u00bf', '\u00e3', '\u0001')

fun <T> T.singletonIterable(): Iterable<T> = listOf(this)

fun CharSequence?.isNullOrEmpty(): Boolean = (this == null || this.isEmpty())

// Returns the value when it is present and passes the check; otherwise `or` must not return.
inline fun <T : Any> takeIf(value: T?, check: (T) -> Boolean = { true }, or: () -> Nothing): T {
    if (value != null && check(value)) return value
    or()
}

inline fun <T : Any> T?.takeIfPresent(check: (T) -> Boolean = { true }, or: () -> Nothing): T {
    if (this != null && check(this)) return this
    or()
}

inline fun <T : Any, U : Any> takeIfPair(value: T?, other: U?, check: (T, U) -> Boolean = { _, _ -> true }, or: () -> Nothing): Pair<T, U> {
    if (value != null && other != null && check(value, other)) return Pair(value, other)
    or()
}

inline fun Boolean.takeIfTrue(or: () -> Nothing): Boolean {
    if (this) return this
    or()
}

inline fun Function0<Boolean>.evaluate(or: () -> Nothing): Boolean {
    val result = invoke()
    if (result) return result
    or()
}

// A Boolean must be true; any other value must be an instance of T.
@Suppress("UNCHECKED_CAST")
private inline fun <reified T> T.takeIfNotNull(or: () -> Nothing): T {
    val value: Any? = this
    if (this is Boolean) {
        if (this) return this as T
        or()
    }
    if (value is T) return this
    or()
}
