/*
 * Cancels the wrapped Retrofit call when invoked, whatever throwable or null it receives.
 */
package app.retrofit

import kotlin.jvm.internal.Lambda
import retrofit2.Call

class CancelOnFailureAlt(private val call: Call<*>) : Lambda<Unit>(1), Function1<Throwable?, Unit> {
    override fun invoke(throwable: Throwable?) {
        call.cancel()
    }
}
