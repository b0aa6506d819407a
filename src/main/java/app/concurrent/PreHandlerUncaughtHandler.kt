/*
 * Acts as a coroutine exception handler that, on SDK 26 and 27 only, passes each exception to the
 * pre-handler obtained reflectively from Thread. The lookup result is cached in preHandler, where
 * the instance itself marks a lookup not yet done.
 */
package app.concurrent

import android.os.Build

import java.lang.reflect.Method
import java.lang.reflect.Modifier

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class PreHandlerUncaughtHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key), CoroutineExceptionHandler {

    // Holds `this` until the reflective lookup has run, then the cached method (or null)
    @Volatile
    private var preHandler: Any? = this

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        val version = Build.VERSION.SDK_INT
        // O is 26 and P is 28, so every other SDK returns at once without looking anything up or
        // invoking anything.
        if (version < Build.VERSION_CODES.O || version >= Build.VERSION_CODES.P) {
            return
        }

        val currentHandler = preHandler
        val method: Method? =
            if (currentHandler !== this) currentHandler as Method? else
                runCatching {
                    val currentMethod = Thread::class.java.getDeclaredMethod("getUncaughtExceptionPreHandler")
                    // The method is kept only if it is public and static, because it is invoked
                    // with a null receiver.
                    if (
                        Modifier.isPublic(currentMethod.modifiers) &&
                        Modifier.isStatic(currentMethod.modifiers)
                    ) {
                        currentMethod
                    } else {
                        null
                    }
                }.getOrNull().also {
                    // Null is cached too, so a failed lookup is not retried on later exceptions.
                    preHandler = it
                }

        (method?.invoke(null) as? Thread.UncaughtExceptionHandler)?.apply {
            uncaughtException(Thread.currentThread(), exception)
        }
    }
}
