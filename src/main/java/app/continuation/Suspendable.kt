package app.continuation

import kotlin.coroutines.jvm.internal.CoroutineStackFrame

/**
 * Waiter contract: a caller frame plus a resume attempt reporting success.
 */
interface Suspendable<R> {
    val callerFrame: CoroutineStackFrame?
    fun tryResume(proposedValue: R, placedItem: Any?): Boolean
}
