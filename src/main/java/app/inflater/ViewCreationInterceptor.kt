/*
 * Final interceptor that builds the view with the request's fallback view creator and never calls
 * proceed.
 */
package app.inflater

import android.content.Context
import android.util.AttributeSet
import android.view.View
import io.github.inflationx.viewpump.Interceptor
import io.github.inflationx.viewpump.InflateResult

class ViewCreationInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): InflateResult {
        // Works only inside InterceptorChain, because any other chain type fails this cast.
        val request = (chain as InterceptorChain).chainRequest
        val factory = request.fallbackViewCreator
        val parent: View? = request.parent
        val name: String = request.name
        val context: Context = request.context
        val attrs: AttributeSet? = request.attrs
        val view = factory.onCreateView(parent, name, context, attrs)
        // The result name is the created view's class name, or the requested name when no view was
        // made.
        return InflateResult(view, view?.javaClass?.getName() ?: name, context, attrs)
    }
}
