/*
 * Dispatches a preference click by index. Only index 8 does anything, and every click returns
 * true, so the click always counts as handled.
 */
package listeners

import android.content.SearchRecentSuggestionsProvider
import android.provider.SearchRecentSuggestions
import androidx.preference.Preference
import com.veltenia.hisnulmuslim.settings.SettingsFragment
import com.veltenia.hisnulmuslim.utils.providers.SearchSuggestionProvider

/**
 * index 8: clears the recent-search history (owner the settings screen).
 */
class IndexedClickListener(private val index: Int, private val owner: Any) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        when (index) {
            // owner must be a SettingsFragment attached to a context, as requireContext throws
            // otherwise; the authority and mode match those that MainActivity saves queries with.
            8 -> SearchRecentSuggestions(
                (owner as SettingsFragment).requireContext(), SearchSuggestionProvider.AUTHORITY,
                SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES
            ).clearHistory()
        }
        return true
    }
}
