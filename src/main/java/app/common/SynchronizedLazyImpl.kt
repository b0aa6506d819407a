/*
 * Computes a value once using double-checked locking: the volatile _value is read without a lock
 * first, and only while it still holds the HexDigits.UNINITIALIZED sentinel does a thread lock,
 * check again and run the initializer.
 */
package app.common

import java.io.Serializable
import shared.HexDigits

class SynchronizedLazyImpl<out T>(initializer: () -> T) : Lazy<T>,
    Serializable {
    private var initializer: (() -> T)? = initializer

    @Volatile
    private var _value: Any? = HexDigits.UNINITIALIZED
    /**
     * Locks on the instance itself, so outside code synchronizing on this object contends with
     * initialization.
     */
    private val lock = this

    override val value: T
        get() {
            val _v1 = _value
            if (_v1 !== HexDigits.UNINITIALIZED) {
                @Suppress("UNCHECKED_CAST")
                return _v1 as T
            }

            return synchronized(lock) {
                val _v2 = _value
                if (_v2 !== HexDigits.UNINITIALIZED) {
                    @Suppress("UNCHECKED_CAST") (_v2 as T)
                } else {
                    // If the initializer throws, _value keeps the sentinel and the initializer is
                    // kept, so the next access runs it again.
                    val typedValue = initializer!!()
                    _value = typedValue
                    initializer = null
                    typedValue
                }
            }
        }

    override fun isInitialized(): Boolean = _value !== HexDigits.UNINITIALIZED

    override fun toString(): String =
        if (isInitialized()) value.toString() else "Lazy value not initialized yet."

}
