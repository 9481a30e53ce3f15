/*
 * Drives the player end to end under Robolectric. A MockWebServer serves a generated WAV tone as
 * two plain episodes and as a two-segment HLS playlist, saved as one custom live-stream book. Each
 * test opens that book through the detail dialog into a PlayerActivity, backed by a real
 * TingShuService and its ExoPlayer. setUp resets the database and Prefs, starts the server and
 * binds the service before MainActivity starts, and tearDown undoes them. Because the looper clock
 * is simulated, every wait goes through waitFor, which advances the main looper and syncs with
 * ExoPlayer's playback thread before it checks its condition.
 */
package com.github.dalsania.tingshu.play

import android.animation.ValueAnimator
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.media.audiofx.LoudnessEnhancer
import android.os.Looper.getMainLooper
import android.provider.DocumentsContract
import android.provider.Settings
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.NumberPicker
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.github.dalsania.tingshu.App
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.TingShuService
import com.github.dalsania.tingshu.all
import com.github.dalsania.tingshu.click
import com.github.dalsania.tingshu.db.AppDatabase
import com.github.dalsania.tingshu.extensions.audioCacheDir
import com.github.dalsania.tingshu.extensions.md5
import com.github.dalsania.tingshu.extensions.openBookDialog
import com.github.dalsania.tingshu.sources.TingShuSourceHandler
import com.github.dalsania.tingshu.sources.TreeProvider
import com.github.dalsania.tingshu.sources.impl.CustomLiveStream
import com.github.dalsania.tingshu.sources.impl.LocalBookRepo
import com.github.dalsania.tingshu.sources.impl.WebDavBookRepo
import com.github.dalsania.tingshu.ui.home.FileBrowseFragment
import com.github.dalsania.tingshu.ui.home.MainActivity
import com.github.dalsania.tingshu.ui.play.BookMarkActivity
import com.github.dalsania.tingshu.ui.play.FullScreenActivity
import com.github.dalsania.tingshu.ui.play.PlayerActivity
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.CustomLiveStreamBean
import com.github.dalsania.tingshu.utils.CustomLiveStreamPrefs
import com.github.dalsania.tingshu.utils.Prefs
import com.github.dalsania.tingshu.waitUntil
import com.github.dalsania.tingshu.widget.PlayerWidget
import com.github.dalsania.tingshu.widget.WebDAVTingShuUtil
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.text.CueGroup
import com.google.android.exoplayer2.ui.StyledPlayerView
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Files
import java.time.Duration
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealTimeAudioTrack::class])
class PlayerTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    private lateinit var service: ServiceController<TingShuService>
    private lateinit var host: MainActivity
    /**
     * Null until openPlayer or a test builds the activity; tearDown only destroys it when set.
     */
    private var player: ActivityController<PlayerActivity>? = null
    /**
     * Read through a getter each time, so a test always sees the service's current player and
     * App's current book.
     */
    private val exo get() = service.get().exoPlayer
    private val book get() = App.currentBook!!

    /** 20 s of a 440 Hz tone, 8 kHz mono PCM. */
    private val wav: ByteArray = run {
        // Data size in bytes: 20 s × 8000 samples/s × 2 bytes per 16-bit sample = 320 000.
        val n = 20 * 8000 * 2
        ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN).apply {
            // Standard 44-byte WAV header: RIFF size 36 + n, a 16-byte PCM fmt chunk (format 1,
            // one channel, 8000 Hz, byte rate 16 000, block align 2, 16 bits), then a data chunk
            // of n bytes.
            put("RIFF".toByteArray()).putInt(36 + n).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
                .putInt(8000).putInt(16000).putShort(2).putShort(16).put("data".toByteArray()).putInt(n)
            // Each sample advances the phase by 0.345 radians; the amplitude of 8000 stays well
            // inside the Short range.
            for (i in 0 until n / 2) putShort((Math.sin(i * 0.345) * 8000).toInt().toShort())
        }.array()
    }

    @Before
    fun setUp() {
        // animations off (a user's setting): Robolectric plays the cover's endless rotation as two 30 s turns whose
        // frames each move the clock on, so one idle() would run the clock, and the episode, a minute ahead
        ValueAnimator.setDurationScale(0f)
        App.currentBook = null
        // Room rejects database access on the main thread, so the tables are cleared on a separate
        // thread that is joined before setup goes on.
        Thread { AppDatabase.getInstance(app).clearAllTables() }.apply { start() }.join()
        Prefs.isGlobalPlayerSpeed = false
        Prefs.speed = 1.0f
        Prefs.maxCache = 100
        Prefs.countdownMode = 0
        // The playlist splits the tone in two. seg1 is bytes 0 until 100 044 (the 44-byte header
        // plus 50 000 samples), and seg2 is the remaining samples with no header. Any other path,
        // such as ep1.wav and ep3.wav, gets the whole file.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.path) {
                "/list.m3u8" -> MockResponse().setBody("#EXTM3U\n#EXTINF:10,\nseg1.ts\n#EXTINF:10,\nseg2.ts\n#EXT-X-ENDLIST\n")
                "/seg1.ts" -> MockResponse().setBody(Buffer().write(wav.copyOfRange(0, 100_044)))
                "/seg2.ts" -> MockResponse().setBody(Buffer().write(wav.copyOfRange(100_044, wav.size)))
                else -> MockResponse().setBody(Buffer().write(wav))
            }
        }
        server.start()
        val url = server.url("/").toString()
        // One book whose episodes are "name,url" lines. Episodes 1 and 3 are the WAV and episode 2
        // is the playlist; liveBook reads the book back.
        CustomLiveStreamPrefs.save(listOf(CustomLiveStreamBean("有声书", "", "第1集,${url}ep1.wav\n第2集,${url}list.m3u8\n第3集,${url}ep3.wav")))
        service = Robolectric.buildService(TingShuService::class.java).create()
        val intent = Intent(app, TingShuService::class.java)
        // bindService calls for this intent then receive the binder of the Robolectric-built
        // instance, so the activities talk to the same service the tests inspect.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, TingShuService::class.java), service.get().onBind(intent))
        // Built after the binder mapping, so any bind it makes resolves to the service above.
        host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        // An activity that is already destroyed, for example by the close broadcast, is not
        // destroyed a second time.
        player?.let { if (!it.get().isDestroyed) it.destroy() }
        service.destroy()
        server.shutdown()
    }

    /**
     * Runs the clocks on: the main looper's (and so ExoPlayer's) while io threads work. Each step waits until the
     * playback thread has handled all that is due and the main looper has its answer, so the played position
     * does not run ahead of what the test sees however slow the machine is.
     */
    private fun waitFor(timeoutMs: Long = 20_000, done: () -> Boolean) = waitUntil(timeoutMs) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20))
        // An empty message to the playback thread. Blocking until it is delivered means everything
        // queued there before it has run.
        exo.createMessage { _, _ -> }.send().blockUntilDelivered()
        shadowOf(getMainLooper()).idle()
        done()
    }

    /**
     * getCategoryList is given an empty URL and must return exactly one book, the one saved in
     * setUp.
     */
    private fun liveBook() = CustomLiveStream.getCategoryList("").list.single()

    /** The detail dialog as a list opens it, its play button, then the player it starts. */
    private fun openPlayer(book: Book): PlayerActivity {
        // The returned callback pushes book detail into the dialog.
        val (onData, _) = host.openBookDialog(book)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The detail is pushed only after the neutral button turns enabled, the same point the
        // favorite test waits for.
        waitFor { dialog.getButton(AlertDialog.BUTTON_NEUTRAL).isEnabled }
        // The detail is loaded without episodes fetched separately, and the positive button then
        // starts the player.
        onData(TingShuSourceHandler.getBookDetailInfo(book, false))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(getMainLooper()).idle()
        // Robolectric only records the started intent, so the activity is built from it by hand.
        player = Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        // More than 300 ms played shows audio really advancing, not just a prepared player.
        waitFor { exo.isPlaying && exo.currentPosition > 300 }
        return player!!.get()
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Moves the player as a set-up step (paused, so the position is exact), then plays on if it did. */
    private fun seek(to: Long) {
        val playing = exo.playWhenReady
        exo.pause()
        exo.seekTo(to)
        // Within 100 ms counts as arrived.
        waitFor { exo.playbackState == Player.STATE_READY && abs(exo.currentPosition - to) < 100 }
        if (playing) exo.play()
    }

    @Test
    fun detailDialogFavoritesAndUnfavorites() {
        val book = liveBook()
        val (onData, _) = host.openBookDialog(book)
        val dialog = latestDialog()
        val fav = dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
        waitFor { fav.isEnabled }
        // Changed before onData, so the dialog is fed this book object.
        book.coverUrl = "http://x/cover.jpg"
        assertTrue(onData(book))
        assertEquals("有声书", dialog.findViewById<android.widget.TextView>(R.id.title_text)!!.text)
        val dao = AppDatabase.getInstance(app).bookDao()
        // Queries on an io thread because Room blocks main-thread reads; blockingGet waits for the
        // list.
        val stored = { Single.fromCallable { dao.loadFavBooksOnce().blockingGet() }.subscribeOn(Schedulers.io()).blockingGet() }
        fav.performClick()
        // The button is disabled while the write runs, and its label switches once the book is
        // stored.
        waitFor { fav.isEnabled && fav.text == "取消收藏" }
        assertEquals(listOf("有声书"), stored().map { it.title })
        fav.performClick()
        waitFor { fav.isEnabled && fav.text == "收藏" }
        assertEquals(emptyList<Book>(), stored())
    }

    @Test
    fun playPauseSeekNextPrevious() {
        val player = openPlayer(liveBook())
        assertEquals("第1集", player.binding.playerEpisodeText.text)
        player.binding.buttonPlay.performClick()
        waitFor { !exo.isPlaying } // and the playback thread has handled the pause: the position has settled
        val paused = exo.currentPosition
        // One second of simulated time in 50 ms steps; a paused player must not move at all.
        repeat(20) { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50)) }
        assertEquals(paused, exo.currentPosition)

        player.binding.seekbar.progress = 50
        // Setting progress from code does not call onStopTrackingTouch, so the listener is called
        // directly to commit the seek.
        shadowOf(player.binding.seekbar).onSeekBarChangeListener.onStopTrackingTouch(player.binding.seekbar)
        // Progress 50 in the 20 s first episode lands at 10 000 ms, so the asserts imply a 0–100
        // scale here.
        waitFor { abs(exo.currentPosition - 10_000) < 100 }
        waitFor { player.binding.textCurrent.text == "00:10" }

        player.binding.buttonNext.performClick()
        waitFor { book.currentEpisodeName == "第2集" && exo.isPlaying }
        player.binding.buttonPrevious.performClick()
        // Going back gives episode 1 near its start, not at the 10 s where it was left.
        waitFor { book.currentEpisodeName == "第1集" && exo.isPlaying && exo.currentPosition < 5000 }
        waitFor { player.binding.playerEpisodeText.text == "第1集" }
        // Read on the test thread, which Room allows; the book played here was recorded as
        // history.
        val stored = AppDatabase.getInstance(app).bookDao().findByBookUrlAndId(book.bookUrl, book.sourceId).blockingGet()
        assertTrue(stored.isHistory)
    }

    @Test
    fun speedIsKeptPerBookOrGlobally() {
        val player = openPlayer(liveBook())
        player.binding.speedButton.performClick()
        latestDialog().findViewById<Button>(R.id.speed1_50)!!.performClick()
        // A single sync step, so the chosen speed has reached ExoPlayer before it is read.
        waitFor { true }
        assertEquals(1.5f, exo.playbackParameters.speed)
        assertEquals(1.5f, book.playSpeed)
        assertEquals(1.0f, Prefs.speed)
        assertEquals("1.5x", player.binding.speedButton.text)

        Prefs.isGlobalPlayerSpeed = true
        player.binding.speedButton.performClick()
        latestDialog().findViewById<Button>(R.id.speed2_00)!!.performClick()
        waitFor { true }
        assertEquals(2.0f, exo.playbackParameters.speed)
        assertEquals(2.0f, Prefs.speed)
        // With the global setting on, the book keeps its own 1.5 and only Prefs changes.
        assertEquals(1.5f, book.playSpeed)
        // a new episode keeps the global speed
        player.binding.buttonNext.performClick()
        waitFor { book.currentEpisodeName == "第2集" && exo.isPlaying }
        assertEquals(2.0f, exo.playbackParameters.speed)

        // full screen: a long press plays at twice the speed chosen there, letting go goes back to it
        val full = Robolectric.buildActivity(FullScreenActivity::class.java).setup().get()
        // The menu key opens the same speed dialog in full screen.
        full.onKeyDown(KeyEvent.KEYCODE_MENU, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU))
        latestDialog().findViewById<Button>(R.id.speed1_25)!!.performClick()
        val surface = full.findViewById<StyledPlayerView>(R.id.player_view).videoSurfaceView!!
        Settings.System.putInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128)
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        // The finger stays down for a simulated second, long enough to count as a long press: 1.25
        // doubles to 2.5.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(2.5f, exo.playbackParameters.speed)
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, 10f, 0))
        assertEquals(1.25f, exo.playbackParameters.speed)
    }

    @Test
    fun skipBeginningAndEnd() {
        val player = openPlayer(liveBook())
        shadowOf(player).clickMenuItem(R.id.action_skip)
        val dialog = latestDialog()
        dialog.findViewById<SeekBar>(R.id.seekbar_skip_beginning)!!.progress = 6
        dialog.findViewById<SeekBar>(R.id.seekbar_skip_end)!!.progress = 3
        dialog.findViewById<View>(R.id.button_skip_end_up)!!.performClick()
        dialog.dismiss()
        // The asserts fix the scale: progress 6 gives 3000 ms, 500 ms per step, and progress 3
        // raised one step by the up button gives 4 × 500 = 2000 ms.
        assertEquals(3000L, book.skipBeginning)
        assertEquals(2000L, book.skipEnd)
        // 17 s is within 2 s of the 20 s end, so the end skip fires at 18 s and moves to episode
        // 2, which starts at or past the 3 s beginning skip.
        seek(17_000)
        waitFor { book.currentEpisodeName == "第2集" && exo.isPlaying }
        assertTrue(exo.currentPosition >= 3000)
    }

    @Test
    fun sleepAfterEpisodesAndAfterTime() {
        val player = openPlayer(liveBook())
        player.binding.timerButton.performClick()
        // Pause after one episode.
        latestDialog().findViewById<Button>(R.id.button_pause_by1)!!.performClick()
        // One second before the end: the episode finishes, episode 2 is loaded and playback stays
        // paused.
        exo.seekTo(19_000)
        waitFor { !exo.playWhenReady }
        assertEquals("第2集", book.currentEpisodeName)

        player.binding.buttonPlay.performClick()
        waitFor { exo.isPlaying }
        player.binding.timerButton.performClick()
        val dialog = latestDialog()
        dialog.findViewById<NumberPicker>(R.id.np_hour)!!.value = 0
        dialog.findViewById<NumberPicker>(R.id.np_minute)!!.value = 1
        dialog.findViewById<Button>(R.id.button_countdown_ok)!!.performClick()
        // The label may already have ticked once by the time it is read.
        waitFor { player.binding.timerButton.text == "01:00" || player.binding.timerButton.text == "00:59" }
        // 61 s of simulated time outlasts the one-minute countdown, which pauses playback and
        // closes the player.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61))
        waitFor { !exo.playWhenReady && player.isFinishing }
    }

    @Test
    fun bookmarkAndJumpToIt() {
        val player = openPlayer(liveBook())
        player.binding.buttonPlay.performClick()
        // After the play button has paused it, seek leaves the player paused, so the bookmarked
        // position is exact.
        seek(6_000)
        val position = exo.currentPosition
        player.binding.bookmarkButton.performClick()
        val dialog = latestDialog()
        dialog.findViewById<android.widget.EditText>(R.id.bookmark_desc)!!.setText("好听")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        player.binding.buttonNext.performClick()
        waitFor { book.currentEpisodeName == "第2集" && exo.isPlaying }

        shadowOf(player).clickMenuItem(R.id.action_bookmarks)
        // The bookmark list is built from the intent the player started for a result.
        val list = Robolectric.buildActivity(BookMarkActivity::class.java, shadowOf(player).peekNextStartedActivityForResult().intent).setup().get()
        val recycler = list.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { recycler.adapter?.itemCount == 1 && recycler.childCount == 1 }
        val item = recycler.getChildAt(0)
        assertEquals("第1集", item.findViewById<android.widget.TextView>(R.id.bookmark_title).text)
        assertEquals("好听", item.findViewById<android.widget.TextView>(R.id.bookmark_desc).text)
        // the episode plays on after the jump: check where the jump moved the player
        val seeks = mutableListOf<Long>()
        exo.addListener(object : Player.Listener {
            override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
                if (reason == Player.DISCONTINUITY_REASON_SEEK) seeks += newPosition.positionMs
            }
        })
        item.performClick()
        assertTrue(list.isFinishing)
        // The list's result is delivered to the player by hand; Robolectric does not route it
        // between activities.
        shadowOf(player).receiveResult(shadowOf(player).nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK, shadowOf(list).resultIntent)
        waitFor { book.currentEpisodeName == "第1集" && exo.isPlaying }
        // Exactly one seek, straight to the saved position, with no further seek after the jump.
        assertEquals(listOf(position), seeks)
    }

    @Test
    fun subtitlesAndLrcFollowThePosition() {
        // A temporary directory serves as the document tree behind TreeProvider.
        TreeProvider.base = Files.createTempDirectory("folder").toFile()
        val folder = File(TreeProvider.base, "root/有声书/三体-刘慈欣-冯雪松").apply { mkdirs() }
        File(folder, "第1集.wav").writeBytes(wav)
        // Two cues, at 1.0–3.9 s and 4.0–12.0 s; the lyrics start at 1.00 s and 4.50 s.
        File(folder, "第1集.srt").writeText("1\n00:00:01,000 --> 00:00:03,900\n第一句\n\n2\n00:00:04,000 --> 00:00:12,000\n第二句\n")
        File(folder, "第1集.lrc").writeText("[00:01.00]歌词一\n[00:04.50]歌词二\n")
        Robolectric.buildContentProvider(TreeProvider::class.java).create("test.documents")
        Prefs.localBookDirUri = DocumentsContract.buildTreeDocumentUri("test.documents", "root")
        val tab = LocalBookRepo.categoryMenus.single().tabs.single()
        // The only book LocalBookRepo finds is the folder written above.
        val player = openPlayer(LocalBookRepo.getCategoryList(tab.url).list.single())
        // cues show only while playing: a cue pauses the player, so cue and lyric are checked at a position that holds
        exo.addListener(object : Player.Listener {
            override fun onCues(cueGroup: CueGroup) { if (cueGroup.cues.isNotEmpty()) exo.pause() }
        })
        // 1.2 s falls inside the first cue and after the first lyric.
        seek(1_200)
        waitFor { exo.currentCues.cues.map { it.text.toString() } == listOf("第一句") && player.binding.lrcTextview.text == "歌词一" }
        assertEquals(View.VISIBLE, player.binding.playerView.visibility)
        // Played again because the cue listener paused it, and seek only resumes a player that was
        // playing.
        exo.play()
        // 4.7 s falls inside the second cue and past the second lyric at 4.50 s.
        seek(4_700)
        waitFor { exo.currentCues.cues.map { it.text.toString() } == listOf("第二句") && player.binding.lrcTextview.text == "歌词二" }
    }

    @Test
    fun repeatOnePlaysTheEpisodeAgainFromItsStart() {
        val player = openPlayer(liveBook())
        player.binding.playOrderButton.performClick()
        // One click of the order button sets type 1, and playing on from the end below replays the
        // same episode.
        assertEquals(1, book.playOrderType)
        book.skipBeginning = 2000
        seek(19_000)
        // The replay starts at the 2 s beginning skip, so the position shows up between 2.3 s and
        // 6 s rather than near 0 or 19 s.
        waitFor { exo.isPlaying && exo.currentPosition in 2300..6000 }
        assertEquals("第1集", book.currentEpisodeName)
    }

    @Test
    fun volumeBoostTakesEffectOnThePlayersSession() {
        val player = openPlayer(liveBook())
        shadowOf(player).clickMenuItem(R.id.action_volume_boost)
        // Picks the fourth entry of the boost list; the asserts tie it to a 900 target gain.
        latestDialog().listView.let { it.performItemClick(it, 3, 3L) }
        // the service's VolumeBooster holds the enhancer it made on the player's session
        fun Any.field(name: String): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
        val enhancer = service.get().field("volumeBooster")!!.field("booster") as LoudnessEnhancer
        assertEquals(900f, enhancer.targetGain)
        assertTrue(enhancer.enabled)
    }

    /** A file picked in the WebDAV file browser, against the server that .ci/run starts (user and password tingshu). */
    @Test
    fun webDavFilePlaysWithTheWebDavLoginAndShowsItsLyrics() {
        // A fresh directory for each run, so files from earlier runs do not show up.
        val dav = "http://127.0.0.1:8088/dav/p${System.nanoTime()}/"
        Prefs.webdavPlayAddress = dav
        Prefs.webdavPlayAccount = "tingshu"
        Prefs.webdavPlayPassword = "tingshu"
        val sardine = WebDAVTingShuUtil.requireSardine()
        // Parents are created first, since WebDAV only creates a collection inside one that
        // exists.
        listOf("", "有声/", "有声/红楼梦/").forEach { sardine.createDirectory(dav + it) }
        sardine.put("${dav}有声/红楼梦/第1回.wav", wav)
        sardine.put("${dav}有声/红楼梦/第1回.lrc", "[00:01.00]歌词一\n".toByteArray())
        // Shows the file browser for the WebDAV source in the home container.
        host.supportFragmentManager.beginTransaction().replace(R.id.home_container, FileBrowseFragment.newInstance(WebDavBookRepo.sourceId)).commitNow()
        for (name in listOf("有声", "红楼梦", "第1回.wav")) {
            // Each name must be on screen before it is clicked: folder, subfolder, then the file.
            waitFor { host.window.decorView.all().any { it is TextView && it.isShown && it.text == name } }
            // the book's folder info failing to load still opens the book's dialog
            if (name == "第1回.wav") Prefs.webdavPlayPassword = "wrong"
            host.window.decorView.click(name)
        }
        // The dialog opens even though the wrong password made the folder info fail.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        latestDialog().dismiss()
        Prefs.webdavPlayPassword = "tingshu"
        host.window.decorView.click("第1回.wav")
        // With the right password, the reopened dialog finishes loading.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true && latestDialog().getButton(AlertDialog.BUTTON_NEUTRAL).isEnabled }

        // A wrong password at playback start makes the player show its load-error status.
        Prefs.webdavPlayPassword = "wrong"
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(getMainLooper()).idle()
        val player = Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(host).nextStartedActivity).setup().also { this.player = it }.get()
        waitFor { player.binding.statusText.text == "加载出错，点击重试" }
        Prefs.webdavPlayPassword = "tingshu"
        // Tapping play with the right password restored retries the load.
        player.binding.buttonPlay.performClick()
        waitFor { exo.isPlaying && player.binding.lrcTextview.text == "歌词一" }
    }

    @Test
    fun nextEpisodesAreCachedWithinTheLimit() {
        val player = openPlayer(liveBook())
        // Episode 2, the playlist.
        val m3u8 = book.episodeList!![1]
        // The cache file is named by the MD5 of the episode URL.
        val cached = File(audioCacheDir(app), m3u8.url.md5())
        waitFor { player.binding.cacheText.text == "已缓存：第2集" }
        // The two segments joined give back the exact WAV bytes, so the cached file equals the
        // whole tone.
        assertArrayEquals(wav, cached.readBytes())
        assertEquals(View.VISIBLE, player.binding.cacheNextButton.visibility)
        // Only one cached file may be kept from here on.
        Prefs.maxCache = 1
        player.binding.buttonNext.performClick()
        waitFor { book.currentEpisodeName == "第2集" && exo.isPlaying && exo.duration == 20_000L }
        // Drains every recorded request: the playlist was fetched only once, for caching, so
        // episode 2 played from the cache.
        assertEquals(1, (0 until server.requestCount).count { server.takeRequest().path == "/list.m3u8" })
        // the next one is cached in turn, and only the newest Prefs.maxCache files are kept
        waitFor { player.binding.cacheText.text == "已缓存：第3集" }
        // Folders in the cache directory are ignored; only episode 3's file remains.
        assertEquals(listOf(book.episodeList!![2].url.md5()), audioCacheDir(app).list()!!.filter { !File(audioCacheDir(app), it).isDirectory })
    }

    @Test
    fun closeBroadcastFinishesThePlayer() {
        val player = openPlayer(liveBook())
        // Limited to the app's own package.
        app.sendBroadcast(Intent("com.github.dalsania.action_close").setPackage(app.packageName))
        waitFor { player.isFinishing }
    }

    @Test
    fun widgetShowsAndControlsPlayback() {
        val widgets = shadowOf(android.appwidget.AppWidgetManager.getInstance(app))
        // A widget instance with the app's layout, to be updated once playback starts.
        val id = widgets.createWidget(PlayerWidget::class.java, R.layout.layout_widget)
        openPlayer(liveBook())
        val view = widgets.getViewFor(id)
        waitFor { view.findViewById<android.widget.TextView>(R.id.widget_title).text == "有声书 - 第1集" }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.widget_pause).visibility)
        fun click(viewId: Int) {
            view.findViewById<View>(viewId).performClick()
            // Started services with no action are skipped; the first intent with one is the
            // widget's.
            var started = shadowOf(app).nextStartedService
            while (started.action == null) started = shadowOf(app).nextStartedService
            // Delivered to the service by hand, since Robolectric records started services but
            // does not run them.
            service.get().onStartCommand(started, 0, 1)
        }
        click(R.id.widget_pause)
        waitFor { !exo.isPlaying && view.findViewById<View>(R.id.widget_play).visibility == View.VISIBLE }
        click(R.id.widget_next)
        waitFor { exo.isPlaying && view.findViewById<android.widget.TextView>(R.id.widget_title).text == "有声书 - 第2集" }
    }
}
