/*
 * Shows one category of books from a source as a scrolling grid, loading further pages as the user
 * scrolls. onCreate reads the category URL and source id from the arguments, and onViewCreated
 * wires up the state layout, the grid, endless scrolling and swipe-to-refresh. The first load
 * waits until both onViewCreated and onResume have run, since either one may come last. fetch
 * loads a page on the IO scheduler and merges it into bookList on the main thread. Tapping an item
 * loads its details into a dialog. All Rx work held in compositeDisposable is cleared in
 * onDestroyView, together with the list.
 */
package com.github.dalsania.tingshu.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.dalsania.tingshu.App
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.databinding.FragmentCategoryBinding
import com.github.dalsania.tingshu.extensions.animateHide
import com.github.dalsania.tingshu.extensions.animateShow
import com.github.dalsania.tingshu.extensions.betterToast
import com.github.dalsania.tingshu.extensions.getColorAccent
import com.github.dalsania.tingshu.extensions.openBookDialog
import com.github.dalsania.tingshu.extensions.openSearchDialog
import com.github.dalsania.tingshu.sources.TingShu
import com.github.dalsania.tingshu.sources.TingShuSourceHandler
import com.github.dalsania.tingshu.sources.impl.BaiDuYun
import com.github.dalsania.tingshu.sources.impl.CustomLiveStream
import com.github.dalsania.tingshu.sources.impl.SMBBookRepo
import com.github.dalsania.tingshu.ui.adapters.CategoryAdapter
import com.github.dalsania.tingshu.ui.setting.BaiDuWebViewLoginActivity
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.CustomLiveStreamPrefs
import com.github.dalsania.tingshu.utils.DebuggerUtils
import com.github.dalsania.tingshu.widget.EndlessRecyclerViewScrollListener
import com.github.dalsania.tingshu.widget.MyException
import com.google.android.material.color.MaterialColors
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.AnkoLogger

class CategoryFragment : Fragment(), AnkoLogger {
    /**
     * Null between onDestroyView and the next onCreateView; the binding getter below throws if it
     * is used then.
     */
    private var _binding: FragmentCategoryBinding? = null
    /**
     * The first-page URL; fetch also compares against it to tell a first-page result from a later
     * page.
     */
    private var categoryUrl: String = ""
    private val compositeDisposable = CompositeDisposable()
    private lateinit var scrollListener: EndlessRecyclerViewScrollListener
    /**
     * These three paging values are copied from the last successful result; onLoadMore stops once
     * currentPage equals totalPage and otherwise fetches nextUrl.
     */
    internal var currentPage: Int = 1
    internal var totalPage: Int = 1
    internal var nextUrl: String = ""
    /**
     * Collects every loaded page; the adapter only ever receives a de-duplicated copy of it.
     */
    private var bookList = mutableListOf<Book>()
    /**
     * The initial fetch needs this flag and isVisibleToUser to be true while isDataInitiated is
     * false; see prepareFetchData.
     */
    private var isViewInitiated: Boolean = false
    private var isVisibleToUser: Boolean = false
    private var isDataInitiated: Boolean = false
    /**
     * Set in onCreate; the lazy listAdapter reads it, so the adapter must not be touched before
     * onCreate.
     */
    private lateinit var tingShu: TingShu

    private val binding get() = _binding!!

    /**
     * Built on first use. The choice between the two secondary handlers is made once, from the
     * source type at that moment.
     */
    private val listAdapter: CategoryAdapter by lazy {
        val onLiveStreamBookClick: (Book) -> Unit = { book: Book ->
            AlertDialog.Builder(requireContext())
                .setItems(R.array.live_stream_long_click_items) { _, which ->
                    when (which) {
                        // Opens the edit screen, passing the book title as the "bookTitle" extra.
                        0 -> {
                            context?.let {
                                AnkoInternals.internalStartActivity(
                                    it,
                                    CustomLiveEditActivity::class.java,
                                    arrayOf("bookTitle" to book.title)
                                )
                            }
                        }
                        1 -> {
                            // Removes every saved live-stream entry with this title on the IO
                            // scheduler, then reloads the first page on the main thread.
                            Completable.fromCallable {
                                CustomLiveStreamPrefs.run {
                                    val content = content
                                    content.removeAll { it.bookTitle == book.title }
                                    save(content)
                                }
                            }.subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeBy(
                                    onError = {
                                        it.printStackTrace()
                                    },
                                    onComplete = {
                                        refreshData()
                                    }
                                ).addTo(compositeDisposable)
                        }
                    }
                }.show()
        }

        val onSearchBookClick: (Book) -> Unit = { book: Book ->
            requireContext().openSearchDialog(book.title)
        }

        CategoryAdapter(
            {
            // An SMB book with a blank cover URL is treated as still loading, so the tap only
            // shows a toast.
            if (it.coverUrl.isBlank() && it.sourceId == SMBBookRepo.sourceId) {
                activity?.let { activity ->
                    Toast.makeText(activity, R.string.item_loading, Toast.LENGTH_SHORT).show()
                }
                return@CategoryAdapter
            }
            // The detail request is added to the disposable returned with the dialog, not to the
            // fragment's compositeDisposable.
            val (onData, disposable) =
                requireActivity().openBookDialog(it)
            Single.fromCallable {
                TingShuSourceHandler.getBookDetailInfo(it, false)
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = { e ->
                        onData(null)
                        e.printStackTrace()
                        if (e is MyException) {
                            // The MyException message is shown as is; the !! assumes it is not
                            // null.
                            context?.let { betterToast(it, e.message!!) }
                        } else {
                            context?.let { betterToast(it, R.string.error_loading_details) }
                        }
                    },
                    onSuccess = { book ->
                        if (onData(book)) {
                            notifyAdapter()
                        }
                    }
                ).addTo(disposable)
        }, if (tingShu is CustomLiveStream) onLiveStreamBookClick else onSearchBookClick)
    }

    /**
     * Runs the request on the IO scheduler and handles the result on the main thread. When url
     * equals categoryUrl, a failure replaces the screen with the error state; otherwise only a
     * toast appears, so pages already loaded stay visible.
     */
    internal fun fetch(url: String) {
        DebuggerUtils.checkDebuggableInNotDebugModel(App.appContext)
        Single.fromCallable { tingShu.getCategoryList(url) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
            onError = {
                it.printStackTrace()
                binding.bottomProgressBar.animateHide()
                scrollListener.onError()
                binding.swiperefreshLayout.isRefreshing = false
                if (categoryUrl == url) {
                    // A MyException with a message shows that text. For BaiDuYun, when the message
                    // contains the text checked here, tapping the error opens the login screen
                    // instead of retrying.
                    if (it is MyException && it.message != null) {
                        binding.stateLayout.setErrorText(it.message.toString())
                        if (tingShu is BaiDuYun && it.message.toString().contains("登录有效期为一个月")) {
                            binding.stateLayout.setErrorListener {
                                context?.let { context ->
                                    AnkoInternals.internalStartActivity(
                                        context,
                                        BaiDuWebViewLoginActivity::class.java,
                                        emptyArray<Pair<String, Any?>>()
                                    )
                                }
                            }
                        } else {
                            binding.stateLayout.setErrorListener {
                                binding.stateLayout.showLoading()
                                fetch(categoryUrl)
                            }
                        }
                    } else {
                        // Any other error keeps the generic retry text. The retry tap listener set
                        // earlier stays in place, and a long press shows the stack trace.
                        binding.stateLayout.setErrorText(
                            getString(R.string.error_loading_retry)
                        )
                        binding.stateLayout.setErrorLongClickListener {
                            AlertDialog.Builder(requireContext()).setMessage(it.stackTraceToString())
                                .show()
                        }
                    }
                    binding.stateLayout.showError()
                } else {
                    context?.let { context ->
                        Toast.makeText(context, R.string.error_loading_next_page, Toast.LENGTH_SHORT).show()
                    }
                }
            },
            onSuccess = {
                binding.stateLayout.showContent()
                binding.swiperefreshLayout.isRefreshing = false
                binding.bottomProgressBar.animateHide()
                currentPage = it.currentPage
                totalPage = it.totalPage
                nextUrl = it.nextUrl
                if (it.currentUrl == categoryUrl) {
                    // A result for categoryUrl is a first page, from the initial load or a
                    // refresh, so earlier pages are dropped. For example, a refresh that returns
                    // 20 books leaves 20 items; a following page of 20 raises this to 40, less any
                    // duplicates that distinct removes.
                    bookList.clear()
                }
                bookList.addAll(it.list)
                val tempList = mutableListOf<Book>()
                tempList.addAll(bookList.distinct())
                listAdapter.submitList(tempList)
                if (bookList.isEmpty()) {
                    binding.stateLayout.showEmpty()
                } else {
                    binding.stateLayout.showContent()
                }
                if (it.currentUrl == categoryUrl) {
                    // The jump back to the top runs 100 ms after the list is submitted. It is
                    // tracked in compositeDisposable, so it is cancelled if the view is destroyed
                    // first.
                    AndroidSchedulers.mainThread()
                        .scheduleDirect({
                            binding.recyclerView.scrollToPosition(0)
                        }, 100, TimeUnit.MILLISECONDS)
                        .addTo(compositeDisposable)
                }
            }
        ).addTo(compositeDisposable)
    }

    /**
     * Redraws every row, because no position is known for the changed book.
     */
    private fun notifyAdapter() {
        listAdapter.notifyDataSetChanged()
    }

    private fun prepareFetchData() {
        // Called from both onResume and onViewCreated, so whichever runs second triggers the first
        // load; isDataInitiated then blocks repeats until onDestroyView resets it.
        if (isVisibleToUser && isViewInitiated && !isDataInitiated) {
            fetch(categoryUrl)
            isDataInitiated = true
        }
    }

    /**
     * Used by swipe-to-refresh and after deleting a live stream: empties the adapter, then reloads
     * from the first page.
     */
    private fun refreshData() {
        listAdapter.clear()
        fetch(categoryUrl)
    }

    companion object {
        private const val ARG_CATEGORY_URL = "category_url"
        private const val ARG_SOURCE = "source_id"

        @JvmStatic
        fun newInstance(sourceId: String, categoryUrl: String): CategoryFragment {
            val fragment = CategoryFragment()
            val bundle = Bundle()
            bundle.putString(ARG_CATEGORY_URL, categoryUrl)
            bundle.putString(ARG_SOURCE, sourceId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument becomes an empty URL rather than null.
        categoryUrl = arguments?.getString(ARG_CATEGORY_URL) ?: ""
        tingShu = TingShuSourceHandler.findSourceById(arguments?.getString(ARG_SOURCE))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCategoryBinding.inflate(inflater, container, false)
        // Inflate the layout for this fragment.
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing pending requests stops their callbacks from reaching the binding, which is
        // nulled below.
        compositeDisposable.clear()
        listAdapter.clear()
        // The cleared list is fetched again once a new view is created.
        isDataInitiated = false
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        isVisibleToUser = true
        prepareFetchData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.stateLayout.setErrorText(getString(R.string.error_loading_retry))
        binding.stateLayout.setErrorListener {
            binding.stateLayout.showLoading()
            fetch(categoryUrl)
        }
        binding.stateLayout.setEmptyText(getString(R.string.empty_data))
        // Integer resources give the grid width and how many columns each view type takes.
        val spanCount = requireContext().resources.getInteger(R.integer.list_span_count)
        val listSpanSize = requireContext().resources.getInteger(R.integer.list_span_size)
        val gridSpanSize = requireContext().resources.getInteger(R.integer.grid_span_size)
        val layoutManager = GridLayoutManager(context, spanCount)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // View types of CategoryAdapter: 1 for list items, 2 for grid items
                return when (listAdapter.getItemViewType(position)) {
                    1 -> listSpanSize
                    2 -> gridSpanSize
                    else -> layoutManager.spanCount
                }
            }
        }
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = listAdapter

        // The page argument is ignored; paging relies only on currentPage, totalPage and nextUrl
        // from the last response.
        scrollListener = object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(
                page: Int,
                totalItemsCount: Int,
                view: RecyclerView
            ) {
                if (currentPage == totalPage) {
                    return
                }
                // The bottom progress bar is hidden again by both the success and the error path
                // of fetch.
                binding.bottomProgressBar.animateShow()
                fetch(nextUrl)
            }
        }
        binding.recyclerView.addOnScrollListener(scrollListener)
        // Tints the fast-scroll handle with the theme accent, falling back to the colorAccent
        // resource when the attribute is missing.
        binding.fastscroller.handleDrawable?.setTint(
            MaterialColors.getColor(
                requireContext(),
                R.attr.colorAccent,
                ContextCompat.getColor(requireContext(), R.color.colorAccent)
            )
        )
        binding.swiperefreshLayout.setColorSchemeColors(requireContext().getColorAccent())
        binding.swiperefreshLayout.setOnRefreshListener {
            refreshData()
        }
        // The view starts in the loading state, and the first fetch may start right here if
        // onResume already ran.
        binding.stateLayout.showLoading()
        isViewInitiated = true
        prepareFetchData()
    }
}
