/*
 * Opens an editable search box prefilled with a title, then opens one of two search screens with
 * what the user typed.
 */
package com.github.dalsania.tingshu.extensions

import android.content.Context
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.ui.search.AggregateSearchActivity
import com.github.dalsania.tingshu.ui.search.SearchActivity
import com.github.dalsania.tingshu.utils.Prefs
import org.jetbrains.anko.startActivity

/** Offers the title, editable, for a search across sources in the search mode last used. */
fun Context.openSearchDialog(title: String) {
    // The text can be edited or cleared; an empty keyword is still sent.
    val input = EditText(this).apply { setText(title) }
    AlertDialog.Builder(this)
        .setTitle(R.string.search)
        .setView(input)
        .setPositiveButton(R.string.search) { _, _ ->
            val keyword = input.text.toString()
            // Prefs.aggregateSearch is read when the button is clicked and picks the screen. Both
            // screens receive the text under the same "keyword" extra.
            if (Prefs.aggregateSearch) {
                startActivity<AggregateSearchActivity>("keyword" to keyword)
            } else {
                startActivity<SearchActivity>("keyword" to keyword)
            }
        }
        .setNegativeButton(android.R.string.cancel, null)
        .show()
}
