package app.task

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Invocation
import retrofit2.Response
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * One object serves both as a Play services Task listener and as a Retrofit-style callback. Each
 * path resumes or cancels the same continuation exactly once.
 */
class TaskCallback(val continuation: CancellableContinuation<Any?>) : OnCompleteListener<Any?>, Callback<Any?> {
	
	override fun onFailure(call: Call<Any?>, t: Throwable) {
		continuation.resumeWithException(t)
	}
	
	override fun onComplete(task: Task<Any?>) {
		val exception = task.exception
		if (exception == null) {
			if (task.isCanceled) {
				// Cancel the continuation when the task was cancelled.
				continuation.cancel()
			} else {
				// Resume the continuation and pass the task result or `null`
				continuation.resume(task.result)
			}
		} else {
			// A failed task always resumes with its own exception, whether or not it was also
			// marked cancelled.
			continuation.resumeWithException(exception)
		}
	}
	
	override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
		// Only a successful raw status reaches the body. Any other status resumes with an
		// HttpException that carries the response.
		if (response.raw().isSuccessful) {
			val body = response.body()
			// A successful call with an empty body fails the continuation instead of resuming with
			// null. The message names the service method when the request carries an Invocation
			// tag.
			if (body == null) {
				// The invocation tag names the service method that was called.
				val method = call.request().tag(Invocation::class.java)
					?.run {
						method()
					}
				
				
				// Check if the method is available
				if (method != null) {
					// Extract the declaring class and method name for a detailed error message
					val declaringClass = method.declaringClass
					val methodName = method.name
					continuation.resumeWithException(KotlinNullPointerException(
						"Response from " +
                                declaringClass.name +
                                '.' +
                                methodName +
                                " was null but response body type was declared as non-null"
					))
				} else {
					// The request carries no invocation tag
					throw KotlinNullPointerException()
				}
			} else {
				// Resume the continuation with the body if it's present
				continuation.resume(body)
			}
		} else {
			// Wrap and resume with an exception if response is not successful
			continuation.resumeWithException(HttpException(response))
		}
	}
}
