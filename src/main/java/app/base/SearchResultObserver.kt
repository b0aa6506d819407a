/*
 * Applies a new search result to a SearchFragment. It replaces the fragment's list and refreshes
 * the adapter. It logs a Firebase event with the query and the count. It then turns the
 * MainActivity header into a result line with a back arrow and sets the terms the adapter
 * highlights.
 */
package app.base

import analytics.Analytics
import android.os.Bundle
import android.util.TypedValue
import androidx.lifecycle.Observer
import app.bookmark.num
import com.google.firebase.analytics.FirebaseAnalytics
import com.veltenia.hisnulmuslim.main.MainActivity
import com.veltenia.hisnulmuslimbn.R
import dua.DuaChild
import logging.AppLogger

class SearchResultObserver(private val fragment: SearchFragment) : Observer<Any> {
    override fun onChanged(value: Any?) {
        @Suppress("UNCHECKED_CAST")
        val duaList: List<DuaChild> = value as List<DuaChild>
        fragment.run {
            duaItems.clear()
            duaItems.addAll(duaList)
            // The whole list is redrawn because duaItems was replaced wholesale.
            adapter.notifyDataSetChanged()
            val resultCount = duaItems.size
            val mainActivity = activity as MainActivity
            val searchQuery = fragment.searchQuery
            val duaCount = resultCount.toString()

            val bundle = Bundle()
            bundle.putString("search_query", searchQuery)
            // The count is logged as a string, not as a number.
            bundle.putString("search_results", duaCount)
            FirebaseAnalytics.getInstance(Analytics.appContext()).logEvent("phrase_searched", bundle)
            mainActivity.catHeaderText.text = String.format(
                mainActivity.getString(R.string.search_result_text),
                searchQuery,
                resultCount.num()
            )
            mainActivity.catHeaderText.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                mainActivity.resources.getDimension(R.dimen.catview_header_textsizeSearch)
            )
            // After a search, tapping the header runs the activity's toolbar title listener.
            mainActivity.llCatHeader.setOnClickListener(mainActivity.toolbarTitleClickListener)
            mainActivity.catHeaderText.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_arrow_left_black_36dp,
                0, 0, 0
            )

            if (fragment.searchQuery.isNotEmpty()) {
                // Terms are the query split on single spaces, so "morning dua" highlights
                // "morning" and "dua" separately.
                fragment.searchTerms = searchQuery.split(" ")
                AppLogger.v("setUpSearch " + fragment.searchQuery)
            }
        }
    }

}
