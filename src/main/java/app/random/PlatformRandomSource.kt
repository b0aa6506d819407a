/*
 * Draws each batch of random bits as one nextInt from the Random that a subclass supplies.
 */
package app.random

import java.util.Random

abstract class PlatformRandomSource : RandomSource() {
    abstract fun getRandom(): Random

    override fun nextBits(): Int = getRandom().nextInt()
}
