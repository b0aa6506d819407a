package app.base

/**
 * Adapts a lambda to e6.b_2; every value is passed straight to function.
 */
class ConsumerWrapper<T>(private val kind: Int, private val function: (T) -> Unit) :
    e6.b_2<T> {
        override fun e(p0: T) {
            when (kind) {
                0 -> function.invoke(p0)
                else -> function.invoke(p0)
            }
        }
}
