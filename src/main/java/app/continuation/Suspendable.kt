package app.continuation

import kotlin.coroutines.jvm.internal.CoroutineStackFrame as StackFrame

/**
 * Exposes the caller frame and a boolean resume attempt carrying the value.
 */
interface Suspendable<R> {
    val callerFrame: StackFrame?
    fun tryResume(proposedValue: R, placedItem: Any?): Boolean
}
