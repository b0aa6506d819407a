/*
 * Forwards every call to Timber, which prints only through planted trees; log and debug both write
 * at debug level, and instance and logger both return this same object.
 */
package logging

import timber.log.Timber

/**
 * The app's logger, written through Timber.
 */
object AppLogger {
    val instance: AppLogger get() = this
    val logger: AppLogger get() = this

    fun log(message: String, vararg args: Any?) = Timber.d(message, *args)

    fun debug(message: String, vararg args: Any?) = Timber.d(message, *args)

    fun v(message: String, vararg args: Any?) = Timber.v(message, *args)

    fun error(message: String, vararg args: Any?) = Timber.e(message, *args)

    fun logError(t: Throwable) = Timber.e(t)
}
