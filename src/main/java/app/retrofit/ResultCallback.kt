/*
 * Bridges a Retrofit callback to a suspended coroutine that wants the body: transport failures
 * resume with their throwable, and non-2xx responses with an HttpException.
 */
package app.retrofit

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class ResultCallback(continuation: CancellableContinuation<Any?>) : Callback<Any> {
    private val continuation: CancellableContinuation<Any?> = continuation

    override fun onFailure(call: Call<Any>, t: Throwable) {
        continuation.resumeWithException(t)
    }

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        if (response.raw().isSuccessful) {
            // A successful body may still be null, as with a 204, and is passed on unchanged.
            continuation.resume(response.body())
            return
        }
        continuation.resumeWithException(HttpException(response))
    }
}
