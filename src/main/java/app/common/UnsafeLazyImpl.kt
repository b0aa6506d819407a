/*
 * Same lazy contract as the synchronized variant but with no lock or volatile field, so the
 * sentinel check, initializer run and store are not atomic across threads.
 */
package app.common

import java.io.Serializable
import shared.HexDigits

class UnsafeLazyImpl<out T>(initializer: () -> T) : Lazy<T>, Serializable {
    private var initializer: (() -> T)? = initializer
    private var _value: Any? = HexDigits.UNINITIALIZED

    override val value: T
        get() {
            if (_value === HexDigits.UNINITIALIZED) {
                // A throwing initializer leaves the sentinel in place, so the next read retries
                // it.
                _value = initializer!!()
                initializer = null
            }
            @Suppress("UNCHECKED_CAST")
            return _value as T
        }

    override fun isInitialized(): Boolean = _value !== HexDigits.UNINITIALIZED

    override fun toString(): String =
        if (isInitialized()) value.toString() else "Lazy value not initialized yet."

}
