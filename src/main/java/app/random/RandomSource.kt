/*
 * Abstracts a source of random bits, and the companion object is a default instance that delegates
 * each call to one RandomSourceImpl.
 */
package app.random

import java.io.Serializable

abstract class RandomSource {
    abstract fun nextBits(): Int

    companion object DefaultRandomSource : RandomSource(), Serializable {
        private val platformSource: RandomSource = RandomSourceImpl()

        override fun nextBits(): Int {
            return platformSource.nextBits()
        }
    }
}
