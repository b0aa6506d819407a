/*
 * Runs ViewPump interceptors in list order: each proceed hands the request to the interceptor at
 * index, inside a new chain at index + 1.
 */
package app.inflater

import io.github.inflationx.viewpump.Interceptor
import io.github.inflationx.viewpump.InflateRequest
import io.github.inflationx.viewpump.InflateResult

class InterceptorChain(
    val interceptors: List<Interceptor>,
    val index: Int,
    val chainRequest: InflateRequest
) : Interceptor.Chain {

    override fun proceed(request: InflateRequest): InflateResult {
        // With two interceptors, a chain at 0 runs the first, its proceed runs the second, and a
        // further proceed throws, so the last must build the result itself.
        return if (index >= interceptors.size)
            throw AssertionError("no interceptors added to the chain")
        else
            interceptors[index].intercept(InterceptorChain(interceptors, index + 1, request))
    }

    override fun request(): InflateRequest {
        return chainRequest
    }
}
