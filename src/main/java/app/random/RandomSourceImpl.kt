/*
 * Supplies a java.util.Random taken from a RandomStore owned by this instance.
 */
package app.random

import java.util.Random

class RandomSourceImpl : PlatformRandomSource() {
    private val randomStore: RandomStore = RandomStore()

    override fun getRandom(): Random {
        return randomStore.get()
    }
}
