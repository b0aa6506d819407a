/*
 * Wraps one Any? that is either the successful value itself or a Failure carrying the thrown
 * exception; exceptionOrNull tells them apart, returning null for anything that is not a Failure,
 * a null success included.
 */
package app.common

import java.io.Serializable

@PublishedApi
@JvmInline
@Suppress("NON_PUBLIC_PRIMARY_CONSTRUCTOR_OF_INLINE_CLASS")
internal value class Result<out T>
@PublishedApi
internal constructor(
    @PublishedApi
    internal val value: Any?
) : Serializable {

    /**
     * Equality and hashing go through the exception, so two Failures wrapping the same exception
     * are equal.
     */
    @PublishedApi
    internal class Failure(
        @JvmField
        val exception: Throwable
    ) : Serializable {
        override fun equals(other: Any?): Boolean = other is Failure && exception == other.exception
        override fun hashCode(): Int = exception.hashCode()
        override fun toString(): String = "Failure($exception)"
    }

    companion object {
        @JvmStatic
        fun exceptionOrNull(value: Any?): Throwable? =
            when (value) {
                is Failure -> value.exception
                else -> null
            }
    }
}
