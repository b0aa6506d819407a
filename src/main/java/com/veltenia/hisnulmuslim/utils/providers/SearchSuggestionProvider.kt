/*
 * Keeps the queries typed into the app's search box so they can be offered again, under AUTHORITY,
 * recording queries only.
 */
package com.veltenia.hisnulmuslim.utils.providers

import android.content.SearchRecentSuggestionsProvider

class SearchSuggestionProvider : SearchRecentSuggestionsProvider() {
    init {
        setupSuggestions(AUTHORITY, suggestionMode)
    }

    companion object {
        const val AUTHORITY = "com.veltenia.hisnulmuslimbn.SearchSuggestionProvider"
        private const val suggestionMode = DATABASE_MODE_QUERIES
    }
}
