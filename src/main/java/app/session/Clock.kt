/*
 * Defines two time readings in milliseconds: wall-clock time and monotonic time.
 */
package app.session

interface Clock {
    fun getWallTimeMillis() : Long
    fun getMonotonicTimeMillis(): Long
}
