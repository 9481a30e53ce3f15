/*
 * Shows one source's search results in a paged grid. The source is picked by index from the host
 * SearchActivity's list of sources. The first fetch runs once, when the view exists and the
 * fragment has resumed. search() handles blank keywords and, for sources that need it, a
 * verification screen; doSearch() queries the source off the main thread and appends each new page
 * to the pages already loaded. Scrolling near the end asks for more pages until the last page is
 * reached, and tapping a book opens a dialog that loads its details in the background.
 */
package com.github.dalsania.tingshu.ui.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.dalsania.tingshu.App
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.databinding.FragmentSearchBinding
import com.github.dalsania.tingshu.extensions.animateHide
import com.github.dalsania.tingshu.extensions.animateShow
import com.github.dalsania.tingshu.extensions.betterToast
import com.github.dalsania.tingshu.extensions.isLandScape
import com.github.dalsania.tingshu.extensions.openBookDialog
import com.github.dalsania.tingshu.sources.ISearchVerification
import com.github.dalsania.tingshu.sources.TingShu
import com.github.dalsania.tingshu.sources.TingShuSourceHandler
import com.github.dalsania.tingshu.sources.impl.SMBBookRepo
import com.github.dalsania.tingshu.ui.adapters.SearchAdapter
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.DebuggerUtils
import com.github.dalsania.tingshu.widget.EndlessRecyclerViewScrollListener
import com.github.dalsania.tingshu.widget.MyException
import com.google.android.material.color.MaterialColors

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.toast

class SearchFragment : Fragment(), AnkoLogger {
    private lateinit var scrollListener: EndlessRecyclerViewScrollListener
    private lateinit var tingShu: TingShu
    private var isLandScape = false
    private var isViewInitiated = false
    /**
     * Set once the first search has started, so later onResume calls do not search again.
     */
    private var isDataInitiated = false
    private var isVisibleToUser = false
    private var _binding: FragmentSearchBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!
    private val compositeDisposable = CompositeDisposable()
    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the fragment is created.
     */
    private val searchVerify =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Any other result, such as the user backing out, leaves the list unchanged.
            if (it.resultCode == Activity.RESULT_OK) {
                // 此时是搜索请求,就应该是第一页
                doSearch(1, (tingShu as ISearchVerification).searchDelayMs)
            }
        }

    /**
     * currentPage and totalPage are updated on each successful load; once they are equal,
     * onLoadMore stops asking for pages (e.g. totalPage 3 after page 3 loads).
     */
    var currentPage = 1
    var totalPage = 1

    private val listAdapter by lazy {
        SearchAdapter(
            { book ->
                if (book.coverUrl.isBlank() && book.sourceId == SMBBookRepo.sourceId) {
                    activity?.toast(R.string.item_loading)
                    return@SearchAdapter
                }
                // The dialog helper returns a pair: first takes the loaded details, or null on
                // failure, and returns whether the grid needs a refresh; second collects the
                // request so it is tied to the dialog.
                requireActivity().openBookDialog(book).run {
                    val onData = first
                    Single.fromCallable { TingShuSourceHandler.getBookDetailInfo(book, false) }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(onSuccess = {
                            if (onData(it)) {
                                notifyAdapter()
                            }
                        }, onError = { ex ->
                            onData(null)
                            ex.printStackTrace()
                            if (ex is MyException) {
                                context?.let { betterToast(it, ex.message!!) }
                            } else {
                                context?.let { betterToast(it, R.string.error_loading_details) }
                            }
                        }).addTo(second)
                }
            }, (activity as SearchActivity).favoriteList
        )
    }

    /**
     * 保存 searchList 以供增量加载时使用
     */
    private lateinit var oldList: ArrayList<Book>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Orientation is read once here and fixes the column count for this fragment instance.
        isLandScape = isLandScape(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSearchBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() rather than dispose() stops in-flight searches from touching the nulled binding
        // while keeping the container usable if the view is recreated.
        compositeDisposable.clear()
        listAdapter.clear()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        isVisibleToUser = true
        prepareFetchData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no argument, the first source is used.
        val index = arguments?.getInt(ARG_INDEX) ?: 0
        tingShu = (activity as SearchActivity).sources[index]
        binding.stateLayout.setErrorText(getString(R.string.search_error))
        binding.stateLayout.setEmptyText(getString(R.string.no_search_results))
        val layoutManager = if (isLandScape) {
            GridLayoutManager(context, 8)
        } else {
            GridLayoutManager(context, 3)
        }
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // With 8 columns in landscape, a type 1 item fills half a row (4 cells), and in
                // portrait a whole row; type 2 items take one cell, so portrait fits 3 per row;
                // any other type spans the full width.
                return when (listAdapter.getItemViewType(position)) {
                    1 -> {
                        if (isLandScape) {
                            4
                        } else {
                            layoutManager.spanCount
                        }
                    }
                    2 -> {
                        1
                    }
                    else -> {
                        layoutManager.spanCount
                    }
                }
            }
        }
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = listAdapter
        scrollListener = object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                // page comes from the listener, but nothing loads after the last page.
                if (currentPage == totalPage) return
                search(page)
            }
        }
        binding.recyclerView.addOnScrollListener(scrollListener)
        binding.fastscroller.handleDrawable?.setTint(
            MaterialColors.getColor(
                requireContext(),
                R.attr.colorAccent,
                ContextCompat.getColor(requireContext(), R.color.colorAccent)
            )
        )
        // onViewCreated runs before onResume, so the first fetch normally starts in onResume.
        isViewInitiated = true
        prepareFetchData()
    }

    private fun doSearch(page: Int, delay: Long = 0) {
        val keywords = (activity as SearchActivity).keywords
        DebuggerUtils.checkDebuggableInNotDebugModel(App.appContext)
        // The first subscribeOn moves the source call to the IO thread. The outer
        // subscribeOn(main) makes doOnSubscribe run on the main thread so it can touch views.
        // delaySubscription holds the call back by delay milliseconds. The result pair holds the
        // page's books and the total page count.
        Single.fromCallable { tingShu.search(keywords, page) }
            .subscribeOn(Schedulers.io())
            .delaySubscription(delay, TimeUnit.MILLISECONDS)
            .doOnSubscribe {
                // Page 1 uses the full-screen loading state; later pages only show the bottom
                // progress bar.
                if (page == 1) {
                    binding.stateLayout.showLoading()
                } else {
                    binding.bottomProgressBar.animateShow()
                }
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onSuccess = {
                binding.bottomProgressBar.animateHide()
                currentPage = page
                totalPage = it.second
                val list = ArrayList<Book>()
                if (page == 1) {
                    //首页
                    scrollListener.resetState()
                } else {
                    // A page above 1 only follows a successful earlier load, which set oldList;
                    // e.g. 20 old books plus 20 new ones submit a 40-item list.
                    list.addAll(oldList)
                }
                list.addAll(it.first)
                listAdapter.submitList(list)
                oldList = list

                if (list.isEmpty()) {
                    // Only a first page with no results can be empty here, because later pages
                    // include earlier results.
                    binding.stateLayout.showEmpty()
                } else {
                    binding.stateLayout.showContent()
                }
            }, onError = { ex ->
                ex.printStackTrace()
                scrollListener.onError()
                binding.bottomProgressBar.animateHide()
                binding.stateLayout.showError()
                binding.stateLayout.setErrorLongClickListener {
                    // Long-pressing the error view shows the full stack trace of the failure.
                    AlertDialog.Builder(requireContext())
                        .setMessage(ex.stackTraceToString())
                        .show()
                }
            }).addTo(compositeDisposable)
    }

    /**
     * 刷新 adapter
     */
    private fun notifyAdapter() {
        // Rebinds every item, used after a book's details load.
        listAdapter.notifyDataSetChanged()
    }

    fun search(page: Int = 1) {
        val keywords = (activity as SearchActivity).keywords
        if (keywords.isBlank()) {
            binding.stateLayout.showEmpty()
            return
        }
        // 搜索请求,需提前验证
        if (page == 1 && tingShu is ISearchVerification && !(tingShu as ISearchVerification).isSearchValidated) {
            context?.let { betterToast(it, "需搜索验证") }
            val url = (tingShu as ISearchVerification).getSearchVerificationUrl(keywords)
            // Verification URL, user agent and source name are joined by "&&" into one string for
            // SearchVerificationActivity.
            val urls =
                arrayListOf("${url}&&${(tingShu as ISearchVerification).searchVerificationUA}&&${tingShu.name}")
            val intent = Intent(context, SearchVerificationActivity::class.java)
            intent.putStringArrayListExtra("urls", urls)
            searchVerify.launch(intent)
            return
        }
        doSearch(page)
    }

    private fun prepareFetchData() {
        // All three flags must hold, so whichever of onViewCreated or onResume runs last triggers
        // the single initial search.
        if (isVisibleToUser && isViewInitiated && !isDataInitiated) {
            search()
            isDataInitiated = true
        }
    }

    companion object {
        private const val ARG_INDEX = "index"

        @JvmStatic
        fun newInstance(index: Int) =
            SearchFragment().apply {
                // The source index travels in the arguments so it survives the fragment being
                // recreated.
                arguments = Bundle().apply {
                    putInt(ARG_INDEX, index)
                }
            }
    }
}
