/*
 * Pages favorites by category, with one FavoriteFragment per entry in categories. After categories
 * is replaced and the adapter is notified, every page is rebuilt, and a null category gets the
 * default title.
 */
package com.github.dalsania.tingshu.ui.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.github.dalsania.tingshu.App
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.ui.home.FavoriteFragment

class FavCategoryPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    var categories: List<String?> = emptyList()

    override fun getItem(position: Int): Fragment {
        return FavoriteFragment.newInstance(categories[position])
    }

    override fun getCount(): Int = categories.size

    override fun getItemPosition(`object`: Any): Int {
        // Reporting every page as gone forces existing fragments to be recreated when the data set
        // changes.
        return POSITION_NONE
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // A null entry stands for the default category and takes its title from resources.
        return categories[position] ?: App.appContext.getString(R.string.fav_default_category)
    }
}
