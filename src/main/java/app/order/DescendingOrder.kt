/*
 * Reverse natural-order comparator: compare swaps its arguments, and reversed() hands back the
 * shared AscendingOrder instance.
 */
package app.order

import java.util.Comparator

@Suppress("KDocMissingDocumentation")
class DescendingOrder : Comparator<Comparable<Any?>> {
	override fun compare(a: Comparable<Any?>, b: Comparable<Any?>): Int = b.compareTo(a)
	override fun reversed(): Comparator<Comparable<Any?>> {
		return AscendingOrder.instance
	}
	
	companion object {
		val instance = DescendingOrder()
	}
}
