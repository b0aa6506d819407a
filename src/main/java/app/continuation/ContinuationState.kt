/*
 * A resumable waiter whose whole state is one volatile field changed only by compare-and-set retry
 * loops. It starts UNDECIDED; prepareResume records proposed values, storing
 * CollectionUtils.singletonList for the first and appending later ones, while cancel moves every
 * state except RESUMED to CANCELLED. tryResume succeeds only on code 1, and invoke lets the object
 * serve as a cancellation handler.
 */
package app.continuation

import kotlin.coroutines.Continuation
import async.Coroutine
import async.Waiter
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import helpers.CollectionUtils
import segments.Segment
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

class ContinuationState<R> : Coroutine(), Suspendable<R>, Waiter, (Throwable) -> Unit {
    @Volatile
    private var state: Any? = CollectionUtils.UNDECIDED

    companion object {
        /**
         * The updater gives atomic get and compareAndSet on state without a separate atomic object
         * per instance; the name string must match the field.
         */
        private val STATE_UPDATER = AtomicReferenceFieldUpdater.newUpdater(
            ContinuationState::class.java, Any::class.java, "state",
        )
    }

    /**
     * Any SealedMarker held in state counts as already resumed in prepareResume.
     */
    inner class SealedMarker

    override val callerFrame: CoroutineStackFrame?
        get() = null

    override fun dispatchResume(segment: Segment<*>, index: Int) {}

    override fun invoke(cause: Throwable) {
        cancel(cause)
    }

    override fun cancel(cause: Throwable) {
        // Retries until the CAS wins; a recorded value list is overwritten as well, so later
        // prepareResume calls return 2.
        while (true) {
            // Read current state first
            val curState = STATE_UPDATER.get(this)
            when {
                curState === CollectionUtils.RESUMED -> return // resumed before it got cancelled
                else -> { // otherwise -- an attempt to cancel
                    if (STATE_UPDATER.compareAndSet(this, curState, CollectionUtils.CANCELLED)) return
                }
            }
        }
    }

    /**
     * Returns 1 when the value was recorded, 2 if cancelled, 3 if resumed or sealed. Example:
     * prepareResume(a) then prepareResume(b) both return 1, leaving singletonList(a) + b; after
     * cancel a third call returns 2.
     */
    fun prepareResume(proposedValue: Any?): Int {
        while (true) {
            val curState = STATE_UPDATER.get(this)
            when {
                // Spins while a Continuation occupies the state, re-reading until it changes.
                curState is Continuation<*> -> continue
                curState == CollectionUtils.RESUMED || curState is ContinuationState<*>.SealedMarker -> {
                    return 3 // state is already "resumed" to another value
                }
                curState == CollectionUtils.CANCELLED -> {
                    // this continuation was cancelled before it was resumed
                    return 2
                }
                curState == CollectionUtils.UNDECIDED -> {
                    val newState = CollectionUtils.singletonList(proposedValue)
                    if (STATE_UPDATER.compareAndSet(this, curState, newState)) {
                        return 1
                    }
                }
                curState is List<*> -> {
                    val newState = curState + proposedValue
                    if (STATE_UPDATER.compareAndSet(this, curState, newState)) {
                        return 1
                    }
                }
                else -> throw IllegalStateException("Unexpected state: $curState")
            }
        }
    }

    override fun tryResume(proposedValue: R, placedItem: Any?): Boolean {
        return prepareResume(proposedValue) == 1
    }
}
