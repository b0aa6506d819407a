/*
 * Rethrows the receiver exception only after a real suspension: a Default-dispatcher task resumes
 * the intercepted continuation with it, so it surfaces through the caller's dispatcher.
 */
package app.retrofit

import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resumeWithException

suspend fun Exception.suspendAndThrow(): Nothing = suspendCoroutineUninterceptedOrReturn { continuation ->
    Dispatchers.Default.dispatch(continuation.context, Runnable {
        val intercepted = continuation.intercepted()
        intercepted.resumeWithException(this@suspendAndThrow)
    })
    COROUTINE_SUSPENDED
}
