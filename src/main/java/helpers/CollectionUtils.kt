/*
 * Each marker is its own instance and is told apart by identity; segmentSentinel prints as CLOSED,
 * and singletonList returns Collections' immutable one-element list.
 */
package helpers

import unnamed.Symbol
import java.util.Collections

/**
 * State markers, each a distinct object named by its toString.
 */
object CollectionUtils {
    @JvmField val UNDECIDED: Any = Symbol(11, "UNDECIDED")
    @JvmField val RESUMED: Any = Symbol(11, "RESUMED")
    @JvmField val CANCELLED: Any = Symbol(11, "CANCELLED")
    @JvmField val segmentSentinel: Any = Symbol(11, "CLOSED")

    fun <T> singletonList(element: T): List<T> = Collections.singletonList(element)
}
