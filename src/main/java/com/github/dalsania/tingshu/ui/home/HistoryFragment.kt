package com.github.dalsania.tingshu.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.databinding.FragmentFavoriteBinding
import com.github.dalsania.tingshu.db.AppDatabase
import com.github.dalsania.tingshu.ui.adapters.HistoryAdapter
import com.github.dalsania.tingshu.utils.Book
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

/** Played books, last played first; a long press removes one from the history. */
class HistoryFragment : Fragment() {
    private var _binding: FragmentFavoriteBinding? = null
    private val binding get() = _binding!!
    private val compositeDisposable = CompositeDisposable()
    private val listAdapter by lazy { HistoryAdapter(::showBookDetail, ::confirmRemove) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentFavoriteBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.stateLayout.setEmptyText(getString(R.string.empty_data))
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = listAdapter
        binding.stateLayout.showLoading()
    }

    override fun onResume() {
        super.onResume()
        loadHistory()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        compositeDisposable.clear()
        _binding = null
    }

    private fun loadHistory() {
        AppDatabase.getInstance(requireContext()).bookDao().loadAllBooksOnce(0)
            .map { books -> books.filter { it.isHistory } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = Throwable::printStackTrace, onSuccess = {
                listAdapter.submitList(it)
                if (it.isEmpty()) binding.stateLayout.showEmpty() else binding.stateLayout.showContent()
            })
            .addTo(compositeDisposable)
    }

    /** A favorite stays stored as a favorite; any other book is deleted. */
    private fun confirmRemove(book: Book) {
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.delete_question)
            .setPositiveButton(R.string.ok) { _, _ ->
                val dao = AppDatabase.getInstance(requireContext()).bookDao()
                book.isHistory = false
                Completable.fromAction {
                    if (book.isFav) dao.updateBooks(book).blockingAwait() else dao.deleteBooks(book).blockingGet()
                }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onError = Throwable::printStackTrace, onComplete = { loadHistory() })
                    .addTo(compositeDisposable)
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
