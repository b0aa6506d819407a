package app.continuation

import coroutines.StackFrame

/**
 * Exposes the caller frame and a boolean resume attempt carrying the value.
 */
interface Suspendable<R> {
    val callerFrame: StackFrame?
    fun tryResume(proposedValue: R, placedItem: Any?): Boolean
}
