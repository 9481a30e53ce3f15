/*
 * Builds the player screen's dialogs as extension functions on PlayerActivity. Each one inflates
 * its own layout and reads App.currentBook or Prefs. It writes changes back when a control is used
 * or when the dialog closes. Book changes go through App.updateCurrentBook, and playback changes
 * go to myService, its ExoPlayer or the activity's binding. Background work (the bookmark insert,
 * other-source searches, loading a book's details) runs on the io scheduler, returns to the main
 * thread and is added to compositeDisposable. Dialogs that must close themselves from a click keep
 * their AlertDialog in a variable that is assigned after show().
 */
package com.github.dalsania.tingshu.ui.play

import android.content.Intent
import android.graphics.Color
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.dalsania.tingshu.App
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.databinding.DialogBookmarkBinding
import com.github.dalsania.tingshu.databinding.DialogCountdownBinding
import com.github.dalsania.tingshu.databinding.DialogEpisodesBinding
import com.github.dalsania.tingshu.databinding.DialogIntroBinding
import com.github.dalsania.tingshu.databinding.DialogSearchEpisodesBinding
import com.github.dalsania.tingshu.databinding.DialogSearchSourcesBinding
import com.github.dalsania.tingshu.databinding.DialogSkipBinding
import com.github.dalsania.tingshu.databinding.DialogSubtitleSettingBinding
import com.github.dalsania.tingshu.db.AppDatabase
import com.github.dalsania.tingshu.extensions.betterToast
import com.github.dalsania.tingshu.sources.TingShuSourceHandler
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.BookMark
import com.github.dalsania.tingshu.utils.Episode
import com.github.dalsania.tingshu.utils.Prefs
import com.github.dalsania.tingshu.widget.ConfigUtil
import com.google.android.exoplayer2.PlaybackParameters
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

/** Speed in 0.05x steps, kept globally (Prefs.isGlobalPlayerSpeed) or on the book when the dialog closes. */
fun PlayerActivity.speedDialog() {
    val dialog = AlertDialog.Builder(this).setView(R.layout.speed_dialog).show()
    val bar = dialog.findViewById<SeekBar>(R.id.seekbar_speed)!!
    val text = dialog.findViewById<TextView>(R.id.text_speed)!!
    text.text = getString(R.string.player_speed, playerSpeed.toString())
    // Seek bar progress p stands for speed (p + 1) / 20, so 1.0x is 19 and 1.25x is (20 × 1.25 −
    // 1) = 24; the preset buttons below use the same scale.
    bar.progress = (20 * playerSpeed - 1).toInt()
    // The callback sends the current playerSpeed to the ExoPlayer's playback parameters and to the
    // speed button's label.
    bar.setOnSeekBarChangeListener(SpeedSeekBarListener(text, this) {
        myService.exoPlayer.playbackParameters = PlaybackParameters(playerSpeed)
        binding.speedButton.text = getString(R.string.player_speed, playerSpeed.toString())
    })
    // Saving happens only here, so every way of closing the dialog, presets included, stores the
    // speed once. It goes to Prefs when the speed is global, otherwise to the current book, and
    // nowhere if there is no book.
    dialog.setOnDismissListener {
        if (Prefs.isGlobalPlayerSpeed) {
            Prefs.speed = playerSpeed
        } else {
            App.currentBook?.let {
                it.playSpeed = playerSpeed
                App.updateCurrentBook(it)
            }
        }
    }
    // Presets map button ids to progress values on the scale above: 19 is 1.0x, 24 is 1.25x and 39
    // is 2.0x. Reset goes back to 1.0x.
    listOf(R.id.speed1_00 to 19, R.id.speed1_25 to 24, R.id.speed1_50 to 29, R.id.speed1_75 to 34, R.id.speed2_00 to 39, R.id.button_reset_speed to 19)
        .forEach { (id, progress) ->
            dialog.findViewById<Button>(id)!!.setOnClickListener {
                // The progress is set before dismissing, so the seek bar listener sees the preset
                // before the dismiss listener saves playerSpeed.
                bar.progress = progress
                dialog.dismiss()
            }
        }
    // SeekBar clamps progress to its range, so stepping past either end does nothing.
    dialog.findViewById<ImageButton>(R.id.button_speed_down)!!.setOnClickListener { bar.progress -= 1 }
    dialog.findViewById<ImageButton>(R.id.button_speed_up)!!.setOnClickListener { bar.progress += 1 }
}

/** Skipping of the book's beginning and end, in half seconds. */
fun PlayerActivity.skipDialog() {
    // Without a current book there is nowhere to store skip times, so no dialog opens.
    val book = App.currentBook ?: return
    val skip = DialogSkipBinding.inflate(layoutInflater)
    // The listeners are attached before the progress is set, and they receive the book that is
    // written back on dismiss.
    skip.seekbarSkipBeginning.setOnSeekBarChangeListener(SkipBeginningSeekListener(skip.textSkipBeginning, this, book))
    skip.seekbarSkipEnd.setOnSeekBarChangeListener(SkipEndSeekListener(skip.textSkipEnd, this, book))
    // Skip times are milliseconds shown in 500 ms steps, and integer division drops the rest. For
    // example, 12 300 ms gives progress 24, shown as 12.0 s.
    skip.seekbarSkipBeginning.progress = (book.skipBeginning / 500).toInt()
    skip.seekbarSkipEnd.progress = (book.skipEnd / 500).toInt()
    // The labels are set here because setting a progress equal to the current one (0) fires no
    // change callback. A zero skip would otherwise get no text from the listener.
    skip.textSkipBeginning.text = getString(R.string.skip_intro, (skip.seekbarSkipBeginning.progress * 0.5).toString())
    skip.textSkipEnd.text = getString(R.string.skip_end, (skip.seekbarSkipEnd.progress * 0.5).toString())
    skip.buttonSkipBeginningDown.setOnClickListener { skip.seekbarSkipBeginning.progress -= 1 }
    skip.buttonSkipBeginningUp.setOnClickListener { skip.seekbarSkipBeginning.progress += 1 }
    skip.buttonSkipEndDown.setOnClickListener { skip.seekbarSkipEnd.progress -= 1 }
    skip.buttonSkipEndUp.setOnClickListener { skip.seekbarSkipEnd.progress += 1 }
    // Reset only moves both bars to 0; the book is saved when the dialog closes.
    skip.resetSkipping.setOnClickListener {
        skip.seekbarSkipBeginning.progress = 0
        skip.seekbarSkipEnd.progress = 0
    }
    AlertDialog.Builder(this).setView(skip.root)
        .setOnDismissListener { App.updateCurrentBook(book) }
        .show()
}

/** Sleep after a time, after some episodes, and the shake to play/pause or restart the time. */
fun PlayerActivity.countdownDialog() {
    val countdown = DialogCountdownBinding.inflate(layoutInflater)
    countdown.npHour.minValue = 0
    countdown.npHour.maxValue = 23
    countdown.npMinute.minValue = 0
    countdown.npMinute.maxValue = 59
    // Saved minutes are split across the pickers, so 95 gives 1 hour and 35 minutes. The pickers
    // cap a time at 23 h 59 min, which is 1439 minutes.
    countdown.npHour.value = Prefs.countdownMinutes / 60
    countdown.npMinute.value = Prefs.countdownMinutes % 60
    // The position in each radio list is the value kept in Prefs. Modes are 0 one-time, 1 always
    // and 2 screen lock; sensitivities run 0 to 3, from close to high.
    val modes = listOf(countdown.buttonCountdownOnetime, countdown.buttonCountdownAlways, countdown.buttonCountdownScreenlock)
    modes[Prefs.countdownMode].isChecked = true
    val sensitivities = listOf(countdown.countdownSensorClose, countdown.countdownSensorLow, countdown.countdownSensorMedium, countdown.countdownSensorHigh)
    sensitivities[Prefs.shakeSensitivity].isChecked = true
    (if (Prefs.shakeAction == 0) countdown.shakeSensorPlayPause else countdown.shakeSensorTimer).isChecked = true
    val dialog = AlertDialog.Builder(this).setView(countdown.root).show()
    // OK reads every choice back from the pickers and radio buttons into Prefs, then starts the
    // time countdown.
    countdown.buttonCountdownOk.setOnClickListener {
        Prefs.countdownMinutes = countdown.npHour.value * 60 + countdown.npMinute.value
        Prefs.countdownMode = modes.indexOfFirst { it.isChecked }
        Prefs.shakeSensitivity = sensitivities.indexOfFirst { it.isChecked }
        Prefs.shakeAction = if (countdown.shakeSensorPlayPause.isChecked) 0 else 1
        // Screen-lock mode starts counting when the screen goes off.
        myService.startCountdown(if (Prefs.countdownMode == 2) 0 else Prefs.countdownMinutes)
        dialog.dismiss()
    }
    // Cancel sets the mode back to one-time, passes 0 minutes to the service and zeroes the
    // episode count. It leaves the saved minutes alone, so the pickers show them next time.
    countdown.buttonCountdownCancel.setOnClickListener {
        Prefs.countdownMode = 0
        myService.startCountdown(0)
        myService.pauseAfterEpisodes = 0
        dialog.dismiss()
    }
    // The button at index i (counted from 0) pauses after i + 1 episodes, so the fourth button
    // sets 4. This leaves the time countdown and Prefs untouched.
    listOf(countdown.buttonPauseBy1, countdown.buttonPauseBy2, countdown.buttonPauseBy3, countdown.buttonPauseBy4, countdown.buttonPauseBy5,
        countdown.buttonPauseBy6, countdown.buttonPauseBy7, countdown.buttonPauseBy8, countdown.buttonPauseBy9, countdown.buttonPauseBy10)
        .forEachIndexed { i, button ->
            button.setOnClickListener {
                myService.pauseAfterEpisodes = i + 1
                dialog.dismiss()
            }
        }
}

/** A bookmark at the current position, with a title and a description. */
fun PlayerActivity.bookmarkDialog() {
    // A bookmark needs both a book and an episode URL; without either, nothing opens.
    val book = App.currentBook ?: return
    val episodeUrl = book.currentEpisodeUrl ?: return
    // The position is read when the dialog opens, so playback that continues while the user types
    // does not move the mark.
    val position = myService.exoPlayer.currentPosition
    val mark = DialogBookmarkBinding.inflate(layoutInflater)
    // formatElapsedTime takes seconds: 3 725 000 ms becomes 3725 s, shown as 1:02:05.
    mark.bookmarkPosition.text = DateUtils.formatElapsedTime(position / 1000)
    mark.bookmarkTitle.setText(book.currentEpisodeName)
    AlertDialog.Builder(this).setTitle(R.string.bookmark).setView(mark.root)
        .setPositiveButton(R.string.add) { _, _ ->
            val bookMark = BookMark(book.bookUrl, episodeUrl, position).apply {
                title = mark.bookmarkTitle.text.toString()
                desc = mark.bookmarkDesc.text.toString()
                // A missing episode name is stored as an empty string.
                episodeName = book.currentEpisodeName ?: ""
            }
            // The insert runs on the io scheduler. The upload and toast run on the main thread
            // only after it completes, and a failure is only printed.
            AppDatabase.getInstance(this).bookDao().insertBookMarks(bookMark)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = Throwable::printStackTrace, onComplete = {
                    ConfigUtil(this).uploadBookMark()
                    betterToast(this, getString(R.string.bookmark_added))
                }).addTo(compositeDisposable)
        }
        .setNegativeButton(R.string.cancel, null)
        .show()
}

/** A list of episodes: a tap plays one; the current one is checked. */
private class EpisodeAdapter(val book: Book, val click: (Episode) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Assigning a new list redraws every row, since no per-item change is reported.
     */
    var episodes: List<Episode> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_activated_1, parent, false)
    ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val episode = episodes[position]
        (holder.itemView as TextView).text = episode.title
        // The row is activated when its URL matches the book's current episode, read at bind time,
        // so rebinding after the episode changes moves the highlight.
        holder.itemView.isActivated = episode.url == book.currentEpisodeUrl
        holder.itemView.setOnClickListener { click(episode) }
    }

    override fun getItemCount() = episodes.size
}

/** The episodes in one to four columns, in list or reversed order; the toolbar's search filters them. */
fun PlayerActivity.episodesDialog() {
    val book = App.currentBook ?: return
    val list = DialogEpisodesBinding.inflate(layoutInflater)
    // The dialog is assigned only after show() at the end. Clicks can only arrive after that, so
    // the adapter and menu callbacks find it set.
    var dialog: AlertDialog? = null
    val adapter = EpisodeAdapter(book) {
        dialog?.dismiss()
        myService.getAudioUrl(it.url)
    }
    // Reversing only changes the displayed copy: book.episodeList keeps its order, and a missing
    // list shows as empty.
    val show = {
        val episodes = book.episodeList.orEmpty()
        adapter.episodes = if (book.isEpisodesReversed) episodes.reversed() else episodes
    }
    val layoutManager = GridLayoutManager(this, Prefs.episodeColumns)
    list.recyclerView.layoutManager = layoutManager
    list.recyclerView.adapter = adapter
    show()
    // Scrolls to the current episode in the displayed order. When it is not found, indexOfFirst
    // gives −1, which is coerced to 0, so the list stays at the top.
    list.recyclerView.scrollToPosition(adapter.episodes.indexOfFirst { it.url == book.currentEpisodeUrl }.coerceAtLeast(0))
    list.episodeColumnsSpinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, listOf("1", "2", "3", "4"))
    // The spinner position is the column count minus one, so position 2 sets three columns,
    // applied at once and saved.
    list.episodeColumnsSpinner.setSelection(Prefs.episodeColumns - 1)
    list.episodeColumnsSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            Prefs.episodeColumns = position + 1
            layoutManager.spanCount = position + 1
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }
    // The reversal is saved on the book before redisplaying, so the next opening keeps the order.
    list.reversePlaylistButton.setOnClickListener {
        book.isEpisodesReversed = !book.isEpisodesReversed
        App.updateCurrentBook(book)
        show()
    }
    // The count comes from the full episode list, whatever its order.
    list.toolbar.title = getString(R.string.count_chapters, book.episodeList.orEmpty().size)
    list.toolbar.inflateMenu(R.menu.episodes_menu)
    // Any menu item closes this dialog and opens the search dialog.
    list.toolbar.setOnMenuItemClickListener {
        dialog?.dismiss()
        searchEpisodesDialog()
        true
    }
    dialog = AlertDialog.Builder(this).setView(list.root).show()
}

/**
 * Searches the current book's episodes by title; a tap closes the dialog and asks the service to
 * play that episode.
 */
fun PlayerActivity.searchEpisodesDialog() {
    val book = App.currentBook ?: return
    val search = DialogSearchEpisodesBinding.inflate(layoutInflater)
    var dialog: AlertDialog? = null
    val adapter = EpisodeAdapter(book) {
        dialog?.dismiss()
        myService.getAudioUrl(it.url)
    }
    search.recyclerView.layoutManager = GridLayoutManager(this, 1)
    search.recyclerView.adapter = adapter
    // Each edit refilters: the text is trimmed and matched case-insensitively anywhere in the
    // title, so "ab" finds "xAbx". Blank input shows nothing rather than everything. Results keep
    // the stored order even when the episodes dialog shows the list reversed.
    search.keywords.doAfterTextChanged { text ->
        val keywords = text.toString().trim()
        adapter.episodes = if (keywords.isEmpty()) emptyList() else book.episodeList.orEmpty().filter { it.title.contains(keywords, true) }
    }
    dialog = AlertDialog.Builder(this).setView(search.root).show()
}

/**
 * Shows the current book's intro under its title; without a current book, nothing opens.
 */
fun PlayerActivity.introDialog() {
    val book = App.currentBook ?: return
    val intro = DialogIntroBinding.inflate(layoutInflater)
    intro.introText.text = book.intro
    AlertDialog.Builder(this).setTitle(book.title).setView(intro.root).setPositiveButton(R.string.ok, null).show()
}

/** The same title in the other searchable sources; a choice continues with its episode at the same place in the list. */
fun PlayerActivity.otherSourcesDialog() {
    val book = App.currentBook ?: return
    val sources = DialogSearchSourcesBinding.inflate(layoutInflater)
    // found and names are parallel lists: the row at position i shows names[i] and switches to
    // found[i].
    val found = mutableListOf<Book>()
    val names = mutableListOf<String>()
    var dialog: AlertDialog? = null
    val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)
        ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = names[position]
            holder.itemView.setOnClickListener {
                dialog?.dismiss()
                switchBook(book, found[position])
            }
        }

        override fun getItemCount() = found.size
    }
    sources.recyclerView.layoutManager = GridLayoutManager(this, 1)
    sources.recyclerView.adapter = adapter
    // Every searchable source except the book's own is queried, each on the io scheduler. The
    // searches run at the same time, and rows appear in whichever order they finish.
    Observable.fromIterable(TingShuSourceHandler.safeSourceList.filter { it.isSearchable && it.sourceId != book.sourceId })
        .flatMapSingle { source ->
            Single.fromCallable {
                // Only the first page of results is searched, and only exact title matches are
                // kept. Each result is stamped with its source's id, which Book's equality uses.
                source.search(book.title, 1).first.filter { it.title == book.title }.onEach { it.sourceId = source.sourceId }
            }.subscribeOn(Schedulers.io()).onErrorReturnItem(emptyList())
        }
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeBy(onError = Throwable::printStackTrace, onNext = { books ->
            books.forEach {
                found += it
                names += "${TingShuSourceHandler.findSourceByBook(it).name}: ${it.title} - ${it.author} ${it.artist}"
            }
            adapter.notifyDataSetChanged()
        }).addTo(compositeDisposable)
    dialog = AlertDialog.Builder(this).setTitle(R.string.other_sources).setView(sources.root).show()
}

/**
 * Loads the chosen book's details in the background and carries over the old book's episode index
 * and playback position. It then starts PlayerActivity with the new book as the current one.
 */
private fun PlayerActivity.switchBook(old: Book, book: Book) {
    // The position in the list carries over, not the URL: the old book's fifth episode maps to the
    // new one's fifth. When the old URL is not found (−1) or the new list is shorter, getOrNull
    // leaves no current episode.
    val index = old.episodeList.orEmpty().indexOfFirst { it.url == old.currentEpisodeUrl }
    // If the details fail to load, only a toast is shown and the current book stays as it was.
    Single.fromCallable { TingShuSourceHandler.getBookDetailInfo(book, true) }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeBy(onError = { betterToast(this, getString(R.string.error_loading_details)) }, onSuccess = {
            it.currentEpisodeUrl = it.episodeList.orEmpty().getOrNull(index)?.url
            it.currentEpisodePosition = old.currentEpisodePosition
            App.updateCurrentBook(it)
            startActivity(Intent(this, PlayerActivity::class.java))
        }).addTo(compositeDisposable)
}

/** Subtitle colour and size. */
fun PlayerActivity.subtitleDialog() {
    val setting = DialogSubtitleSettingBinding.inflate(layoutInflater)
    // The spinner position indexes this list, so its order must match the entries of
    // R.array.subtitle_colors.
    val colors = listOf(Color.WHITE, Color.YELLOW, Color.GREEN, Color.CYAN, Color.RED)
    setting.subtitleSpinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, resources.getStringArray(R.array.subtitle_colors))
    // A saved colour that is not in the list gives −1, which falls back to the first entry, white.
    setting.subtitleSpinner.setSelection(colors.indexOf(Prefs.subtitleColor).coerceAtLeast(0))
    setting.subtitleSpinner.onItemSelectedListener = SubtitleColorSelectedListener(colors, setting.subtitleTestColor, this)
    // Sizes are fractions of the player view's height, as SubtitleView.setFractionalTextSize takes
    // them; 0.0533 is ExoPlayer's default. Each tap applies the size and saves it at once.
    listOf(setting.subtitleSizeSmall to 0.045f, setting.subtitleSizeMedium to 0.0533f, setting.subtitleSizeLarge to 0.065f, setting.subtitleSizeExtraLarge to 0.08f)
        .forEach { (button, size) ->
            button.setOnClickListener {
                Prefs.subtitleFontSize = size
                binding.playerView.subtitleView?.setFractionalTextSize(size)
            }
        }
    AlertDialog.Builder(this).setView(setting.root).setPositiveButton(R.string.ok, null).show()
}

/** Loudness gain of the book in 3 dB steps. */
fun PlayerActivity.volumeBoostDialog() {
    val book = App.currentBook ?: return
    AlertDialog.Builder(this).setTitle(R.string.volume_boost)
        .setSingleChoiceItems(R.array.volume_boost_items, book.volumeBoostLevel) { dialog, which ->
            myService.setVolumeBoost(which)
            App.updateCurrentBook(book)
            dialog.dismiss()
        }.show()
}
