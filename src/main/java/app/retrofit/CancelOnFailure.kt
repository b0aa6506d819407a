/*
 * Cancels the wrapped Retrofit call when invoked, ignoring the throwable, which may be null.
 */
package app.retrofit

import kotlin.jvm.internal.Lambda
import retrofit2.Call

class CancelOnFailure(private val call: Call<*>) : Lambda<Unit>(1), Function1<Throwable?, Unit> {
    override fun invoke(throwable: Throwable?) {
        call.cancel()
    }
}
