/*
 * Inflates the search_fragment layout and keeps its root and recycler view, so callers reach both
 * without looking them up again.
 */
package app.binding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.veltenia.hisnulmuslimbn.R

/**
 * The views of layout search_fragment.
 */
class SearchFragmentBinding(val root: LinearLayout, val recyclerView: RecyclerView) {
    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?): SearchFragmentBinding {
            // The cast requires the layout's root to be a LinearLayout, and passing false means
            // the container only supplies layout parameters without the view being attached to it.
            val root = inflater.inflate(R.layout.search_fragment, container, false) as LinearLayout
            return SearchFragmentBinding(root, root.findViewById(R.id.recyclerView))
        }
    }
}
