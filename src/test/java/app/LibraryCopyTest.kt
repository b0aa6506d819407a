/*
 * Robolectric unit tests for small helpers: lazy values, continuation state, version and
 * comparator order, awaiting Play services tasks, Retrofit callbacks, and the FirebaseUtils byte
 * and range functions. Each test drives a helper directly and asserts its results. The failure
 * function captures what a suspending block throws.
 */
package app

import app.common.SynchronizedLazyImpl
import app.common.UnsafeLazyImpl
import app.common.Version
import app.continuation.ContinuationState
import app.order.AscendingOrder
import app.retrofit.ResponseCallback
import app.retrofit.ResultCallback
import app.retrofit.suspendAndThrow
import app.support.FirebaseUtils
import app.support.FirebaseUtils.Companion.toHexString
import app.task.TaskAwaiter
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.yield
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class LibraryCopyTest {
    /**
     * Runs the block to completion and returns what it threw; a block that returns normally fails
     * the test.
     */
    private fun <T> failure(block: suspend () -> Any?): Throwable =
        runCatching { runBlocking { block() } }.exceptionOrNull() ?: throw AssertionError("no exception")

    @Test
    fun lazyValuesInitialiseOnce() {
        var runs = 0
        // Both lazies share runs: the locked one runs once and gives 1 twice, then the unlocked
        // one runs once more and gives 2 twice.
        val locked = SynchronizedLazyImpl { ++runs }
        val unlocked = UnsafeLazyImpl { ++runs }
        assertFalse(locked.isInitialized())
        assertEquals(listOf(1, 1, 2, 2), listOf(locked.value, locked.value, unlocked.value, unlocked.value))
        assertTrue(unlocked.isInitialized())
    }

    @Test
    fun continuationStateRecordsUntilCancelled() {
        val state = ContinuationState<String>()
        assertTrue(state.tryResume("a", null))
        assertTrue(state.tryResume("b", null))
        // Invoking the state with an exception ends it, after which tryResume refuses;
        // prepareResume still returns 2, the number of resumes it accepted.
        state(IllegalStateException())
        assertFalse(state.tryResume("c", null))
        assertEquals(2, state.prepareResume("c"))
    }

    @Test
    fun versionAndComparatorsOrder() {
        assertEquals("1.8.21", Version.CURRENT.toString())
        // The code agrees with 1 shl 16 plus 8 shl 8 plus 21: 65536 + 2048 + 21 = 67605.
        assertEquals(67605, Version.CURRENT.code)
        @Suppress("UNCHECKED_CAST")
        val ascending = AscendingOrder.instance as Comparator<Int>
        assertEquals(listOf(1, 2, 3), listOf(3, 1, 2).sortedWith(ascending))
        assertEquals(listOf(3, 2, 1), listOf(3, 1, 2).sortedWith(ascending.reversed()))
        // Reversing twice gives back the same instance, not an equal copy.
        assertSame(AscendingOrder.instance, AscendingOrder.instance.reversed().reversed())
    }

    @Test
    fun taskAwaitReturnsThrowsAndCancels() = runBlocking {
        assertEquals(5, TaskAwaiter.awaitTask(Tasks.forResult<Any?>(5)))
        val pending = TaskCompletionSource<Any?>()
        // Awaited on another dispatcher so that the result can be set after the wait has begun;
        // yield lets the wait start first.
        val waiting = async(Dispatchers.Default) { TaskAwaiter.awaitTask(pending.task) }
        yield()
        pending.setResult("late")
        assertEquals("late", waiting.await())
        val error = IOException("x")
        assertSame(error, failure<Any?> { TaskAwaiter.awaitTask(Tasks.forException(error)) })
        // A failed task rethrows its own exception, and a cancelled task throws
        // CancellationException.
        assertTrue(failure<Any?> { TaskAwaiter.awaitTask(Tasks.forCanceled()) } is CancellationException)
    }

    @Test
    fun retrofitCallbacksResumeOrThrow() {
        // For a 404 response, ResultCallback throws an HttpException carrying that code, while
        // ResponseCallback resumes with the response itself.
        val notFound = Response.error<Any>(404, ResponseBody.create(MediaType.get("text/plain"), "gone"))
        val thrown = failure<Any?> { suspendCancellableCoroutine { ResultCallback(it).onResponse(call(), notFound) } }
        assertEquals(404, (thrown as HttpException).code())
        assertEquals("body", runBlocking { suspendCancellableCoroutine { ResultCallback(it).onResponse(call(), Response.success("body")) } })
        assertSame(notFound, runBlocking { suspendCancellableCoroutine { ResponseCallback(it).onResponse(call(), notFound) } })
        val error = IOException("offline")
        assertSame(error, failure<Any?> { error.suspendAndThrow() })
    }

    @Test
    fun firebaseUtilsHelpers() {
        try {
            // Offset 4 plus count 7 is 11, past a size of 10, so this must throw; 4 plus 6 ends
            // exactly at 10 and passes.
            FirebaseUtils.checkOffsetAndCount(10, 4, 7)
            fail()
        } catch (_: ArrayIndexOutOfBoundsException) {
        }
        FirebaseUtils.checkOffsetAndCount(10, 4, 6)
        assertEquals("3c", 0x3C.toByte().toHexString())
        // rangeTo excludes its end: 2 to 5 gives 2..4, and an end of Int.MIN_VALUE gives an empty
        // range.
        assertEquals(2..4, FirebaseUtils.rangeTo(2, 5))
        assertTrue(FirebaseUtils.rangeTo(0, Int.MIN_VALUE).isEmpty())
        assertEquals(listOf(0, 3, 6, 9), FirebaseUtils.stepBy(0..10, 3).toList())
        val directory = ia.x(arrayOf(ByteArray(3), ByteArray(4), ByteArray(3)), intArrayOf(3, 7, 10))
        // Segments of 3, 4 and 3 bytes end at 3, 7 and 10, so offset 0 is in segment 0, offsets 5
        // and 6 are in segment 1, and offset 9 is in segment 2.
        assertEquals(listOf(0, 1, 1, 2), listOf(0, 5, 6, 9).map { FirebaseUtils.findSegmentIndex(directory, it) })
        val cause = IOException()
        FirebaseUtils.addSuppressedException(cause, cause)
        FirebaseUtils.addSuppressedException(cause, IllegalStateException())
        // Adding an exception to itself records nothing, so the second call gives the single
        // entry.
        assertEquals(1, cause.suppressed.size)
    }

    /**
     * A Retrofit call used only as the call argument handed to the callbacks.
     */
    @Suppress("UNCHECKED_CAST")
    private fun call(): retrofit2.Call<Any> = retrofit2.Retrofit.Builder().baseUrl("http://127.0.0.1/").build()
        .create(Service::class.java).get() as retrofit2.Call<Any>

    private interface Service {
        @retrofit2.http.GET("x")
        fun get(): retrofit2.Call<ResponseBody>
    }
}
