/*
 * Natural-order comparator whose reversed() returns the shared DescendingOrder singleton instead
 * of wrapping itself, so reversing twice gives back this instance.
 */
package app.order

import java.util.Comparator

/**
 * Comparator functions for natural order.
 */
@Suppress("KDocMissingDocumentation")
class AscendingOrder : Comparator<Comparable<Any?>> {
	override fun compare(a: Comparable<Any?>, b: Comparable<Any?>): Int = a.compareTo(b)
	override fun reversed(): Comparator<Comparable<Any?>> {
		return DescendingOrder.instance
	}
	
	companion object {
		val instance = AscendingOrder()
	}
}
