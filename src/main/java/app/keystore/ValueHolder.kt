/*
 * Mutable box for a value, either created empty through of() or filled through the constructor.
 */
package app.keystore

class ValueHolder<T> private constructor() {
    var value: T? = null

    companion object {
        @JvmStatic
        fun <T> of(): ValueHolder<T> = ValueHolder()
    }

    constructor(value: T) : this() {
        this.value = value
    }
}
