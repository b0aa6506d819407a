/*
 * Adapts an Android Handler into a coroutine dispatcher. The plain form always posts to the
 * handler, while the immediate form skips posting when the caller is already on the handler's
 * looper. Delays post a resume runnable to the same handler.
 */
package app.concurrent

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume

/**
 * Dispatches coroutines onto a Handler's looper; the immediate form runs in place when already on it.
 */
class HandlerContext(private val handler: Handler, private val invokeImmediately: Boolean = false) : HandlerDispatcher() {
    override val immediate: MainCoroutineDispatcher
        get() = if (invokeImmediately) this else HandlerContext(handler, true)

    /**
     * The plain form always dispatches; the immediate form dispatches only when the current
     * thread's looper differs from the handler's.
     */
    override fun isDispatchNeeded(context: CoroutineContext): Boolean =
        !invokeImmediately || Looper.myLooper() != handler.looper

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }

    override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
        val resume = Runnable { continuation.resume(Unit) }
        handler.postDelayed(resume, timeMillis)
        // Removing the posted runnable on cancellation stops a cancelled coroutine from being
        // resumed after the delay runs out.
        continuation.invokeOnCancellation { handler.removeCallbacks(resume) }
    }
}
