/*
 * Screen for editing one stored custom live stream entry, chosen by the title passed in the intent
 * extra "bookTitle". On create it loads that entry from CustomLiveStreamPrefs on an I/O thread and
 * fills the title, cover and content fields. Only after that load does initFab attach the save
 * handler. Saving checks the fields, changes the matching entry inside the stored list, writes the
 * whole list back and closes the screen. The same find-and-replace button as on the add screen
 * rewrites the content field.
 */
package com.github.dalsania.tingshu.ui.home

import android.os.Bundle
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.databinding.ActivityCustomLiveEditBinding
import com.github.dalsania.tingshu.extensions.betterToast
import com.github.dalsania.tingshu.ui.BaseActivity
import com.github.dalsania.tingshu.utils.CustomLiveStreamPrefs
import com.github.dalsania.tingshu.widget.MyException
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class CustomLiveEditActivity : BaseActivity() {
    private val compositeDisposable = CompositeDisposable()
    private lateinit var binding: ActivityCustomLiveEditBinding
    /**
     * Read lazily on first use and kept as the lookup key, since the title field itself may be
     * changed by the user before saving.
     */
    private val bookTitle: String? by lazy { intent.getStringExtra("bookTitle") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCustomLiveEditBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding.edittextCustomLiveContent.setHint(R.string.custom_live_content)
        binding.edittextCustomLiveContent.setHorizontallyScrolling(true)

        // first throws when no entry has this title; the error handler then prints it and closes
        // the screen, so the editor never stays open without an entry.
        Single.fromCallable {
            val list = CustomLiveStreamPrefs.content
            list.first { it.bookTitle == bookTitle }
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            it.printStackTrace()
                            finish()
                        },
                        onSuccess = {
                            binding.edittextTitle.setText(it.bookTitle)
                            binding.edittextCover.setText(it.coverUrl)
                            binding.edittextCustomLiveContent.setText(it.content)
                            initFab()
                        }
                ).addTo(compositeDisposable)

        binding.replaceButton.setOnClickListener {
            // Same rules as on the add screen: the find and replace texts are untrimmed, all three
            // fields must be non-empty, and every literal occurrence is replaced.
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
            val newContent = content.replace(findText, replaceText)
            binding.edittextCustomLiveContent.setText(newContent)
        }
    }

    private fun initFab() {
        // Attached only after the load succeeds, so the button cannot save before the fields hold
        // the stored values.
        binding.fabAdd.setOnClickListener {
            val title = binding.edittextTitle.text.toString().trim()
            val cover = binding.edittextCover.text.toString().trim()
            val content = binding.edittextCustomLiveContent.text.toString().trim()
            binding.inputlayoutTitle.error = null
            binding.inputlayoutContent.error = null
            if (title.isEmpty()) {
                binding.inputlayoutTitle.error = getString(R.string.enter_a_value)
                return@setOnClickListener
            }
            if (content.isEmpty()) {
                binding.inputlayoutContent.error = getString(R.string.enter_a_value)
                return@setOnClickListener
            }

            // Looks the entry up again by the original title from the intent. If it is gone, first
            // throws, the error is only printed, and the screen stays open. A new title that
            // another entry already uses is refused as when adding, and the screen stays open.
            Completable.fromCallable {
                val list = CustomLiveStreamPrefs.content
                // Keeping the original title skips the duplicate check, since the entry would
                // otherwise match itself: editing "A" and leaving the title "A" passes, while
                // renaming it to "B" when another entry is "B" throws.
                if (title != bookTitle && list.any { it.bookTitle == title }) {
                    throw MyException(getString(R.string.title_exists))
                }
                // The bean is changed in place inside the list read above, and save then writes
                // that whole list. Inside run, the bare names mean the bean's properties. content
                // needs this. because the local value of the same name would otherwise be meant.
                list.first { it.bookTitle == bookTitle }.run {
                    bookTitle = title
                    coverUrl = cover
                    this.content = content
                }
                CustomLiveStreamPrefs.save(list)
            }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onError = {
                                it.printStackTrace()
                                if (it is MyException) betterToast(this, it.message)
                            },
                            onComplete = {
                                finish()
                            }
                    ).addTo(compositeDisposable)
        }
    }

    /**
     * Clearing drops the pending load and save subscriptions, so a late result neither fills views
     * nor calls finish on a destroyed screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
