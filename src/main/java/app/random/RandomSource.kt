package app.random

import java.io.Serializable

abstract class RandomSource {
    abstract fun nextBits(): Int

    /**
     * The companion forwards nextBits to one source fixed at class initialisation.
     */
    companion object DefaultRandomSource : RandomSource(), Serializable {
        private val platformSource: RandomSource = l9.b_2.a.b()

        override fun nextBits(): Int {
            return platformSource.nextBits()
        }
    }
}
