/*
 * Maps the current title list to pages and tracks the live fragment at each position so callers
 * can reach it. instantiateItem records the fragment the pager creates or restores, and
 * destroyItem forgets it, so fragments holds only attached pages.
 */
package com.github.dalsania.tingshu.ui.adapters

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.github.dalsania.tingshu.ui.search.SearchActivity
import com.github.dalsania.tingshu.ui.search.SearchFragment

/** One SearchFragment per source of the activity's list; each page reads its source by index. */
class SearchPagerAdapter(activity: SearchActivity, fm: FragmentManager) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private var titles: List<String> = emptyList()
    /**
     * Keyed by position. It is filled only in instantiateItem, because getItem is skipped when a
     * saved fragment is restored.
     */
    private val fragments = SparseArray<Fragment>()

    fun setTitles(titles: List<String>) {
        this.titles = titles
        // The page count follows titles.size, so the pager is notified after every swap.
        notifyDataSetChanged()
    }

    /** The page's fragment, or null while the pager has not created it. */
    fun getFragment(position: Int): Fragment? = fragments[position]

    /**
     * Only the index is passed; the fragment looks up its source from it.
     */
    override fun getItem(position: Int): Fragment = SearchFragment.newInstance(position)

    override fun getCount(): Int = titles.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]

    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        super.instantiateItem(container, position).also { fragments.put(position, it as Fragment) }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        fragments.remove(position)
        super.destroyItem(container, position, `object`)
    }
}
