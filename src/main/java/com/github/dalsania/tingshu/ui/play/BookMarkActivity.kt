package com.github.dalsania.tingshu.ui.play

import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.databinding.ActivityBookMarkBinding
import com.github.dalsania.tingshu.databinding.ItemBookmarkBinding
import com.github.dalsania.tingshu.db.AppDatabase
import com.github.dalsania.tingshu.ui.BaseActivity
import com.github.dalsania.tingshu.utils.BookMark
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

/** The bookmarks of the book "bookUrl"; a tap returns its "episodeUrl" and "position" to the player. */
class BookMarkActivity : BaseActivity() {
    private lateinit var binding: ActivityBookMarkBinding
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBookMarkBinding.inflate(layoutInflater)
        setContentView(binding.root)
        title = getString(R.string.bookmark)
        binding.stateLayout.setEmptyText(getString(R.string.empty_data))
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.stateLayout.showLoading()
        AppDatabase.getInstance(this).bookDao().loadBookMarks(intent.getStringExtra("bookUrl")!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = {
                it.printStackTrace()
                binding.stateLayout.showError()
            }, onSuccess = {
                binding.recyclerView.adapter = Adapter(it)
                if (it.isEmpty()) binding.stateLayout.showEmpty() else binding.stateLayout.showContent()
            }).addTo(compositeDisposable)
    }

    override fun onDestroy() {
        compositeDisposable.dispose()
        super.onDestroy()
    }

    private inner class Adapter(val marks: List<BookMark>) : RecyclerView.Adapter<Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemBookmarkBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val mark = marks[position]
            holder.item.bookmarkTitle.text = mark.title
            holder.item.boomkarkEpisode.text = mark.episodeName
            holder.item.boomkarkPosition.text = DateUtils.formatElapsedTime(mark.position / 1000)
            holder.item.bookmarkDesc.text = mark.desc
            holder.item.itemFocusable.setOnClickListener {
                setResult(RESULT_OK, Intent().putExtra("episodeUrl", mark.episodeUrl).putExtra("position", mark.position))
                finish()
            }
        }

        override fun getItemCount() = marks.size
    }

    private class Holder(val item: ItemBookmarkBinding) : RecyclerView.ViewHolder(item.root)
}
