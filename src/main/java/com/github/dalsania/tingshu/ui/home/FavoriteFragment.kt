/*
 * Reads all favorite books once per resume, filters and sorts them off the main thread, and shows
 * them in a layout with loading, empty and content states. A tap opens the book's detail dialog. A
 * long press offers pin, category and unfavorite actions, which all write through save; save
 * reloads the list when it completes. Category moves also ask the parent FavoriteContainerFragment
 * to rebuild its categories. Every Rx subscription goes into compositeDisposable, which is cleared
 * when the view is destroyed, so no late result touches a released binding.
 */
package com.github.dalsania.tingshu.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.databinding.FragmentFavoriteBinding
import com.github.dalsania.tingshu.databinding.ItemFavoriteBigBinding
import com.github.dalsania.tingshu.databinding.ItemFavoriteBinding
import com.github.dalsania.tingshu.db.AppDatabase
import com.github.dalsania.tingshu.extensions.betterToast
import com.github.dalsania.tingshu.extensions.openBookDialog
import com.github.dalsania.tingshu.sources.TingShuSourceHandler
import com.github.dalsania.tingshu.ui.adapters.FavoriteBigViewHolder
import com.github.dalsania.tingshu.ui.adapters.HistoryViewHolder
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.Prefs
import com.github.dalsania.tingshu.widget.MyException
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.text.Collator
import java.util.Locale

/**
 * The favorites of one category (null = the default category), as list rows or big covers
 * (Prefs.favItemLayout), ordered by Prefs.sortType with pinned books first.
 */
class FavoriteFragment : Fragment() {
    private var _binding: FragmentFavoriteBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!
    /**
     * Set from arguments in onCreate. It is matched by equality against each book's category, so
     * null selects books that have no category.
     */
    private var category: String? = null
    private val compositeDisposable = CompositeDisposable()
    /**
     * Created once per fragment and reused when the view is recreated.
     */
    private val listAdapter by lazy { FavoriteAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        category = arguments?.getString(ARG_CATEGORY)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentFavoriteBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.stateLayout.setEmptyText(getString(R.string.empty_data))
        binding.recyclerView.layoutManager =
            if (Prefs.favItemLayout == 1) GridLayoutManager(context, 3) else LinearLayoutManager(context)
        binding.recyclerView.adapter = listAdapter
        // The loading state stays until loadBooks, started from onResume, delivers its result.
        binding.stateLayout.showLoading()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume picks up changes made on other screens, such as new favorites
        // or play times.
        loadBooks()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear (not dispose) cancels pending loads and saves but keeps the composite usable for
        // the next view.
        compositeDisposable.clear()
        _binding = null
    }

    private fun loadBooks() {
        // The query runs once per call instead of being observed, so each change must call
        // loadBooks again.
        AppDatabase.getInstance(requireContext()).bookDao().loadFavBooksOnce()
            .map { books ->
                val inCategory = books.filter { it.category == category }
                // sortType 0 puts the most recently played first, 1 the highest id first, and any
                // other value orders titles by Chinese-locale collation. The final sort by stick
                // is stable, so pinned books come first, newest pin on top. Books with an equal
                // stick value, such as all unpinned books at 0, keep the order chosen here.
                when (Prefs.sortType) {
                    0 -> inCategory.sortedByDescending { it.lastPlayedTime }
                    1 -> inCategory.sortedByDescending { it.id }
                    else -> inCategory.sortedWith { o1, o2 -> Collator.getInstance(Locale.CHINA).compare(o1.title, o2.title) }
                }.sortedByDescending { it.stick }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = Throwable::printStackTrace, onSuccess = {
                listAdapter.submitList(it)
                if (it.isEmpty()) binding.stateLayout.showEmpty() else binding.stateLayout.showContent()
            })
            .addTo(compositeDisposable)
    }

    /** Pin or unpin, move to another category, or remove from the favorites. */
    private fun showActions(book: Book) {
        // The first entry flips between pin and unpin depending on whether stick is positive. The
        // indexes 0, 1 and 2 handled below depend on this order.
        val items = arrayOf(
            getString(if (book.stick > 0L) R.string.unpin else R.string.pin),
            getString(R.string.edit_category),
            getString(R.string.unfavorite)
        )
        // Each choice ends in save, which writes on the io thread and then reloads the list.
        AlertDialog.Builder(requireContext())
            .setItems(items) { _, which ->
                when (which) {
                    // A copy is saved, so the list still holds the old row to diff the pin icon against.
                    0 -> save(book.copy().also {
                        it.copyFrom(book)
                        // Pinning stores the current time, so a later pin sorts above an earlier
                        // one. Unpinning resets stick to 0, which sorts with the unpinned books.
                        it.stick = if (book.stick > 0L) 0L else System.currentTimeMillis()
                    })
                    1 -> selectCategory(book)
                    2 -> {
                        // The book is changed in place. save then deletes it unless it is still a
                        // history entry.
                        book.isFav = false
                        save(book)
                    }
                }
            }.show()
    }

    private fun selectCategory(book: Book) {
        // Without a FavoriteContainerFragment parent there is no category list, so nothing is
        // shown.
        val container = parentFragment as? FavoriteContainerFragment ?: return
        // Index 0 is taken as the default category, the last index as the add entry, and the rest
        // as names. For example, categoryList [X, B] gives 0 → null, 1 → "B", 2 → the add dialog.
        // If categoryList is empty, the add label sits at index 0 and the first branch maps it to
        // the default category.
        val names = container.categoryList + getString(R.string.add_category)
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.edit_category)
            .setItems(names.toTypedArray()) { _, which ->
                when (which) {
                    0 -> moveTo(book, null)
                    names.lastIndex -> {
                        val input = EditText(requireContext())
                        AlertDialog.Builder(requireContext())
                            .setTitle(R.string.add_category)
                            .setView(input)
                            .setPositiveButton(R.string.ok) { _, _ ->
                                val name = input.text.toString().trim()
                                // The name is trimmed first, so a blank input only shows a toast
                                // and moves nothing.
                                if (name.isEmpty()) betterToast(requireContext(), R.string.input_empty) else moveTo(book, name)
                            }
                            .setNegativeButton(R.string.cancel, null)
                            .show()
                    }
                    else -> moveTo(book, names[which])
                }
            }.show()
    }

    private fun moveTo(book: Book, newCategory: String?) {
        book.category = newCategory
        // After the save completes, the container rebuilds its categories, so a newly added name
        // appears there.
        save(book) { (parentFragment as? FavoriteContainerFragment)?.initCategories() }
    }

    /** A book that is neither favorite nor history is deleted. */
    private fun save(book: Book, then: () -> Unit = {}) {
        val dao = AppDatabase.getInstance(requireContext()).bookDao()
        Completable.fromAction {
            // This runs on the io scheduler, so blocking on the DAO calls stays off the main
            // thread. Any DAO error surfaces through this Completable's onError. A book that still
            // has either flag is updated in place rather than deleted.
            if (book.isFav || book.isHistory) dao.updateBooks(book).blockingAwait() else dao.deleteBooks(book).blockingGet()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = Throwable::printStackTrace, onComplete = {
                loadBooks()
                then()
            })
            .addTo(compositeDisposable)
    }

    /**
     * An inner class, so its holders can call this fragment's showBookDetail and showActions.
     */
    private inner class FavoriteAdapter : ListAdapter<Book, RecyclerView.ViewHolder>(Book.diffCallback) {
        /**
         * The view type is the preference itself: 1 builds big covers and any other value builds
         * list rows.
         */
        override fun getItemViewType(position: Int) = Prefs.favItemLayout

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == 1) {
                // Function references pass this fragment's showBookDetail and showActions as the
                // tap and long-press callbacks.
                FavoriteBigViewHolder(true, ItemFavoriteBigBinding.inflate(inflater, parent, false), ::showBookDetail, ::showActions)
            } else {
                HistoryViewHolder(ItemFavoriteBinding.inflate(inflater, parent, false), ::showBookDetail, ::showActions)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val book = getItem(position)
            if (holder is FavoriteBigViewHolder) {
                holder.bind(book)
            } else {
                (holder as HistoryViewHolder).bind(book)
                // Only list rows get a pin marker from this bind. The icon is looked up by id on
                // each bind and hidden for unpinned books.
                holder.itemView.findViewById<View>(R.id.pin_icon).isVisible = book.stick > 0L
            }
        }
    }

    companion object {
        private const val ARG_CATEGORY = "category"

        @JvmStatic
        fun newInstance(category: String?) = FavoriteFragment().apply {
            arguments = Bundle().apply { putString(ARG_CATEGORY, category) }
        }
    }
}

/** Opens the detail dialog of a stored book and loads its details into it. */
internal fun Fragment.showBookDetail(book: Book) {
    // openBookDialog returns a data callback and a composite. Adding the load to that composite
    // means disposing it also cancels the load.
    val (onData, disposable) = requireActivity().openBookDialog(book)
    // The detail fetch runs on io and its result is delivered on the main thread to onData.
    Single.fromCallable { TingShuSourceHandler.getBookDetailInfo(book, false) }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeBy(
            onError = { e ->
                onData(null)
                e.printStackTrace()
                context?.let { betterToast(it, (e as? MyException)?.message ?: getString(R.string.error_loading_details)) }
            },
            onSuccess = { onData(it) }
        ).addTo(disposable)
}
