/*
 * Builds a main-thread Handler whose messages are asynchronous once, when the object is
 * initialized, and wraps it in a HandlerContext. Any exception during that leaves result null.
 */
package app.concurrent

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object MainThreadHelper {

    @Volatile
    private var choreographer: Choreographer? = null

    private val result: HandlerDispatcher? = runCatching {
        HandlerContext(createMainHandler(Looper.getMainLooper()))
    }.getOrNull()

    // Creates a handler with asynchronous messages, falling back to a plain handler
    @JvmStatic
    fun createMainHandler(looper: Looper): Handler =
        if (Build.VERSION.SDK_INT >= 28) {
            // On API 28 and up, the static factory createAsync is called reflectively with a null
            // receiver.
            Handler::class.java
                .getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler
        } else {
             try {
                // Below 28, the three-argument constructor is tried with a null callback and async
                // set to true. Only NoSuchMethodException falls back to a plain handler.
                Handler::class.java
                    .getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType
                    )
                    .newInstance(looper, null, true)
            } catch (e: NoSuchMethodException) {
                Handler(looper)
            }

        }
}
