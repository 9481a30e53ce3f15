/*
 * Runs audio and video playback in the background with ExoPlayer, a media session and a media
 * notification. getAudioUrl resolves an episode's url on an io thread through playUrl, then play
 * loads it on the main thread and saves the book through App.updateCurrentBook. A one-second tick
 * on the main looper saves the position, skips the end of an episode and runs the sleep countdown.
 * After each start, cacheNext downloads the next uncached episode into the audio cache, and m3u8
 * downloads are serialized on M3u8Downloader. State is shared with the rest of the app through
 * App.currentBook and App.exoPlayer, both set by onCreate.
 */
package com.github.dalsania.tingshu

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationCompat
import com.github.dalsania.tingshu.extensions.audioCacheDir
import com.github.dalsania.tingshu.extensions.md5
import com.github.dalsania.tingshu.extensions.subtitleDir
import com.github.dalsania.tingshu.sources.AudioUrlExtraHeaders
import com.github.dalsania.tingshu.sources.TingShu
import com.github.dalsania.tingshu.sources.TingShuSourceHandler
import com.github.dalsania.tingshu.sources.impl.WebDavBookRepo
import com.github.dalsania.tingshu.ui.play.PlayerActivity
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.Episode
import com.github.dalsania.tingshu.utils.Prefs
import com.github.dalsania.tingshu.widget.FileDownloader
import com.github.dalsania.tingshu.widget.M3u8Downloader
import com.github.dalsania.tingshu.widget.PlayerWidget
import com.github.dalsania.tingshu.widget.RxBus
import com.github.dalsania.tingshu.widget.RxEvent
import com.github.dalsania.tingshu.widget.SmbDataSourceFactory
import com.github.dalsania.tingshu.widget.VolumeBooster
import com.github.dalsania.tingshu.widget.WebDavDataSource
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.audio.AudioSink
import com.google.android.exoplayer2.audio.DefaultAudioSink
import com.google.android.exoplayer2.audio.SilenceSkippingAudioProcessor
import com.google.android.exoplayer2.audio.SonicAudioProcessor
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.video.VideoSize
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlin.math.max
import kotlin.math.sqrt

/**
 * Plays the episodes of App.currentBook. The player screen binds to it; the notification, the
 * home-screen widgets and the full-screen player reach it through intents and RxBus.
 */
class TingShuService : Service() {
    /**
     * Returned from onBind; a bound screen takes service from it and calls the public methods
     * directly.
     */
    inner class MyLocalBinder : Binder() {
        val service: TingShuService get() = this@TingShuService
    }

    lateinit var mediaSession: MediaSessionCompat
    /**
     * Also published as App.exoPlayer from onCreate until onDestroy.
     */
    lateinit var exoPlayer: ExoPlayer

    /** The pre-cache hint the player shows; empty when nothing is being cached. */
    var nextCacheMsg = ""

    /** The episode loaded in the player, and the one being prepared (null when none). */
    var playingEpisodeUrl: String? = null

    /** Sleep countdown: the SystemClock.elapsedRealtime() to pause at (0 = off), or a number of episodes to finish. */
    var sleepAt = 0L
    /**
     * Drops by one for each finished episode, and the one that reaches 0 pauses: with 2, the
     * current episode and one more play through.
     */
    var pauseAfterEpisodes = 0

    private val binder = MyLocalBinder()
    private val disposables = CompositeDisposable()
    /**
     * The pending episode load; getAudioUrl disposes it first, so only the latest request reaches
     * play().
     */
    private var loading: Disposable? = null
    /**
     * The running pre-cache job; while it is not disposed, cacheNext starts no other.
     */
    private var caching: Disposable? = null
    /**
     * Main-looper handler, so onTick touches the player on the same thread as its listener
     * callbacks.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Counts only the ticks where something is playing; every tenth one writes the book to the
     * database.
     */
    private var ticks = 0
    /**
     * The preference is in milliseconds and the processor takes microseconds: "800" gives 800_000,
     * and text that is not a number gives 500 ms. It only acts while exoPlayer.skipSilenceEnabled
     * is on, as play() sets it.
     */
    private val silenceSkipping = SilenceSkippingAudioProcessor(
        (Prefs.minimumSilenceDuration.toLongOrNull() ?: 500L) * 1000,
        SilenceSkippingAudioProcessor.DEFAULT_PADDING_SILENCE_US,
        SilenceSkippingAudioProcessor.DEFAULT_SILENCE_THRESHOLD_LEVEL
    )
    private val volumeBooster = VolumeBooster(0)
    /**
     * Fetched on first use, by startCountdown or onDestroy.
     */
    private val sensorManager by lazy { getSystemService(Context.SENSOR_SERVICE) as SensorManager }
    /**
     * elapsedRealtime of the last accepted shake; a shake within 1000 ms after it is ignored.
     */
    private var lastShakeTime = 0L

    /**
     * Reposts itself, so it runs every second from onCreate until onDestroy clears the handler.
     */
    private val tick = object : Runnable {
        override fun run() {
            onTick()
            handler.postDelayed(this, 1000)
        }
    }

    private val screenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // "锁屏后": the countdown runs while the screen is off.
            if (Prefs.countdownMode != 2) return
            // Screen off starts the countdown only while something plays; screen on cancels any
            // countdown, whatever started it.
            if (intent.action == Intent.ACTION_SCREEN_OFF && exoPlayer.isPlaying) {
                startCountdown(Prefs.countdownMinutes)
            } else if (intent.action == Intent.ACTION_SCREEN_ON) {
                startCountdown(0)
            }
        }
    }

    private val shakeListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            val (x, y, z) = event.values
            // The accelerometer reading includes gravity, so a phone at rest gives about 1 g. The
            // threshold is 3.0 g at sensitivity 1, 2.5 g at 2 and 2.0 g at 3.
            val g = sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH
            val now = SystemClock.elapsedRealtime()
            // Sensitivity 1 (low) to 3 (high): a stronger shake is needed at low sensitivity.
            if (g > 3.5f - Prefs.shakeSensitivity * 0.5f && now - lastShakeTime > 1000) {
                lastShakeTime = now
                // Action 0 toggles playback; any other value restarts the full countdown, so a
                // shake extends the sleep timer.
                if (Prefs.shakeAction == 0) togglePlay() else startCountdown(Prefs.countdownMinutes)
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }

    override fun onCreate() {
        super.onCreate()
        // Every audio track passes through the silence skipper, then Sonic for speed. The float,
        // track-params and offload flags passed in are not used.
        val renderersFactory = object : DefaultRenderersFactory(this) {
            override fun buildAudioSink(context: Context, enableFloatOutput: Boolean, enableAudioTrackPlaybackParams: Boolean, enableOffload: Boolean): AudioSink =
                DefaultAudioSink.Builder(context)
                    .setAudioProcessorChain(DefaultAudioSink.DefaultAudioProcessorChain(arrayOf(), silenceSkipping, SonicAudioProcessor()))
                    .build()
        }
        // With noisy handling on, the player pauses when headphones are unplugged.
        exoPlayer = ExoPlayer.Builder(this, renderersFactory).setHandleAudioBecomingNoisy(true).build()
        // Video tracks are turned off unless the preference allows them; it is read once, when the
        // service is created.
        exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters.buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_VIDEO, !Prefs.isEnableVideo).build()
        exoPlayer.addListener(playerListener)
        // The player has its audio session from the start; onAudioSessionIdChanged tells only of a later one.
        volumeBooster.setAudioSessionID(exoPlayer.audioSessionId)
        App.exoPlayer = exoPlayer

        mediaSession = MediaSessionCompat(this, "TingShuService")
        mediaSession.setCallback(sessionCallback)
        // Tapping the session opens PlayerActivity; FLAG_IMMUTABLE is required for PendingIntents
        // on Android 12 and later.
        mediaSession.setSessionActivity(PendingIntent.getActivity(this, 0, Intent(this, PlayerActivity::class.java), PendingIntent.FLAG_IMMUTABLE))
        mediaSession.isActive = true

        // Play commands sent by other screens as numeric codes, handled on the main thread.
        RxBus.toFlowable(RxEvent.PlayEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onNext = { onPlayEvent(it.code) }, onError = Throwable::printStackTrace)
            .addTo(disposables)
        // Rebuilds the session actions and the notification after the button choice changes.
        RxBus.toFlowable(RxEvent.UpdateNotificationButtonsEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onNext = { updateSession() }, onError = Throwable::printStackTrace)
            .addTo(disposables)

        // Screen on/off broadcasts reach only receivers registered at runtime, so this is
        // registered here and unregistered in onDestroy.
        registerReceiver(screenReceiver, IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_SCREEN_ON)
        })
        // Channels exist from Android 8; low importance keeps the playback notification silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
            )
        }
        // The first tick runs as soon as the main looper is free.
        handler.post(tick)
    }

    override fun onBind(intent: Intent): IBinder = binder

    /** Notification and widget buttons arrive here as actions. */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or an unknown action does nothing.
        when (intent?.action) {
            ACTION_PLAY_PAUSE -> togglePlay()
            ACTION_PREVIOUS -> skipEpisode(-1)
            ACTION_NEXT -> skipEpisode(1)
            ACTION_REWIND -> seekBy(-forwardRewindMs())
            ACTION_FAST_FORWARD -> seekBy(forwardRewindMs())
            ACTION_CLOSE -> close()
        }
        // The system does not recreate the service after killing its process.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Runs before release, because it reads the player position.
        saveProgress()
        handler.removeCallbacksAndMessages(null)
        disposables.dispose()
        loading?.dispose()
        caching?.dispose()
        unregisterReceiver(screenReceiver)
        sensorManager.unregisterListener(shakeListener)
        mediaSession.release()
        exoPlayer.release()
        App.exoPlayer = null
        super.onDestroy()
    }

    /**
     * Plays the episode of the current book with this url (the first episode when there is none),
     * from the saved position when it is the book's current episode. The episodes are loaded first
     * when the book has none; a cached copy plays instead of the source's audio url.
     */
    fun getAudioUrl(url: String) {
        val book = App.currentBook ?: return
        val source = TingShuSourceHandler.findSourceByBook(book)
        // Cancelling the earlier load keeps a slow, older result from starting the wrong episode.
        loading?.dispose()
        // The old episode stops at once instead of playing on while the new one loads.
        exoPlayer.stop()
        playingEpisodeUrl = url
        setState(PlaybackStateCompat.STATE_BUFFERING)
        loading = Single.fromCallable {
            // A book with no episodes yet has them loaded here, on the io thread.
            if (book.episodeList.isNullOrEmpty()) TingShuSourceHandler.getBookDetailInfo(book, true)
            // An unknown url falls back to the first episode. An empty list throws here, which
            // ends in STATE_ERROR.
            val episode = book.episodeList!!.firstOrNull { it.url == url } ?: book.episodeList!!.first()
            // playUrl can block for a whole m3u8 download before playback starts.
            episode to playUrl(source, episode)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = {
                it.printStackTrace()
                playingEpisodeUrl = null
                setState(PlaybackStateCompat.STATE_ERROR)
            }, onSuccess = { (episode, audio) -> play(book, source, episode, audio.first, audio.second) })
    }

    /** The url to open and its extra headers: the cached file, a whole m3u8 cached first, or the source's url. */
    private fun playUrl(source: TingShu, episode: Episode): Pair<String, Map<String, String>> {
        val cached = cacheFile(episode.url)
        // A cached copy plays from disk and needs no request headers.
        if (cached.exists()) return Uri.fromFile(cached).toString() to emptyMap()
        val audioUrl = source.audioUrlExtractor.extract(episode.url, true, false, false)
        val headers = (source as? AudioUrlExtraHeaders)?.headers(audioUrl) ?: emptyMap()
        if (!audioUrl.contains(".m3u8")) return audioUrl to headers
        // An m3u8 stream is fully downloaded and merged before it plays, then read from the cache
        // file.
        download(audioUrl, cached, headers)
        return Uri.fromFile(cached).toString() to emptyMap()
    }

    private fun play(book: Book, source: TingShu, episode: Episode, url: String, headers: Map<String, String>) {
        // A different episode starts from 0; the same episode keeps its saved position.
        if (book.currentEpisodeUrl != episode.url) book.currentEpisodePosition = 0
        book.currentEpisodeUrl = episode.url
        book.currentEpisodeName = episode.title
        playingEpisodeUrl = episode.url
        val dataSourceFactory = if (url.startsWith("smb://")) {
            SmbDataSourceFactory()
        } else {
            DefaultDataSource.Factory(this, if (source is WebDavBookRepo) DataSource.Factory { WebDavDataSource() } else DefaultHttpDataSource.Factory()
                .setUserAgent(Prefs.mobileUserAgent)
                .setAllowCrossProtocolRedirects(true)
                .setDefaultRequestProperties(headers))
        }
        // Subtitles saved for this episode are attached to the item.
        val item = MediaItem.Builder().setUri(url).setSubtitleConfigurations(subtitles(book, episode)).build()
        exoPlayer.setMediaSource(DefaultMediaSourceFactory(dataSourceFactory).createMediaSource(item))
        exoPlayer.prepare()
        // Seeks past the skipped opening: a saved 5000 ms with skipBeginning 30000 starts at
        // 30000, and a saved 90000 resumes at 90000.
        exoPlayer.seekTo(max(book.currentEpisodePosition, book.skipBeginning))
        applySpeed()
        exoPlayer.skipSilenceEnabled = Prefs.isSkipSilence
        // Volume level 2 gives gainmB 600.
        volumeBooster.gainmB = book.volumeBoostLevel * 300
        exoPlayer.playWhenReady = true
        // Persists the new current episode so it survives a restart.
        App.updateCurrentBook(book)
        updateMetadata(book)
        // Pre-caching runs only for sources that allow it.
        if (source.isCacheable()) cacheNext()
    }

    /** Subtitles saved for the book by its source: episode title to "uri&&&mime" entries. */
    private fun subtitles(book: Book, episode: Episode): List<MediaItem.SubtitleConfiguration> {
        // Named after the source id and the md5 of the book url, under subtitleDir.
        val json = File(subtitleDir(this), "${book.sourceId}_${book.bookUrl.md5()}.json")
        if (!json.exists()) return emptyList()
        val map: Map<String, List<String>> = Gson().fromJson(json.readText(), object : TypeToken<Map<String, List<String>>>() {}.type)
        // Looked up by episode title; a title with no entry gives no subtitles.
        return map[episode.title].orEmpty().map {
            val (uri, mime) = it.split("&&&")
            MediaItem.SubtitleConfiguration.Builder(Uri.parse(uri)).setMimeType(mime)
                .setSelectionFlags(C.SELECTION_FLAG_DEFAULT).build()
        }
    }

    fun applySpeed() {
        val book = App.currentBook ?: return
        // A global speed wins; otherwise the book's own speed, where 0 or less means 1.0x.
        val speed = if (Prefs.isGlobalPlayerSpeed) Prefs.speed else book.playSpeed.takeIf { it > 0f } ?: 1.0f
        exoPlayer.playbackParameters = PlaybackParameters(speed)
    }

    fun setVolumeBoost(level: Int) {
        // Stored on the book, so play() applies it again for later episodes.
        App.currentBook?.volumeBoostLevel = level
        volumeBooster.gainmB = level * 300
    }

    fun togglePlay() {
        when {
            // Idle or ended means nothing is loaded, after a stop, an error or the end of an
            // episode, so the book's current episode is loaded again. With no saved url, the empty
            // string matches no episode and the first one plays.
            exoPlayer.playbackState == Player.STATE_IDLE || exoPlayer.playbackState == Player.STATE_ENDED ->
                App.currentBook?.let { getAudioUrl(it.currentEpisodeUrl ?: "") }
            exoPlayer.playWhenReady -> exoPlayer.pause()
            else -> exoPlayer.play()
        }
    }

    fun seekBy(ms: Long) {
        // Clamped at the start: rewinding 10000 ms from 3000 lands on 0.
        exoPlayer.seekTo((exoPlayer.currentPosition + ms).coerceAtLeast(0))
    }

    /**
     * "15" gives 15000 ms; text that is not a number gives 10 seconds.
     */
    private fun forwardRewindMs() = (Prefs.forwardRewindSeconds.toLongOrNull() ?: 10L) * 1000

    /** The episode before (-1) or after (1) the current one in list order. */
    fun skipEpisode(step: Int) {
        val book = App.currentBook ?: return
        val episodes = book.episodeList ?: return
        // If the current episode is not in the list, index becomes -1 + step: next plays the first
        // episode and previous does nothing.
        val index = episodes.indexOfFirst { it.url == book.currentEpisodeUrl } + step
        if (index in episodes.indices) getAudioUrl(episodes[index].url)
    }

    private fun onPlayEvent(code: Int) {
        // Unknown codes are ignored.
        when (code) {
            1 -> skipEpisode(1)
            2 -> skipEpisode(-1)
            5 -> seekBy(forwardRewindMs())
            6 -> seekBy(-forwardRewindMs())
            7 -> togglePlay()
            8 -> exoPlayer.play()
            9 -> exoPlayer.pause()
        }
    }

    /** The play order decides what follows a finished episode: 0 the next one, 1 the same, 2 a random one. */
    private fun onEpisodeEnded() {
        val book = App.currentBook ?: return
        val episodes = book.episodeList ?: return
        // Reset here because repeating the same episode keeps its url, and play() would otherwise
        // resume at the end.
        book.currentEpisodePosition = 0
        val index = episodes.indexOfFirst { it.url == book.currentEpisodeUrl }
        val next = when (book.playOrderType) {
            1 -> index
            // A random pick can be the episode that just ended.
            2 -> episodes.indices.random()
            else -> index + 1
        }
        // Pauses once the count reaches 0. The book then points at the following episode, so
        // togglePlay on the ended player loads it.
        if (pauseAfterEpisodes > 0 && --pauseAfterEpisodes == 0) {
            exoPlayer.pause()
            // If there is no following episode, the book keeps the finished one.
            episodes.getOrNull(next)?.let {
                book.currentEpisodeUrl = it.url
                book.currentEpisodeName = it.title
            }
            App.updateCurrentBook(book)
            return
        }
        if (next in episodes.indices) {
            getAudioUrl(episodes[next].url)
        } else {
            // Running past the last episode marks the book completed and stops there.
            book.isCompleted = true
            App.updateCurrentBook(book)
        }
    }

    /** Starts (minutes > 0) or cancels the time countdown. */
    fun startCountdown(minutes: Int) {
        // Deadline on the elapsed-realtime clock, which keeps counting in deep sleep: 30 minutes
        // sets it 1_800_000 ms ahead.
        sleepAt = if (minutes > 0) SystemClock.elapsedRealtime() + minutes * 60_000L else 0L
        // Unregistered first so the listener is never registered twice.
        sensorManager.unregisterListener(shakeListener)
        // Shake detection runs only while a countdown is set and sensitivity is above 0.
        if (sleepAt > 0 && Prefs.shakeSensitivity > 0) {
            sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let {
                sensorManager.registerListener(shakeListener, it, SensorManager.SENSOR_DELAY_NORMAL)
            }
        }
    }

    /** Every second: progress saved, the end skipped, the countdown checked. */
    private fun onTick() {
        val book = App.currentBook ?: return
        // Checked before the playing test, so an expired countdown is always cleared, even when
        // paused.
        if (sleepAt > 0 && SystemClock.elapsedRealtime() >= sleepAt) {
            startCountdown(0)
            exoPlayer.pause()
            // Sent only to this app's package, where the player screen closes on it.
            sendBroadcast(Intent(ACTION_CLOSE_PLAYER).setPackage(packageName))
        }
        // Nothing else is needed while paused or empty.
        if (!exoPlayer.isPlaying || exoPlayer.currentMediaItem == null) return
        val duration = exoPlayer.duration
        // With a 600000 ms episode and skipEnd 20000, the episode ends at 580000.
        if (book.skipEnd > 0 && duration != C.TIME_UNSET && exoPlayer.currentPosition >= duration - book.skipEnd) {
            onEpisodeEnded()
            // Returns so the reset position of the ended episode is not overwritten.
            return
        }
        book.currentEpisodePosition = exoPlayer.currentPosition
        // Writes the book every ten playing seconds; the position in memory updates every second.
        if (++ticks % 10 == 0) App.updateCurrentBook(book)
    }

    private fun saveProgress() {
        val book = App.currentBook ?: return
        // Between getAudioUrl and play(), playingEpisodeUrl already names the new episode while
        // the book still names the old one, so no position is written then.
        if (exoPlayer.currentMediaItem != null && playingEpisodeUrl == book.currentEpisodeUrl) {
            book.currentEpisodePosition = exoPlayer.currentPosition
            App.updateCurrentBook(book)
        }
    }

    private fun close() {
        saveProgress()
        exoPlayer.pause()
        sendBroadcast(Intent(ACTION_CLOSE_APP).setPackage(packageName))
        // Removes the notification; a bound screen still keeps the service alive until it unbinds.
        stopForeground(true)
        stopSelf()
    }

    /**
     * The directory is created on each call, so a cleared cache works again.
     */
    fun cacheFile(episodeUrl: String) = File(audioCacheDir(this).apply { mkdirs() }, episodeUrl.md5())

    /** Caches the first episode after the current one that is not cached yet, keeping at most Prefs.maxCache files. */
    fun cacheNext() {
        val book = App.currentBook ?: return
        val episodes = book.episodeList ?: return
        // Only one episode is cached at a time.
        if (caching?.isDisposed == false) return
        val source = TingShuSourceHandler.findSourceByBook(book)
        val index = episodes.indexOfFirst { it.url == book.currentEpisodeUrl }
        // An unknown current episode drops nothing, so the search starts at the first episode.
        val episode = episodes.drop(index + 1).firstOrNull { !cacheFile(it.url).exists() } ?: return
        nextCacheMsg = getString(R.string.caching, episode.title)
        caching = Completable.fromAction {
            val file = cacheFile(episode.url)
            val audioUrl = source.audioUrlExtractor.extract(episode.url, false, true, false)
            val headers = (source as? AudioUrlExtraHeaders)?.headers(audioUrl) ?: emptyMap()
            if (audioUrl.contains(".m3u8")) {
                download(audioUrl, file, headers)
            } else {
                // Downloading to a temp name keeps a partial file from passing the exists() check.
                val temp = File(file.path + ".tmp")
                FileDownloader().directDownload(audioUrl, temp, headers)
                temp.renameTo(file)
            }
            episode.isCached = true
            // Keeps the newest Prefs.maxCache files: with 5 allowed and 7 present, the 2 oldest
            // are deleted.
            audioCacheDir(this).listFiles { f -> !f.isDirectory }!!.sortedByDescending { it.lastModified() }
                .drop(Prefs.maxCache).forEach { it.delete() }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = {
                it.printStackTrace()
                nextCacheMsg = ""
            }, onComplete = { nextCacheMsg = getString(R.string.cached, episode.title) })
    }

    /** A whole m3u8 playlist, its segments merged into one file. Blocking; M3u8Downloader takes one at a time. */
    private fun download(url: String, file: File, headers: Map<String, String>) = synchronized(M3u8Downloader) {
        // Checked inside the lock: if the other caller already finished this file, it is reused.
        if (file.exists()) return
        val temp = File(file.path + ".tmp")
        // Clears a leftover from an interrupted run.
        temp.delete()
        M3u8Downloader.download(url, audioCacheDir(this), temp, headers).blockingSubscribe()
        // The throw reaches the caller's onError.
        if (!temp.renameTo(file)) throw IllegalStateException("m3u8 not cached: $url")
    }

    private val playerListener = object : Player.Listener {
        override fun onEvents(player: Player, events: Player.Events) {
            // Several changes in one batch lead to a single session and notification update.
            if (events.containsAny(Player.EVENT_PLAYBACK_STATE_CHANGED, Player.EVENT_IS_PLAYING_CHANGED, Player.EVENT_PLAY_WHEN_READY_CHANGED)) {
                updateSession()
            }
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            if (playbackState == Player.STATE_ENDED) onEpisodeEnded()
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            if (isPlaying) {
                // Mode 1 starts a countdown each time playback starts, unless one is already
                // running.
                if (Prefs.countdownMode == 1 && sleepAt == 0L && Prefs.countdownMinutes > 0) startCountdown(Prefs.countdownMinutes)
            } else if (exoPlayer.playbackState == Player.STATE_READY) {
                // A pause; an episode that ended or was stopped for another keeps the position play() sets.
                saveProgress()
            }
        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {

            // A pause by the user steps back, so listening resumes a little before where it stopped.
            val back = Prefs.rewindSecondsOnPause.toLongOrNull() ?: 0L
            // Only a user pause steps back, not audio focus loss or unplugged headphones: "3"
            // seeks back 3000 ms.
            if (!playWhenReady && back > 0 && reason == Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST) seekBy(-back * 1000)
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            // A width of 0 means only audio is playing.
            Prefs.hasVideo = videoSize.width > 0
            // A square video counts as horizontal.
            App.isVideoHorizotal = videoSize.width >= videoSize.height
        }

        override fun onAudioSessionIdChanged(audioSessionId: Int) {
            // Moves the booster to the player's new audio session.
            volumeBooster.setAudioSessionID(audioSessionId)
        }

        override fun onPlayerError(error: PlaybackException) {
            error.printStackTrace()
            // Cleared so saveProgress stops writing the failed player's position.
            playingEpisodeUrl = null
        }
    }

    private val sessionCallback = object : MediaSessionCompat.Callback() {
        // Going through togglePlay makes a play request reload an idle or ended player.
        override fun onPlay() = togglePlay()
        override fun onPause() = exoPlayer.pause()
        override fun onSkipToNext() = skipEpisode(1)
        override fun onSkipToPrevious() = skipEpisode(-1)
        override fun onFastForward() = seekBy(forwardRewindMs())
        override fun onRewind() = seekBy(-forwardRewindMs())
        override fun onSeekTo(pos: Long) = exoPlayer.seekTo(pos)
        override fun onStop() = close()
        override fun onCustomAction(action: String, extras: android.os.Bundle?) {
            // Custom action names are the ACTION_ constants, so they run like notification
            // buttons.
            onStartCommand(Intent(action), 0, 0)
        }
    }

    private fun setState(state: Int) {
        // From Android 13 the system shows the session's actions: the two chosen buttons (prev/next by
        // default) take the slots beside play/pause.
        val chosen = Prefs.notificationButtons.ifEmpty { setOf("previous", "next") }
        // Always offered, whatever buttons are chosen.
        var actions = PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or
            PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_SEEK_TO or PlaybackStateCompat.ACTION_STOP
        if ("previous" in chosen) actions = actions or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
        if ("next" in chosen) actions = actions or PlaybackStateCompat.ACTION_SKIP_TO_NEXT
        val builder = PlaybackStateCompat.Builder()
            .setActions(actions)
            .setState(state, exoPlayer.currentPosition, exoPlayer.playbackParameters.speed)
        // Chosen rewind, fast-forward or close become custom actions; previous and next use the
        // skip flags above.
        BUTTONS.filter { it.value in chosen && it.customAction != null }.forEach {
            builder.addCustomAction(it.customAction!!, it.value, it.icon)
        }
        mediaSession.setPlaybackState(builder.build())
    }

    private fun updateSession() {
        setState(when {
            // Ready with playWhenReady set counts as playing even when isPlaying is false.
            exoPlayer.isPlaying || exoPlayer.playWhenReady && exoPlayer.playbackState == Player.STATE_READY -> PlaybackStateCompat.STATE_PLAYING
            exoPlayer.playWhenReady && exoPlayer.playbackState == Player.STATE_BUFFERING -> PlaybackStateCompat.STATE_BUFFERING
            exoPlayer.playerError != null -> PlaybackStateCompat.STATE_ERROR
            exoPlayer.playbackState == Player.STATE_IDLE -> PlaybackStateCompat.STATE_STOPPED
            else -> PlaybackStateCompat.STATE_PAUSED
        })
        updateNotification()
        // The home-screen widgets are refreshed on every state change.
        PlayerWidget.update(this)
    }

    private fun updateMetadata(book: Book) {
        mediaSession.setMetadata(MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, book.currentEpisodeName)
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, book.title)
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, book.artist)
            .build())
        updateSession()
    }

    private fun action(action: String) =
        PendingIntent.getService(this, action.hashCode(), Intent(this, TingShuService::class.java).setAction(action), PendingIntent.FLAG_IMMUTABLE)

    /** The media notification: the chosen buttons (previous and next by default) around play/pause. */
    private fun updateNotification() {
        val book = App.currentBook ?: return
        val playing = exoPlayer.playWhenReady
        val chosen = Prefs.notificationButtons.ifEmpty { setOf("previous", "next") }
        val buttons = BUTTONS.filter { it.value in chosen }
        val builder = NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.ic_play)
            .setContentTitle(book.currentEpisodeName)
            .setContentText(book.title)
            .setContentIntent(mediaSession.controller.sessionActivity)
            .setDeleteIntent(action(ACTION_CLOSE))
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setOngoing(playing)
        // The first chosen button goes left of play/pause and the rest go right, in BUTTONS order:
        // with rewind and next, that is rewind, play, next.
        buttons.take(1).forEach { builder.addAction(it.icon, it.value, action(it.action)) }
        builder.addAction(if (playing) R.drawable.ic_pause else R.drawable.ic_play, "play", action(ACTION_PLAY_PAUSE))
        buttons.drop(1).forEach { builder.addAction(it.icon, it.value, action(it.action)) }
        builder.setStyle(androidx.media.app.NotificationCompat.MediaStyle()
            .setMediaSession(mediaSession.sessionToken)
            .setShowActionsInCompactView(*IntArray(buttons.size + 1) { it }))
        val notification = builder.build()
        if (playing) {
            // Foreground only while playing, so the system keeps the service alive.
            startForeground(NOTIFICATION_ID, notification)
        } else {
            // Paused, the notification stays but can be swiped away, which sends ACTION_CLOSE.
            stopForeground(false)
            getSystemService(NotificationManager::class.java).notify(NOTIFICATION_ID, notification)
        }
    }

    /**
     * value is the preference value and the action title; customAction is the session action;
     * action is the intent the notification sends.
     */
    private class Button(val value: String, val customAction: String?, val icon: Int, val action: String)

    companion object {
        const val ACTION_PLAY_PAUSE = "com.github.dalsania.tingshu.play_pause"
        const val ACTION_PREVIOUS = "com.github.dalsania.tingshu.previous"
        const val ACTION_NEXT = "com.github.dalsania.tingshu.next"
        const val ACTION_REWIND = "com.github.dalsania.tingshu.rewind"
        const val ACTION_FAST_FORWARD = "com.github.dalsania.tingshu.fast_forward"
        const val ACTION_CLOSE = "com.github.dalsania.tingshu.close"
        /**
         * Broadcast to this app's package, for its screens to close themselves.
         */
        const val ACTION_CLOSE_APP = "com.github.dalsania.action_close"
        const val ACTION_CLOSE_PLAYER = "com.github.dalsania.action_close_player"
        private const val CHANNEL = "playback"
        private const val NOTIFICATION_ID = 1

        /** The notification_button_values; the custom session action is null where a skip action serves. */
        private val BUTTONS = listOf(
            Button("rewind", ACTION_REWIND, R.drawable.ic_rewind, ACTION_REWIND),
            Button("fast_forward", ACTION_FAST_FORWARD, R.drawable.ic_fast_forward, ACTION_FAST_FORWARD),
            Button("previous", null, R.drawable.ic_previous, ACTION_PREVIOUS),
            Button("next", null, R.drawable.ic_next, ACTION_NEXT),
            Button("close", ACTION_CLOSE, R.drawable.ic_close, ACTION_CLOSE)
        )
    }
}
