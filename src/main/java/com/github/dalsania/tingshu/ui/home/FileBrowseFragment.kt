/*
 * Shows a folder listing from a browsable audio source and lets the user open books from it. The
 * source is found in onCreate from the id in the arguments. A tap on a folder updates currentUrl,
 * parentUrl and currentFolderName and then calls fetch. fetch loads the listing on an io thread
 * and, on the main thread, rebuilds the "go up" entry from parentFolderList. A tap on a file
 * builds a Book, waits for any source-specific info, and opens the book dialog. The isFetching
 * flag blocks a new navigation until the current listing has succeeded or failed.
 */
package com.github.dalsania.tingshu.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.databinding.FragmentFileBrowserBinding
import com.github.dalsania.tingshu.extensions.betterToast
import com.github.dalsania.tingshu.extensions.extractTitleAuthorArtist
import com.github.dalsania.tingshu.extensions.getColorAccent
import com.github.dalsania.tingshu.extensions.isLandScape
import com.github.dalsania.tingshu.extensions.openBookDialog
import com.github.dalsania.tingshu.sources.Browsable
import com.github.dalsania.tingshu.sources.TingShu
import com.github.dalsania.tingshu.sources.TingShuSourceHandler
import com.github.dalsania.tingshu.sources.impl.AliYun
import com.github.dalsania.tingshu.sources.impl.AliYunNew
import com.github.dalsania.tingshu.sources.impl.BaiDuYun
import com.github.dalsania.tingshu.sources.impl.LocalBookRepo
import com.github.dalsania.tingshu.sources.impl.SMBBookRepo
import com.github.dalsania.tingshu.sources.impl.WebDavBookRepo
import com.github.dalsania.tingshu.ui.adapters.FileBrowserAdapter
import com.github.dalsania.tingshu.ui.setting.BaiDuWebViewLoginActivity
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.MyFile
import com.github.dalsania.tingshu.utils.Prefs
import com.github.dalsania.tingshu.utils.ScreenMetricsCompat
import com.github.dalsania.tingshu.widget.MyException
import com.github.dalsania.tingshu.widget.RxBus
import com.github.dalsania.tingshu.widget.RxEvent
import com.google.android.material.color.MaterialColors
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.px2dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class FileBrowseFragment : Fragment(), AnkoLogger {
    /**
     * The three init flags together make prepareFetchData start exactly one fetch per created
     * view, once the view exists and the fragment has resumed.
     */
    private var isViewInitiated = false
    private var isDataInitiated = false
    private var isVisibleToUser = false
    private var _binding: FragmentFileBrowserBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that span throws.
     */
    private val binding get() = _binding!!
    private lateinit var tingShu: TingShu

    /**
     * currentUrl is the folder being shown or loaded. parentUrl is set only when moving down and
     * is cleared when going up, which tells fetch whether to push or pop parentFolderList.
     */
    private var currentUrl = ""
    private var parentUrl = ""
    private var currentFolderName = ""


    private val compositeDisposable = CompositeDisposable()
    /**
     * Stack of "go up" entries, one for each folder level below the default path. Each entry
     * carries a folder's own name, its parent's path, and the scroll position its parent had when
     * it was left. The breadcrumb text is built from these names.
     */
    private var parentFolderList: ArrayList<MyFile> = ArrayList()
    private var isFetching = false

    /**
     * Holds the last listing returned by the source, without the prepended parent entry.
     */
    private var fileList: List<MyFile> = listOf()

    /**
     * The lazy initializer reads tingShu, so the adapter must not be touched before onCreate has
     * set it.
     */
    private val listAdapter: FileBrowserAdapter by lazy {
        FileBrowserAdapter(onClick@{ item ->
            if (item.isFile) {
                // At the default path currentFolderName is empty, so a file there has no folder to
                // take a book title from.
                if (currentUrl.isEmpty() || currentFolderName.isEmpty()) {
                    AlertDialog.Builder(requireContext())
                        .setMessage(R.string.plz_put_audio_inside_folder)
                        .setPositiveButton(R.string.ok, null)
                        .show()
                    return@onClick
                }

                if (item.category == "image") {
                    return@onClick
                }

                // The book's title, author and artist come from the folder name, not the file
                // name, and the book's url is the folder path.
                val (title, author, artist) = currentFolderName.extractTitleAuthorArtist()
                val book = Book("error", currentUrl, title, author, artist).apply {
                    sourceId = tingShu.sourceId
                    currentEpisodeName = item.name
                    currentEpisodeUrl = (tingShu as Browsable).getEpisodeUrlByFile(item)
                }

                // Sources without fetchBookInfo return null, so the elvis opens the dialog at
                // once. Otherwise the dialog waits until the info has been fetched or has failed.
                fetchBookInfo(book)?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribeBy(onError = {
                        it.printStackTrace()
                        showBookDialog(book)
                    }, onComplete = {
                        showBookDialog(book)
                    })
                    ?.addTo(compositeDisposable) ?: showBookDialog(book)
            } else {
                // Ignores folder taps while a listing is loading, so currentUrl and the stack
                // cannot change mid-fetch.
                if (isFetching) {
                    return@onClick
                }

                binding.stateLayout.showLoading()

                isFetching = true

                // Moving down into a folder records where it came from. A parent entry clears
                // parentUrl, so fetch pops the stack instead of pushing.
                if (!item.isParent) {
                    parentUrl = currentUrl
                } else {
                    parentUrl = ""
                }
                currentUrl = item.path
                currentFolderName = item.name
                fetch(currentUrl)
            }
        }, if (tingShu is BaiDuYun) (onFileLongClick@{
            // Only a real folder is handled: its own path becomes the book url and its name
            // supplies title, author and artist.
            if (it.isFile || it.isParent) {
                return@onFileLongClick
            }
            val path = it.path
            val (title, author, artist) = it.name.extractTitleAuthorArtist()
            val book = Book("error", path, title, author, artist).apply {
                sourceId = tingShu.sourceId
            }
            showBookDialog(book)
        }) else null)
    }

    /**
     * openBookDialog returns a callback that receives the detail info, or null on failure, plus a
     * composite that owns this request's disposable. The request is therefore tied to the dialog
     * rather than to the fragment's compositeDisposable.
     */
    private fun showBookDialog(book: Book) {
        val pair = requireActivity().openBookDialog(book)
        Single.fromCallable {
            TingShuSourceHandler.getBookDetailInfo(book, false)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onSuccess = {
                    pair.first.invoke(it)
                },
                onError = {
                    pair.first.invoke(null)
                    it.printStackTrace()
                    if (it is MyException) {
                        // A MyException's own message is shown. Any other error falls back to a
                        // generic string.
                        context?.let { c -> betterToast(c, it.message!!) }
                    } else {
                        context?.let { betterToast(it, R.string.error_loading_details) }
                    }
                }
            ).addTo(pair.second)
    }

    /**
     * Every folder change, retry, refresh and goUp goes through here.
     */
    private fun fetch(url: String) {
        (activity as MainActivity).showBottomAppBar()

        Single.fromCallable {
            (tingShu as Browsable).listFiles(url)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                    isFetching = false
                    binding.swiperefreshLayout.isRefreshing = false
                    if (currentUrl != url) {
                        context?.apply {
                            toast(R.string.error_loading_next_page)
                        }
                        return@subscribeBy
                    }
                    if (it is MyException && it.message != null) {
                        binding.stateLayout.setErrorText(it.message.toString())
                        // For BaiDuYun, when the error text contains this marker, the retry tap
                        // opens the web login screen instead of fetching again.
                        if (tingShu is BaiDuYun && it.message.toString().contains("登录有效期为一个月")) {
                            binding.stateLayout.setErrorListener {
                                context?.apply {
                                    startActivity<BaiDuWebViewLoginActivity>()
                                }
                            }
                        } else {
                            binding.stateLayout.setErrorListener {
                                binding.stateLayout.showLoading()
                                fetch(currentUrl)
                            }
                        }
                    } else {
                        // Errors that are not a MyException with a message show a generic retry
                        // text, and a long press on it shows the stack trace.
                        binding.stateLayout.setErrorText(getString(R.string.error_loading_retry))
                        binding.stateLayout.setErrorLongClickListener {
                            AlertDialog.Builder(requireContext())
                                .setMessage(it.stackTraceToString())
                                .show()
                        }
                    }
                    binding.stateLayout.showError()
                },
                onSuccess = {
                    binding.swiperefreshLayout.isRefreshing = false
                    val layoutManager = binding.recyclerView.layoutManager as GridLayoutManager
                    val lastScrollPosition = layoutManager.findFirstVisibleItemPosition()
                    var position = 0
                    val resultList = ArrayList<MyFile>()
                    if (url != (tingShu as Browsable).defaultPath()) {
                        // Example, going down: root → A → B leaves the stack as [A(path root),
                        // B(path A)]. Tapping the B entry sets currentUrl to A's path and clears
                        // parentUrl.
                        if (parentUrl.isNotEmpty()) {
                            //添加返回上一级
                            val parentFile = MyFile(
                                currentFolderName, parentUrl, false
                            ).apply {
                                isParent = true
                                category = "folder"
                                scrollPosition = lastScrollPosition
                            }
                            resultList.add(parentFile)
                            parentFolderList.add(parentFile)
                        } else {
                            // In that example, the else branch pops B, restores B's saved scroll
                            // position, and shows A(path root) as the new "go up" entry.
                            position = parentFolderList.removeAt(parentFolderList.lastIndex).scrollPosition
                            resultList.add(parentFolderList.last())
                            // The new top entry is the folder now shown, opened from its path.
                            currentFolderName = parentFolderList.last().name
                        }
                    } else {
                        // Reaching the default path always empties the stack, whichever way it was
                        // reached.
                        parentFolderList.clear()
                        currentFolderName = ""
                    }

                    fileList = it
                    resultList.addAll(it)
                    listAdapter.submitList(resultList) {
                        (binding.recyclerView.layoutManager as GridLayoutManager).scrollToPositionWithOffset(position, 0)
                        binding.stateLayout.showContent()
                    }

                    binding.pathTextview.text = parentFolderList
                        .joinToString(
                            separator = " > ",
                            prefix = "> "
                        ) {
                            it.name
                        }

                    isFetching = false
                }
            )
            .addTo(compositeDisposable)
    }

    /**
     * Only these five source types have a book-info step. The caller treats null as having nothing
     * to wait for.
     */
    private fun fetchBookInfo(book: Book): Completable? {
        return when (tingShu) {
            is AliYun -> (tingShu as AliYun).fetchBookInfo(book)
            is AliYunNew -> (tingShu as AliYunNew).fetchBookInfo(book)
            is LocalBookRepo -> (tingShu as LocalBookRepo).fetchBookInfo(book)
            is WebDavBookRepo -> (tingShu as WebDavBookRepo).fetchBookInfo(book)
            is SMBBookRepo -> (tingShu as SMBBookRepo).fetchBookInfo(book)
            else -> null
        }
    }

    /**
     * This serves the back action. It returns true while a fetch is running so back is swallowed,
     * and false at the top level so the caller can handle back itself.
     */
    fun goUp(): Boolean {
        if (isFetching) return true
        if (parentFolderList.isEmpty()) return false
        binding.stateLayout.showLoading()
        isFetching = true
        // This does the same as tapping the parent entry: the last entry's path is the parent
        // folder, and clearing parentUrl makes fetch pop the stack.
        parentFolderList.last().apply {
            parentUrl = ""
            currentUrl = path
            currentFolderName = name
        }
        fetch(currentUrl)
        return true
    }

    private fun prepareFetchData() {
        if (isVisibleToUser && isViewInitiated && !isDataInitiated) {
            fetch(currentUrl)
            isDataInitiated = true
        }
    }

    /**
     * isFetching is not set here, so a folder tap during a refresh can start a second fetch.
     */
    private fun refreshData() {
        binding.stateLayout.showLoading()
        listAdapter.clear()
        fetch(currentUrl)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // If the arguments carry no id, null is passed straight to findSourceById.
        tingShu = TingShuSourceHandler.findSourceById(arguments?.getString(ARG_SOURCE))
        currentUrl = (tingShu as Browsable).defaultPath()
        currentFolderName = ""
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.file_browse_menu, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentFileBrowserBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Clearing the composite cancels any running listing, so its callbacks never touch the
     * released binding.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        compositeDisposable.clear()
        listAdapter.clear()
        // The shown folder is fetched again once a new view is created. A finished listing
        // pushes its folder's entry again, so that entry is taken off here; a cancelled one has
        // not changed parentFolderList yet.
        if (!isFetching) parentFolderList.removeLastOrNull()?.let { parentUrl = it.path }
        isFetching = false
        // Resetting this lets prepareFetchData reload the current folder when the view is created
        // again.
        isDataInitiated = false
        _binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.file_browse_layout -> {
                // Toggles between the list and grid layouts. Every item is rebound because the adapter reads
                // the pref when binding.
                if (Prefs.fileBrowseLayout == FileBrowserAdapter.NORMAL_TYPE) {
                    Prefs.fileBrowseLayout = FileBrowserAdapter.GRID_TYPE
                } else {
                    Prefs.fileBrowseLayout = FileBrowserAdapter.NORMAL_TYPE
                }
                listAdapter.notifyDataSetChanged()
            }
        }
        // The super result is returned whether or not the layout item was handled here.
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Resume is used as the visibility signal. A fetch happens only if the view is ready and
        // this view's data has not loaded yet.
        isVisibleToUser = true
        prepareFetchData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // For AliYunNew, the two drive buttons switch the stored drive id and reload from the
        // default path. Since that fetch is at the default path, it also empties the stack.
        if (tingShu is AliYunNew) {
            binding.aliDrives.visibility = View.VISIBLE
            binding.aliBackupDrive.setOnClickListener {
                Prefs.aliNewDriveId = Prefs.aliNewBackupDriveId
                currentUrl = (tingShu as Browsable).defaultPath()
                refreshData()
            }
            binding.aliResourceDrive.setOnClickListener {
                Prefs.aliNewDriveId = Prefs.aliNewResourceDriveId
                currentUrl = (tingShu as Browsable).defaultPath()
                refreshData()
            }
        }

        // Sources can post progress text during a long listing, and it is shown in the loading
        // state. This subscription is also cancelled in onDestroyView.
        RxBus.toFlowable(RxEvent.FileBrowserLoadingEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                binding.stateLayout.setLoadingText(it.msg)
            }
            .addTo(compositeDisposable)
        binding.stateLayout.setErrorText(getString(R.string.error_loading_retry))
        binding.stateLayout.setErrorListener {
            binding.stateLayout.showLoading()
            fetch(currentUrl)
        }
        binding.stateLayout.setEmptyText(getString(R.string.empty_data))
        // One column per 64dp of screen width. Example: a 360dp wide screen gives 360 / 64 = 5
        // spans.
        val spanCount = requireContext().px2dip(ScreenMetricsCompat.getScreenSize(requireContext()).width).toInt() / 64
        val layoutManager = GridLayoutManager(context, spanCount).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return when (listAdapter.getItemViewType(position)) {
                        // The list row spans a full row in portrait and half a row in landscape.
                        // All other types take one cell.
                        FileBrowserAdapter.NORMAL_TYPE -> {
                            if (isLandScape(requireContext())) {
                                // On a landscape screen 768dp wide there are 12 spans, so a list
                                // row takes 6 and two rows sit side by side.
                                spanCount / 2
                            } else {
                                this@apply.spanCount
                            }
                        }
                        else -> 1
                    }
                }
            }
        }
        // Removing the item animator stops change animations when the whole adapter is rebound
        // after a layout toggle.
        binding.recyclerView.itemAnimator = null
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = listAdapter

        binding.fastscroller.handleDrawable?.setTint(
            MaterialColors.getColor(
                requireContext(), R.attr.colorAccent, ContextCompat.getColor(requireContext(), R.color.colorAccent)
            )
        )
        //下拉刷新控件颜色与主题色一致
        binding.swiperefreshLayout.setColorSchemeColors(requireContext().getColorAccent())
        // Pull to refresh starts disabled. Once enabled, a refresh reloads the current folder
        // through refreshData.
        binding.swiperefreshLayout.isEnabled = false
        binding.swiperefreshLayout.setOnRefreshListener {
            refreshData()
        }

        binding.stateLayout.showLoading()

        // This flag is set after all listeners are in place, so the first fetch cannot run against
        // a half-set-up view.
        isViewInitiated = true
        prepareFetchData()
    }

    companion object {
        private const val ARG_SOURCE = "source_id"

        /**
         * This is the usual way to create the fragment. The source id is kept in the arguments,
         * which are read back in onCreate.
         */
        @JvmStatic
        fun newInstance(sourceId: String) =
            FileBrowseFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_SOURCE, sourceId)
                }
            }
    }
}
