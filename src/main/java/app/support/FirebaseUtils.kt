/*
 * Groups shared constants and stateless helpers on a companion object: event and parameter name
 * lists, Android attribute arrays, named Symbol state markers, and small byte, character, range
 * and segment utilities. The class also implements several callback interfaces with trivial bodies
 * that return null, rethrow or return their input unchanged. The helpers hold no state between
 * calls, so they can be called in any order.
 */
package app.support

import android.os.Looper
import androidx.datastore.core.CorruptionException
import com.google.android.gms.internal.measurement.sa_2
import com.google.android.gms.internal.measurement.ta_2
import com.veltenia.hisnulmuslimbn.R
import segments.Segment
import h4.b0_2
import h4.w3_2
import ia.x
import app.inflater.Reflected
import java.lang.reflect.Field
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import t0.a_2
import unnamed.Symbol
import shared.HexDigits
import helpers.CollectionUtils
import w5.ValueHolder
import y9.o0_2
import y9.y0_2

/**
 * Shared constants and small helpers: analytics event name lists, view attribute arrays,
 * state markers, and byte, character and range utilities.
 */
open
class  FirebaseUtils : w3_2, Continuation<Any?, Any?>, a_2, ValueHolder {
	/*
		====================================================================================================
			FIELDS
		====================================================================================================
	*/
	
	companion object {
		/**
		 * Each marker is a separate Symbol object; all share the first argument 11 and differ only
		 * by their name.
		 */
		val statePending: Symbol = Symbol(11, "PENDING")
		val stateNoDecision: Symbol = Symbol(11, "NO_DECISION")
		/**
		 * instance and defaultInstance are two distinct objects of this class, not aliases of one
		 * another.
		 */
		val instance: FirebaseUtils = FirebaseUtils()
		val stateNone: Symbol = Symbol(11, "NONE")
		val reservedEventNames: Array<String> = arrayOf(
			"ad_activeview",
			"ad_click",
			"ad_exposure",
			"ad_query",
			"ad_reward",
			"adunit_exposure",
			"app_clear_data",
			"app_exception",
			"app_remove",
			"app_store_refund",
			"app_store_subscription_cancel",
			"app_store_subscription_convert",
			"app_store_subscription_renew",
			"app_upgrade",
			"app_update",
			"ga_campaign",
			"error",
			"first_open",
			"first_visit",
			"in_app_purchase",
			"notification_dismiss",
			"notification_foreground",
			"notification_open",
			"notification_receive",
			"os_update",
			"session_start",
			"session_start_with_rollout",
			"user_engagement",
			"ad_impression",
			"screen_view",
			"ga_extra_parameter",
			"app_background",
			"firebase_campaign"
		)
		val impressionEvents: Array<String> = arrayOf("ad_impression")
		val reservedParamPrefixes: Array<String> = arrayOf(
			"_aa",
			"_ac",
			"_xa",
			"_aq",
			"_ar",
			"_xu",
			"_cd",
			"_ae",
			"_ui",
			"app_store_refund",
			"app_store_subscription_cancel",
			"app_store_subscription_convert",
			"app_store_subscription_renew",
			"_ug",
			"_au",
			"_cmp",
			"_err",
			"_f",
			"_v",
			"_iap",
			"_nd",
			"_nf",
			"_no",
			"_nr",
			"_ou",
			"_s",
			"_ssr",
			"_e",
			"_ai",
			"_vs",
			"_ep",
			"_ab",
			"_cmp"
		)
		val ecommerceEvents: Array<String> = arrayOf(
			"purchase",
			"refund",
			"add_payment_info",
			"add_shipping_info",
			"add_to_cart",
			"add_to_wishlist",
			"begin_checkout",
			"remove_from_cart",
			"select_item",
			"select_promotion",
			"view_cart",
			"view_item",
			"view_item_list",
			"view_promotion",
			"ecommerce_purchase",
			"purchase_refund",
			"set_checkout_option",
			"checkout_progress",
			"select_content",
			"view_search_results"
		)
		/**
		 * The position of each attribute here is the index used to read its value from the
		 * TypedArray obtained with this array, so reordering entries shifts every lookup.
		 */
		val cardViewAttrs: IntArray = intArrayOf(
			android.R.attr.minWidth,
			android.R.attr.minHeight,
			R.attr.cardBackgroundColor,
			R.attr.cardCornerRadius,
			R.attr.cardElevation,
			R.attr.cardMaxElevation,
			R.attr.cardPreventCornerOverlap,
			R.attr.cardUseCompatPadding,
			R.attr.contentPadding,
			R.attr.contentPaddingBottom,
			R.attr.contentPaddingLeft,
			R.attr.contentPaddingRight,
			R.attr.contentPaddingTop
		)
		val defaultInstance: FirebaseUtils = FirebaseUtils()
		val gridViewAttrs: IntArray = intArrayOf(
			R.attr.horizontalSpacing,
			R.attr.itemSpacing,
			R.attr.lineSpacing,
			R.attr.orientation,
			R.attr.rtl,
			R.attr.verticalSpacing
		)
		val layoutAttrs: IntArray = intArrayOf(
			R.attr.layout_horizontalSpacing,
			R.attr.layout_newLine,
			R.attr.layout_verticalSpacing
		)
		val scButtonAttrs: IntArray = intArrayOf(
			R.attr.sc_border_width,
			R.attr.sc_checked_text_color,
			R.attr.sc_corner_radius,
			R.attr.sc_tint_color,
			R.attr.sc_unchecked_tint_color
		)
		val completingAlreadyState: Symbol = Symbol(11, "COMPLETING_ALREADY")
		val completingWaitingState: Symbol = Symbol(11, "COMPLETING_WAITING_CHILDREN")
		val completingRetryState: Symbol = Symbol(11, "COMPLETING_RETRY")
		val tooLateToCancelState: Symbol = Symbol(11, "TOO_LATE_TO_CANCEL")
		val sealedState: Symbol = Symbol(11, "SEALED")
		val falseValue: o0_2 = o0_2(false)
		val trueValue: o0_2 = o0_2(true)
		/**
		 * Throwable.addSuppressed throws IllegalArgumentException when an exception is asked to
		 * suppress itself, so the identity check turns that case into a no-op.
		 */
		fun addSuppressedException(cause: Throwable, exception: Throwable) {
			if (cause === exception) {
				return
			}
			cause.addSuppressed(exception)
		}
		
		/**
		 * Compares len bytes starting at the two offsets; len 0 returns true. Example: data1
		 * [1,2,3] from offset 1 and data2 [2,3] from offset 0 with len 2 match. An index past
		 * either array throws ArrayIndexOutOfBoundsException.
		 */
		fun regionMatchesBytes(
			offset1: Int, offset2: Int, len: Int,
			data1: ByteArray, data2: ByteArray
		): Boolean {
			for (i: Int in 0 until len) {
				if (data1[offset1 + i]
						.toInt() != data2[offset2 + i].toInt()
				) {
					return false
				}
			}
			return true
		}
		
		fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
			// OR-ing offset and byteCount gives a negative result when either one is negative.
			// Testing size - offset rather than offset + byteCount avoids overflow. Example: size
			// 10, offset 4, byteCount 7 fails because 6 < 7.
			if ((offset or byteCount) < 0L || offset > size || size - offset < byteCount) {
				throw ArrayIndexOutOfBoundsException("size=" + size + " offset=" + offset + " byteCount=" + byteCount)
			}
		}
		
		fun checkRadix(radix: Int) {
			// require throws IllegalArgumentException for any radix outside 2 to 36, the range
			// Character accepts.
			require(radix in 2..36) {
				"radix " + radix + " was not in valid range " + IntRange(2, 36)
			}
		}
		
		/**
		 * Limits the value to the symmetric range ±4611686018427387903; Long.MAX_VALUE becomes
		 * 4611686018427387903 and 5 stays 5.
		 */
		fun Long.clampLong(): Long {
			return when {
				this < -4611686018427387903L -> -4611686018427387903L
                this > 4611686018427387903L -> 4611686018427387903L
                else -> this
            }
		}
		
		/**
		 * Exact equality is checked first. When ignoreCase is set, the lowercase-of-uppercase
		 * comparison also matches characters whose uppercase forms differ but fold to the same
		 * lowercase.
		 */
		fun equalsIgnoreCaseChar(char1: Char, char2: Char, ignoreCase: Boolean): Boolean
			= char1 == char2 || ignoreCase && (Character.toUpperCase(char1) == Character.toUpperCase(char2) || Character.toLowerCase(Character.toUpperCase(char1)) == Character.toLowerCase(Character.toUpperCase(char2)))
		
		/**
		 * The CollectionUtils sentinel is rejected with IllegalStateException before the cast is
		 * attempted.
		 */
		fun requireSegment(segmentOrSentinel: Any?): Segment<*>? {
			
			return when {
				// Null passes through as null. Any other type that is not a Segment fails at the cast.
				segmentOrSentinel === CollectionUtils.segmentSentinel -> throw IllegalStateException("Does not contain segment")
				else -> segmentOrSentinel as Segment<*>?
			}
			
		}
		
		/**
		 * Tests identity with the sentinel, not equals, so an equal but different object does not
		 * count.
		 */
		val Any?.isSegmentSentinel: Boolean inline get() =
			this === CollectionUtils.segmentSentinel
		
		/**
		 * isSpaceChar also accepts Unicode space separators such as the no-break space, which
		 * isWhitespace rejects.
		 */
		fun isWhitespaceChar(value: Char): Boolean
			= if (Character.isWhitespace(value)) true else Character.isSpaceChar(value)
		
		fun checkFrame(frame: kotlin.coroutines.Continuation<*>) {
			// Suspension probe hook; intentionally does nothing.
		}
		
		/**
		 * Binary search over the first p.size entries of buffer.q for index + 1, which requires
		 * those entries in ascending order. Example: q [3,7,10] with index 2 finds 3 and returns
		 * 0. With index 4 nothing equals 5, low ends at 1, and 1 is returned.
		 */
		fun findSegmentIndex(buffer: x, index: Int): Int {
			val endIndex: Int = index + 1
			val nbSegments: Int = buffer.p.size
			var low: Int = 0
			var high: Int = nbSegments - 1
			val directory: IntArray = buffer.q
			
			while (low <= high) {
				// Infix ushr binds more loosely than +, so this is (low + high) ushr 1. The
				// unsigned shift keeps the midpoint non-negative even if the sum overflows.
				val mid: Int = low + high ushr 1
				val segmentOffset: Int = directory[mid]
				when {
					segmentOffset < endIndex -> low = mid + 1
					segmentOffset > endIndex -> high = mid - 1
					else -> return mid
						
				}
			}
			
			// Not found: the insertion point is the segment that holds the index.
			return (-low - 1).inv()
			
		}
		
		/**
		 * Only IllegalAccessException is swallowed; IllegalArgumentException for a wrong receiver
		 * or value type still propagates.
		 */
		fun Field.setQuietly(receiver: Reflected, value: Any?) {
			try {
				this.set(receiver, value)
			} catch (_: IllegalAccessException) {
			}
		}
		
		/**
		 * Keeps the range's direction and bounds but replaces the step magnitude. Example: 10
		 * downTo 1 with step 3 becomes 10, 7, 4, 1.
		 */
		fun stepBy(range: IntProgression, step: Int): IntProgression {
			require(step > 0) { "Step must be positive, was: $step." }
			return IntProgression.fromClosedRange(
				range.first, range.last,
				if (range.step > 0) step else -step
			)
		}
		
		/**
		 * Emits the high nibble first. The and 15 masks keep indices in 0..15 even for negative
		 * bytes. For example, -1 becomes -1 after shr 4, then 15 after the mask, so both
		 * characters come from HexDigits.digits[15].
		 */
		inline fun Byte.toHexString(): String {
			return CharArray(2) {
				when (it) {
					0 -> HexDigits.digits[
						(this.toInt() shr 4) and 15
					]
					else -> HexDigits.digits[this.toInt() and 15]
				}
			}.concatToString()
		}
		
		/**
		 * Returns the a of a y0_2 state when it is non-null; otherwise it returns the state
		 * itself, including a y0_2 whose a is null.
		 */
		fun unwrapJob(state: Any?): Any? = (state as? y0_2)?.a ?: state
		
		/**
		 * Builds a range that excludes end, so rangeTo(0, 3) is 0..2. end equal to Int.MIN_VALUE
		 * gives EMPTY, because end - 1 would wrap to Int.MAX_VALUE.
		 */
		fun rangeTo(start: Int, end: Int): IntRange 
			= when {
			end <= Int.MIN_VALUE -> IntRange.EMPTY
			else -> IntRange(start, end - 1)
		}
		
		/**
		 * myLooper() is null on threads without a looper, and the comparison then yields false.
		 */
		fun isMainThread() = Looper.myLooper() === Looper.getMainLooper()
		
	}
	
	
	
	/*
		====================================================================================================
			METHODS
		====================================================================================================
	*/
	override fun then(task: Task<Any?>): Any? = null
	
	override fun a(): Any? {
		b0_2.a
		// The cast to sa_2 throws ClassCastException if ta_2.m.a() returns another type.
		return (ta_2.m.a() as sa_2).e()
	}
	/**
	 * Rethrows the given CorruptionException unchanged, so this handler never produces a value.
	 */
	override fun b(e: CorruptionException): Any? = throw e
	override fun passThrough(input: Int): Int = input
    
}
