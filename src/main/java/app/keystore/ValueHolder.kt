package app.keystore

class ValueHolder<T> private constructor() {
    var value: T? = null

    companion object {
        private val EMPTY: ValueHolder<Any> = ValueHolder()

        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun <T> of(): ValueHolder<T> = EMPTY as ValueHolder<T>
    }

    constructor(value: T) : this() {
        this.value = value
    }
}
