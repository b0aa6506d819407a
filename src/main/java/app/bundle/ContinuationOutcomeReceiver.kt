/*
 * Turns OutcomeReceiver callbacks into the resumption of a suspended coroutine: a result resumes
 * it with the value, and an error makes the suspension point throw that exception. The receiver is
 * its own AtomicBoolean guard, so only the callback that wins compareAndSet from false to true
 * resumes the continuation, even when callbacks race.
 */
package app.bundle

import android.os.OutcomeReceiver
import kotlinx.coroutines.CancellableContinuation
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class ContinuationOutcomeReceiver<R, E : Throwable>(private val continuation: CancellableContinuation<R>) : AtomicBoolean(false),
    OutcomeReceiver<R, E> {
    override fun onError(error: E) {
        // Ignore all onError invocations after the first one
        if (compareAndSet(false, true)) {
            continuation.resumeWithException(error)
        }
    }

    override fun onResult(result: R) {
        // Ignore all onResult invocations after the first one
        if (compareAndSet(false, true)) {
            continuation.resume(result)
        }
    }

    override fun toString(): String = "ContinuationOutcomeReceiver(outcomeReceived = ${get()})"
}
