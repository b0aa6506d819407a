/*
 * Bridges a Retrofit callback to a suspended coroutine: a transport failure resumes it with the
 * throwable, and any response, including non-2xx statuses, resumes it with the Response itself.
 */
package app.retrofit

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class ResponseCallback(continuation: CancellableContinuation<Any?>) : Callback<Any> {
    private val continuation: CancellableContinuation<Any?> = continuation

    override fun onFailure(call: Call<Any>, t: Throwable) {
        continuation.resumeWithException(t)
    }

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        continuation.resume(response)
    }
}
