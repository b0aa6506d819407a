/*
 * Cancels the wrapped Retrofit call on every invocation, regardless of the throwable passed.
 */
package app.retrofit

import kotlin.jvm.internal.Lambda
import retrofit2.Call

class CancelOnFailureNext(private val call: Call<*>) : Lambda<Unit>(1), Function1<Throwable?, Unit> {
    override fun invoke(throwable: Throwable?) {
        call.cancel()
    }
}
