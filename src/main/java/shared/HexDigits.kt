/*
 * Lowercase hex digits indexed by nibble value, beside a lazy-value sentinel.
 */
package shared

object HexDigits {
    /** The value of a lazy that has not run its initializer yet. */
    @JvmField val UNINITIALIZED: Any = Any()
    @JvmField val digits: CharArray = "0123456789abcdef".toCharArray()
}
