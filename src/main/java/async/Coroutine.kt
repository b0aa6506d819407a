/*
 * Base type for a coroutine that can be cancelled with the Throwable that caused the cancellation.
 */
package async

abstract class Coroutine {
    abstract fun cancel(cause: Throwable)
}
