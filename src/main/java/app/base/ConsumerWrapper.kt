package app.base

import com.google.android.gms.tasks.OnSuccessListener

/**
 * Adapts a lambda to OnSuccessListener; every value is passed straight to function.
 */
class ConsumerWrapper<T>(private val kind: Int, private val function: (T) -> Unit) :
    OnSuccessListener<T> {
        override fun onSuccess(result: T) {
            when (kind) {
                0 -> function.invoke(result)
                else -> function.invoke(result)
            }
        }
}
