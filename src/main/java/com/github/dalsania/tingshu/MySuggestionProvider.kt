/*
 * Registers the app's recent-query store; the authority given to setupSuggestions must match the
 * one SearchRecentSuggestions uses.
 */
package com.github.dalsania.tingshu

import android.content.SearchRecentSuggestionsProvider

/** Recent search queries, saved and cleared by the search screens through SearchRecentSuggestions. */
class MySuggestionProvider : SearchRecentSuggestionsProvider() {
    init {
        setupSuggestions("com.github.dalsania.tingshu.MySuggestionProvider", DATABASE_MODE_QUERIES)
    }
}
