/*
 * Shows the favourite books as one ViewPager page per category, with tabs, and adds an options
 * menu to import books from clipboard JSON, export the shelf as shared JSON, and choose the item
 * layout and sort order kept in Prefs. When the view is created, the categories are loaded from
 * the book DAO off the main thread and handed to the pager adapter. categoryList holds their
 * display names in the same order. Every Rx subscription goes into one CompositeDisposable, which
 * is cleared when the view is destroyed so that no callback touches the binding after that.
 */
package com.github.dalsania.tingshu.ui.home

import android.annotation.SuppressLint
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.databinding.ActivityFavoriteBinding
import com.github.dalsania.tingshu.db.AppDatabase
import com.github.dalsania.tingshu.extensions.shareText
import com.github.dalsania.tingshu.ui.adapters.FavCategoryPagerAdapter
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.Prefs
import com.github.dalsania.tingshu.widget.ConfigUtil
import com.github.dalsania.tingshu.widget.WebDAVUtil
import com.google.gson.Gson
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.text.Collator
import java.util.Locale
import org.jetbrains.anko.AnkoLogger
import timber.log.Timber

class FavoriteContainerFragment : Fragment(), AnkoLogger {
    private var _binding: ActivityFavoriteBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding get() = _binding!!

    /**
     * Uses clear() rather than dispose() in onDestroyView, so the same container keeps working
     * when the view is created again.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * Built once per fragment instance on childFragmentManager, so it outlives view recreation and
     * is reattached in onViewCreated.
     */
    private val pagerAdapter: FavCategoryPagerAdapter by lazy { FavCategoryPagerAdapter(childFragmentManager) }

    /**
     * Display names that match pagerAdapter.categories index for index; index 0 is always the
     * default category.
     */
    val categoryList by lazy { arrayListOf<String>() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    @SuppressLint("CheckResult")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.restore -> {
                val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                var clipText: String? = null
                // Only the first clip item is read; an empty clipboard leaves clipText null and
                // shows the failure toast.
                val clipItem = clipboard.primaryClip?.getItemAt(0)
                if (clipItem != null) {
                    clipText = clipItem.text?.toString()
                }
                if (clipText == null) {
                    //读取剪贴板失败
                    context?.let { Toast.makeText(it, R.string.clipboard_import_failed, Toast.LENGTH_SHORT).show() }
                    return true
                }
                try {
                    // Expects a JSON array of Book, the format the backup branch produces;
                    // malformed text throws and reaches the catch below, which shows the same
                    // failure toast.
                    val list = Gson().fromJson(clipText, Array<Book>::class.java)
                    ConfigUtil(requireContext()).apply {
                        // Cleared first so that only the books from this paste are imported.
                        importList.clear()
                        importList.addAll(list)
                        importBooks()
                    }
                } catch (e: Exception) {
                    context?.let { Toast.makeText(it, R.string.clipboard_import_failed, Toast.LENGTH_SHORT).show() }
                    e.printStackTrace()
                }
            }
            R.id.backup -> {
                // Runs the query on the IO scheduler and delivers the result on the main thread,
                // where toasts and sharing are done.
                AppDatabase.getInstance(requireContext()).bookDao().loadAllBooksOnce(0)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(
                                onSuccess = {
                                    val books = it.filterNot {
                                        it.bookUrl.startsWith("content")//排除 content 开头的链接
                                    }
                                    if (books.isEmpty()) {
                                        context?.let { ctx -> Toast.makeText(ctx, R.string.no_books_for_export, Toast.LENGTH_SHORT).show() }
                                        return@subscribeBy
                                    }
                                    books.forEach {
                                        // Blanks the row id and the cached episode data on the
                                        // loaded objects, so the JSON carries book metadata
                                        // without this database's keys or episode cache.
                                        it.id = null
                                        it.episodeList = null
                                        it.hasFullEpisodes = false
                                        it.intro = ""
                                        it.episodesUpdateTime = 0L
                                    }
                                    val json = Gson().toJson(books)
                                    context?.let { ctx -> shareText(ctx, json) }
                                    context?.let { ctx -> Toast.makeText(ctx, R.string.export_success, Toast.LENGTH_LONG).show() }
                                },
                                onError = {
                                    it.printStackTrace()
                                    context?.let { ctx -> Toast.makeText(ctx, R.string.export_failed, Toast.LENGTH_SHORT).show() }
                                }
                        )
                        .addTo(compositeDisposable)
            }
            R.id.item_layout -> {
                // The chosen index is saved to Prefs.favItemLayout before the adapter is told to
                // refresh, so pages that are rebuilt read the new value.
                AlertDialog.Builder(requireContext())
                        .setSingleChoiceItems(R.array.fav_layout_items, Prefs.favItemLayout) { dialog, index ->
                            Prefs.favItemLayout = index
                            //通知刷新
                            pagerAdapter.notifyDataSetChanged()
                            dialog.dismiss()
                        }
                        .show()
            }
            R.id.sort -> {
                // Same pattern as the layout dialog, using Prefs.sortType: store the choice,
                // refresh the adapter, then close the dialog.
                AlertDialog.Builder(requireContext())
                        .setSingleChoiceItems(resources.getStringArray(R.array.fav_sort), Prefs.sortType) { dialog, index ->
                            Prefs.sortType = index
                            pagerAdapter.notifyDataSetChanged()
                            dialog.dismiss()
                        }
                        .show()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.favorite_menu, menu)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        _binding = ActivityFavoriteBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.viewPager.adapter = pagerAdapter
        // The selected tab is saved so that initCategories can reopen it next time, and the bottom
        // app bar is shown again on each page switch.
        binding.viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                Prefs.lastFavCategoryTabIndex = position
                (activity as? MainActivity)?.showBottomAppBar()
            }
        })
        // Tab titles come from the pager adapter, so the tabs follow any change made in
        // initCategories.
        binding.tabs.setupWithViewPager(binding.viewPager)
        initCategories()
    }
    /**
     * Example: the DAO returns [null, "B", "A"]; the null is removed, the rest are sorted with the
     * Chinese collator, and null is put back at index 0, giving [null, "A", "B"]. categoryList
     * then becomes [default name, "A", "B"]. A null is inserted even if the query returned none,
     * so the default page always exists.
     */
    fun initCategories() {
        //加载全部分类
        AppDatabase.getInstance(requireContext()).bookDao().bookCategories()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onSuccess = {
                            val categories = it.toMutableList()
                            categories.remove(null)
                            categories.sortWith { o1, o2 ->
                                Collator.getInstance(Locale.CHINA).compare(o1, o2)
                            }
                            categories.add(0, null)
                            categoryList.clear()
                            categories.forEach { category ->
                                category?.let { categoryList.add(it) } ?: categoryList.add(getString(R.string.fav_default_category)) //名为null的分类显示为默认分类名
                            }
                            pagerAdapter.categories = categories
                            pagerAdapter.notifyDataSetChanged()
                            if (categories.size == 1) {
                                // When only the default category exists, the tabs are hidden and
                                // the single page fills the pager.
                                binding.tabs.visibility = View.GONE
                            } else {
                                binding.tabs.visibility = View.VISIBLE
                            }
                            if (Prefs.lastFavCategoryTabIndex < categoryList.size) {
                                // The saved index is restored only while it is still in range; for
                                // example, a saved 3 with only 2 categories leaves the current
                                // page as it is.
                                binding.viewPager.currentItem = Prefs.lastFavCategoryTabIndex
                            }
                        },
                        onError = {
                            it.printStackTrace()
                        }
                )
                .addTo(compositeDisposable)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing before _binding is nulled stops pending callbacks, such as the one in
        // initCategories, from reading a null binding.
        compositeDisposable.clear()
        _binding = null
    }

    /**
     * Lists the backup directory on the WebDAV server off the main thread and passes the
     * modification time, in milliseconds, of the entry named backup.json to the callback on the
     * main thread. The callback runs only when a positive time is found; errors are only printed.
     */
    private fun getWebDavLastModified(callback: (Long) -> Unit) {
        Single.fromCallable {
            val sardine = WebDAVUtil.requireSardine()
            // Adds a slash between address and path only when the address lacks one, and then
            // strips the file name. For example, address "a" and path "b" give "a/b/backup.json",
            // which becomes "a/b/".
            var webdavUrl = when {
                Prefs.webdavAddress.endsWith("/") -> Prefs.webdavAddress + Prefs.webdavDefaultPath + "/backup.json"
                else -> Prefs.webdavAddress + "/" + Prefs.webdavDefaultPath + "/backup.json"
            }.replace("backup.json", "")
            // Stays -1 when no entry matches, so the callback is skipped; if several entries
            // match, the last one wins.
            var lastModified: Long = -1
            sardine.list(webdavUrl).forEach {
                if (it.name == "backup.json") {
                    Timber.i("webdavvvvv ${it.name} ${it.modified}")
                    lastModified = it.modified.time
                }
            }
            lastModified
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onSuccess = {
                            if (it > 0) {
                                callback(it)
                            }
                        },
                        onError = {
                            it.printStackTrace()
                        }
                )
                .addTo(compositeDisposable)
    }
}
