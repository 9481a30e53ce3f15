/*
 * Screen for adding a custom live stream entry made of a title, an optional cover and a content
 * text. The add button checks the fields on the main thread. On an I/O thread it then reads the
 * stored list from CustomLiveStreamPrefs, appends the entry only when no entry has that title yet,
 * and saves it. The result comes back on the main thread, where it closes the screen or shows a
 * toast. A find-and-replace button rewrites the content field in place.
 */
package com.github.dalsania.tingshu.ui.home

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.databinding.ActivityCustomLiveAddBinding
import com.github.dalsania.tingshu.extensions.betterToast
import com.github.dalsania.tingshu.extensions.startUrl
import com.github.dalsania.tingshu.ui.BaseActivity
import com.github.dalsania.tingshu.utils.CustomLiveStreamBean
import com.github.dalsania.tingshu.utils.CustomLiveStreamPrefs
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class CustomLiveAddActivity : BaseActivity() {

    /**
     * Holds pending save subscriptions; onDestroy clears it so a save finishing after the screen
     * is gone no longer reaches finish or the toast.
     */
    private val compositeDisposable = CompositeDisposable()
    private lateinit var binding: ActivityCustomLiveAddBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCustomLiveAddBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding.edittextCustomLiveContent.setHint(R.string.custom_live_content)
        binding.edittextCustomLiveContent.setHorizontallyScrolling(true)

        binding.fabAdd.setOnClickListener {
            // Old errors are cleared first so a field fixed since the last press stops showing
            // one; only the first empty required field gets an error, and the cover may stay
            // empty.
            binding.inputlayoutTitle.error = null
            binding.inputlayoutContent.error = null
            val title = binding.edittextTitle.text.toString().trim()
            val cover = binding.edittextCover.text.toString().trim()
            val content = binding.edittextCustomLiveContent.text.toString().trim()
            if (title.isEmpty()) {
                binding.inputlayoutTitle.error = getString(R.string.enter_a_value)
                return@setOnClickListener
            }
            if (content.isEmpty()) {
                binding.inputlayoutContent.error = getString(R.string.enter_a_value)
                return@setOnClickListener
            }

            // Read, duplicate check and save run in one callable off the main thread. The match is
            // exact on the trimmed title, so "Radio" and "radio" differ. The callable returns true
            // when the title already existed, and then nothing is written.
            Single.fromCallable {
                val list = CustomLiveStreamPrefs.content
                val isTitleExists = list.any { it.bookTitle == title }
                if (!isTitleExists) {
                    list.add(CustomLiveStreamBean(title, cover, content))
                    CustomLiveStreamPrefs.save(list)
                }
                isTitleExists
            }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onError = {
                                it.printStackTrace()
                            },
                            onSuccess = {
                                if (it) {
                                    // A true result leaves the list unchanged and keeps the screen
                                    // open for another title; a thrown error is only printed and
                                    // also keeps it open.
                                    betterToast(this, R.string.title_exists)
                                } else {
                                    finish()
                                }
                            }
                    ).addTo(compositeDisposable)
        }

        binding.replaceButton.setOnClickListener {
            val findText = binding.edittext1.text.toString()
            val replaceText = binding.edittext2.text.toString()
            val content = binding.edittextCustomLiveContent.text.toString()

            if (findText.isEmpty()) {
                return@setOnClickListener
            }
            if (replaceText.isEmpty()) {
                return@setOnClickListener
            }
            if (content.isEmpty()) {
                return@setOnClickListener
            }
            // Every literal, case-sensitive occurrence is replaced, for example content "a-b-c"
            // with find "-" and replace "+" gives "a+b+c". The find and replace texts are not
            // trimmed, and an empty replacement returns early, so this button cannot delete text.
            val newContent = content.replace(findText, replaceText)
            binding.edittextCustomLiveContent.setText(newContent)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.custom_live_stream_menu, menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.help -> {
                // The help item opens a tutorial page, and the call still falls through to the
                // base handler below.
                startUrl("https://docs.example/tutorial/%E8%87%AA%E5%AE%9A%E4%B9%89%E7%9B%B4%E6%92%AD%E6%95%99%E7%A8%8B.html")
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar up arrow acts like the back button; returning true marks the event handled.
        onBackPressed()
        return true
    }
}
