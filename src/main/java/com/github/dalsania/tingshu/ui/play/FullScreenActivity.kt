/*
 * Shows the app-wide ExoPlayer full screen and turns touch gestures, remote-control keys and
 * controller buttons into playback actions. onCreate binds App.exoPlayer to the player view and
 * puts one touch listener on the video surface. On ACTION_DOWN that listener records the position,
 * brightness and volume; on ACTION_MOVE it picks seek, brightness, volume or long-press double
 * speed; on ACTION_UP it commits or restores. Plain taps reach a click listener through
 * performClick, which delays showing the controller so that a second tap can count as a
 * double-tap. Track and play commands go out as RxBus PlayEvents, while speed changes go straight
 * to the player.
 */
package com.github.dalsania.tingshu.ui.play

import android.app.PictureInPictureParams
import android.content.Context
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.text.format.DateUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.github.dalsania.tingshu.App
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.databinding.ActivityFullScreenBinding
import com.github.dalsania.tingshu.extensions.animateHide
import com.github.dalsania.tingshu.extensions.animateShow
import com.github.dalsania.tingshu.extensions.betterToast
import com.github.dalsania.tingshu.ui.BaseActivity
import com.github.dalsania.tingshu.utils.Prefs
import com.github.dalsania.tingshu.widget.RxBus
import com.github.dalsania.tingshu.widget.RxEvent
import com.github.dalsania.tingshu.widget.VibratorHelper
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.CaptionStyleCompat
import com.google.android.exoplayer2.ui.StyledPlayerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Reads and writes shared App state (exoPlayer, currentBook, pip, fullScreenRunning), so it
 * expects App.exoPlayer and App.currentBook to be set before it starts.
 */
class FullScreenActivity : BaseActivity() {

    private lateinit var binding: ActivityFullScreenBinding
    /**
     * Pending delayed showController task from a single tap; a second tap within 500 ms disposes
     * it so the controller does not appear on a double-tap.
     */
    private var disposable: Disposable? = null
    private val audioManager by lazy {
        getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }
    /**
     * Starts at 15 but is re-read from AudioManager on every ACTION_DOWN, so volume math always
     * uses the device's real maximum for the music stream.
     */
    private var maxStreamVolume = 15
    /**
     * Touch origin for the current gesture; mStartX is moved to the current x when seek mode
     * starts, so the seek offset counts from that point rather than from the first touch.
     */
    private var mStartX = 0f
    private var mStartY = 0f
    /**
     * At most one of these three mode flags is set per gesture, because ACTION_MOVE only sets a
     * flag while all three are false; ACTION_UP clears the flag that is set.
     */
    private var isSeeking = false
    private var isAdjustingBrightness = false
    private var isAdjustingVolume = false
    private var resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
    /**
     * Snapshots taken on ACTION_DOWN; every MOVE value is computed from these plus the total drag,
     * not from the previous MOVE, so small errors do not build up.
     */
    private var initialBrightness = 0f
    private var initialVolume = 0
    private var initialProgress = 0L
    private var duration = 0L
    /**
     * Task that fires after LONG_PRESS_DURATION to start double speed; it disposes itself when it
     * runs, which is how ACTION_UP can tell that the long press really took effect.
     */
    private var longPressDisposable: Disposable? = null
    private val LONG_PRESS_DURATION = 800L
    /**
     * Normal playback speed; the long press plays at twice this value and ACTION_UP puts it back,
     * so it must track what the speed dialog last chose.
     */
    private var mPlayerSpeed = 1.0f
    private var longPressDetected = false
    /**
     * Time of the last single tap from SystemClock.elapsedRealtime; it is reset to 0 after a
     * double-tap, so a third quick tap starts a new pair.
     */
    private var lastTapTime: Long = 0

    private fun hideSystemUI() {
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // Set the content to appear under the system bars so that when the
                        // system bars are visible; the content does not resize.
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    /**
     * Drops the hide flags but keeps the layout flags, so the content stays laid out under the
     * bars and the video area does not resize when they show.
     */
    private fun showSystemUI() {
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    }

    /**
     * The player is not driven here; the RxBus subscriber for PlayEvent decides what the codes 1
     * and 2 do.
     */
    private fun skipToNext() {
        RxBus.post(RxEvent.PlayEvent(1))
    }

    private fun skipToPrevious() {
        RxBus.post(RxEvent.PlayEvent(2))
    }

    /**
     * Opens the speed dialog. Each seekbar change is applied to the player at once, and the chosen
     * value is saved only when the dialog is dismissed.
     */
    private fun speedDialog() {
        val book = App.currentBook!!
        // Uses the current book's speed unless the global setting is on; a stored 0.0 is treated
        // as never set and becomes 1.0.
        var playerSpeed = if (false == Prefs.isGlobalPlayerSpeed) {
            if(book.playSpeed == 0.0f) book.playSpeed = 1.0f
            book.playSpeed
        } else {
            Prefs.speed
        }

        val applySpeed: () -> Unit = {
            App.exoPlayer?.setPlaybackParameters(PlaybackParameters(playerSpeed))
        }

        // The child views are looked up only after show(), because the dialog content from setView
        // is not there before the dialog is shown.
        val dialog = AlertDialog.Builder(this)
            .setView(R.layout.speed_dialog)
            .show()
        //遥控器菜单键关闭对话框
        dialog.setOnKeyListener { _: DialogInterface, keyCode: Int, event: KeyEvent ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_MENU) {
                dialog.dismiss()
                true
            }else{
                false
            }
        }
        dialog.setCanceledOnTouchOutside(true)
        // Every way of closing the dialog passes through here, including the preset buttons, the
        // menu key and a touch outside, so all of them save the speed.
        dialog.setOnDismissListener {
            // The long press doubles the speed chosen here.
            mPlayerSpeed = playerSpeed
            if (Prefs.isGlobalPlayerSpeed){
                Prefs.speed = playerSpeed
            }else{
                // Only the per-book value changes here; App.updateCurrentBook is expected to
                // persist it.
                App.currentBook!!.let {
                    it.playSpeed = playerSpeed
                    App.updateCurrentBook(it)
                }
            }
        }
        val bar = dialog.findViewById<SeekBar>(R.id.seekbar_speed)!!
        val text = dialog.findViewById<TextView>(R.id.text_speed)!!
        val buttonSpeedDown = dialog.findViewById<ImageButton>(R.id.button_speed_down)!!
        val buttonSpeedUp = dialog.findViewById<ImageButton>(R.id.button_speed_up)!!
        val buttonResetSpeed = dialog.findViewById<Button>(R.id.button_reset_speed)!!
        // Maps speed to seekbar progress with progress = 20 * speed - 1, giving 0.05 per step; for
        // example 1.0 gives 19 and 2.0 gives 39.
        bar.progress = (20 * playerSpeed - 1).toInt()
        text.text = getString(R.string.player_speed, playerSpeed.toString())
        bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Inverse mapping: progress 24 gives (24 + 1) / 20 = 1.25. Setting bar.progress in
                // code also lands here, which is how the buttons below change the speed.
                val speed = (progress + 1) / 20f
                text.text = getString(R.string.player_speed, speed.toString())
                playerSpeed = speed
                applySpeed()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // Each preset sets the progress for its speed (19 → 1.00, 24 → 1.25, 29 → 1.50, 34 → 1.75,
        // 39 → 2.00), which applies the speed through onProgressChanged, and then closes the
        // dialog.
        dialog.findViewById<Button>(R.id.speed1_00)!!.setOnClickListener {
            bar.progress = 19
            dialog.dismiss()
        }
        dialog.findViewById<Button>(R.id.speed1_25)!!.setOnClickListener {
            bar.progress = 24
            dialog.dismiss()
        }
        dialog.findViewById<Button>(R.id.speed1_50)!!.setOnClickListener {
            bar.progress = 29
            dialog.dismiss()
        }
        dialog.findViewById<Button>(R.id.speed1_75)!!.setOnClickListener {
            bar.progress = 34
            dialog.dismiss()
        }
        dialog.findViewById<Button>(R.id.speed2_00)!!.setOnClickListener {
            bar.progress = 39
            dialog.dismiss()
        }
        // Steps one notch (0.05x) down and closes; the up button does the same in the other
        // direction.
        buttonSpeedDown.setOnClickListener {
            bar.progress -= 1
            dialog.dismiss()
        }
        buttonSpeedUp.setOnClickListener {
            bar.progress += 1
            dialog.dismiss()
        }
        buttonResetSpeed.setOnClickListener {
            bar.progress = 19
            dialog.dismiss()
        }
    }

    override fun onBackPressed() {
        // The first back press only hides a visible controller, and the activity closes only when
        // the controller is already hidden.
        if (binding.playerView.isControllerFullyVisible) {
            binding.playerView.hideController()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Orientation follows App.isVideoHorizotal but still lets the sensor pick between the two
        // landscape or the two portrait directions.
        requestedOrientation = if (App.isVideoHorizotal) {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
        binding = ActivityFullScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Resets the picture-in-picture flag, which onPictureInPictureModeChanged and the pip
        // button later update.
        App.pip = false

        // With no shared player there is nothing to show, so the activity closes before anything
        // that reads App.currentBook or the player runs.
        if (App.exoPlayer == null) {
            finish()
            return
        }

        val book = App.currentBook!!
        // Same rule as in speedDialog, so the long-press doubling starts from the speed that is
        // really in use.
        mPlayerSpeed = if (false == Prefs.isGlobalPlayerSpeed) {
            if(book.playSpeed == 0.0f) book.playSpeed = 1.0f
            book.playSpeed
        } else {
            Prefs.speed
        }

        binding.playerView.player = App.exoPlayer
        // The controller opens only on taps or keys, not when playback state changes, and hides
        // again 2 s after it is shown.
        binding.playerView.controllerAutoShow=false
        binding.playerView.controllerShowTimeoutMs = 2000
        // The built-in previous and next buttons are hidden; the custom my_exo_prev and
        // my_exo_next buttons below post RxBus events instead.
        binding.playerView.setShowPreviousButton(false)
        binding.playerView.setShowNextButton(false)
        // Returning true for every event keeps the surface's own click handling from running, so
        // taps reach the click listener only through performClick on ACTION_UP.
        binding.playerView.videoSurfaceView?.setOnTouchListener { v, event ->
            val x = event.x
            val y = event.y
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    mStartX = x
                    mStartY = y
                    longPressDetected = false
                    initialBrightness = window.attributes.screenBrightness
                    if (initialBrightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
                        // When the window has no brightness override, the code reads the system
                        // setting and divides it by 255 to get the 0..1 scale that window
                        // brightness uses.
                        initialBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS) / 255f
                    }
                    initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                    maxStreamVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                    initialProgress = App.exoPlayer?.currentPosition ?: 0L
                    duration = App.exoPlayer?.duration ?: 0L

                    // 启动长按检测
                    longPressDisposable = AndroidSchedulers.mainThread().scheduleDirect({
                        VibratorHelper.tick(this)
                        longPressDetected = true
                        App.exoPlayer?.setPlaybackSpeed(mPlayerSpeed*2)
                        binding.fastforwardImage.animateShow()
                        // The task disposes its own handle when it runs; ACTION_UP restores the
                        // speed only when the handle is disposed.
                        longPressDisposable?.dispose()
                    }, LONG_PRESS_DURATION, TimeUnit.MILLISECONDS)
                }
                MotionEvent.ACTION_MOVE -> {
                    val moveX = event.x - mStartX
                    val moveY = event.y - mStartY

                    // Movement past 1% of the view size cancels the long press; once the long
                    // press has fired, later moves are ignored, so a long press never turns into a
                    // seek or an adjustment.
                    if (!longPressDetected && (abs(moveX) > v.width * 0.01 || abs(moveY) > v.height * 0.01)) {
                        longPressDisposable?.dispose()
                        if (isSeeking || isAdjustingBrightness || isAdjustingVolume) {
                            if (isSeeking) {
                                // Every 5 px of horizontal drag is one second; toLong truncates
                                // toward zero, and the target is clamped to 0..duration. Example:
                                // at 60 s, a drag of -500 px gives -100 s and a target of 0.
                                val offsetSeconds = moveX / 5
                                val sign = if (offsetSeconds < 0) "-" else "+"
                                val offsetTime = DateUtils.formatElapsedTime(abs(offsetSeconds).toLong())
                                val newPosition = min(max(initialProgress + offsetSeconds.toLong() * 1000, 0L), duration)
                                val timeProgress = DateUtils.formatElapsedTime(newPosition / 1000)
                                val durationStr = DateUtils.formatElapsedTime(duration / 1000)
                                binding.progressText.text = "$sign $offsetTime\n$timeProgress / $durationStr"
                            } else if (isAdjustingBrightness) {
                                // Dragging up (negative moveY) raises brightness, and one full
                                // view height covers the whole 0..1 range. Example: starting at
                                // 0.5, a drag up by half the height gives 1.0.
                                var newBrightness = (initialBrightness - moveY / v.height).coerceIn(0.0f..1f)
                                val layoutParams = window.attributes
                                layoutParams.screenBrightness = newBrightness
                                window.attributes = layoutParams
                                binding.brightnessText.text = "${(newBrightness * 100).toInt()} %"
                            } else if (isAdjustingVolume) {
                                // Works like brightness but scaled to the stream maximum. Example:
                                // with max 15 and a start of 7, a drag up by a third of the height
                                // gives 12, shown as 12*100/15 = 80 %.
                                var newVolume = (initialVolume - (moveY / v.height) * maxStreamVolume).coerceIn(0.0f..maxStreamVolume.toFloat())
                                binding.volumeText.text = "${(newVolume * 100).toInt() / maxStreamVolume} %"
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume.toInt(), 0)
                            }
                        } else if (abs(moveX) > v.width * 0.02 && abs(moveX) > abs(moveY)) {
                            // Seek offset restarts at zero here, so the small drag used to choose
                            // the mode does not move the playback position.
                            mStartX = event.x
                            isSeeking = true
                            binding.progressContainer.animateShow()
                            binding.progressText.text = "+ 00:00"
                        } else if (x < v.width / 2 && abs(moveY) > v.height * 0.02) {
                            isAdjustingBrightness = true
                            binding.brightnessContainer.animateShow()
                            binding.brightnessText.text = "${(initialBrightness * 100).toInt()} %"
                        } else if (x > v.width / 2 && abs(moveY) > v.height * 0.02) {
                            isAdjustingVolume = true
                            binding.volumeContainer.animateShow()
                            binding.volumeText.text = "${initialVolume * 100 / maxStreamVolume} %"
                        }
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // A long press ends here without seeking or clicking, and normal speed returns
                    // only if the timer task has already run.
                    if (longPressDetected) {
                        if (longPressDisposable != null) {
                            if (longPressDisposable!!.isDisposed) {
                                App.exoPlayer?.setPlaybackSpeed(mPlayerSpeed)
                                binding.fastforwardImage.animateHide()
                            }
                        }
                    } else if (isSeeking) {
                        // Computes the same clamped target as ACTION_MOVE, using the final x, and
                        // seeks there once on release.
                        val offsetSeconds = (event.x - mStartX) / 5
                        val sign = if (offsetSeconds < 0) "-" else "+"
                        val offsetTime = DateUtils.formatElapsedTime(abs(offsetSeconds).toLong())
                        val newPosition = min(max(initialProgress + offsetSeconds.toLong() * 1000, 0L), duration)
                        val timeProgress = DateUtils.formatElapsedTime(newPosition / 1000)
                        val durationStr = DateUtils.formatElapsedTime(duration / 1000)
                        binding.progressText.text = "$sign $offsetTime\n$timeProgress / $durationStr"

                        // 计算要跳转到的时间并设置进度
                        App.exoPlayer?.seekTo(newPosition)
                        isSeeking = false
                        binding.progressContainer.animateHide()
                    } else if (isAdjustingBrightness) {
                        isAdjustingBrightness = false
                        binding.brightnessContainer.animateHide()
                    } else if (isAdjustingVolume) {
                        isAdjustingVolume = false
                        binding.volumeContainer.animateHide()
                    } else {
                        // A touch that started no mode and no long press counts as a tap and goes
                        // to the surface's click listener.
                        v.performClick()
                    }
                    // Runs for every release or cancel, so a long-press timer that has not fired
                    // yet is cancelled and the next gesture starts clean.
                    longPressDetected = false
                    longPressDisposable?.dispose()
                }
            }
            true
        }

        binding.playerView.videoSurfaceView?.setOnClickListener {
            // A tap hides a visible controller at once; otherwise the controller appears after 500
            // ms so a second tap can cancel it.
            if (binding.playerView.isControllerFullyVisible) {
                binding.playerView.hideController()
            } else {
                if (disposable == null || disposable!!.isDisposed) {
                    // 延迟显示播放器控制面板
                    disposable =
                        AndroidSchedulers.mainThread().scheduleDirect({
                            binding.playerView.showController()
                            disposable?.dispose()
                        }, 500, TimeUnit.MILLISECONDS)
                }
            }
            // 检测双击
            val clickTime = SystemClock.elapsedRealtime()
            // Two clicks less than 500 ms apart count as a double-tap: the pending show is
            // cancelled and a PlayEvent is posted, 9 while playing and 8 otherwise.
            if (clickTime - lastTapTime < 500) {
                // 双击
                if (disposable != null) {
                    disposable?.dispose()
                }
                lastTapTime = 0
                binding.playerView.player?.let {
                    if (it.isPlaying) {
                        RxBus.post(RxEvent.PlayEvent(9))
                    } else {
                        RxBus.post(RxEvent.PlayEvent(8))
                    }
                }
            } else {
                lastTapTime = clickTime
            }
        }

        binding.playerView.subtitleView?.setStyle(
            CaptionStyleCompat(
            Color.WHITE,
            Color.TRANSPARENT,
            Color.TRANSPARENT,
            CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW,
            Color.BLACK,
            null
        ))
        // Subtitles are drawn white with a black drop shadow, at 0.02 below the saved fractional
        // size.
        binding.playerView.subtitleView?.setFractionalTextSize(Prefs.subtitleFontSize - 0.02f)
        binding.playerView.findViewById<View>(R.id.my_exo_prev).setOnClickListener {
            skipToPrevious()
        }
        binding.playerView.findViewById<View>(R.id.my_exo_next).setOnClickListener {
            skipToNext()
        }

        // The pip button is shown only on API 26 and up, and only on devices that report
        // picture-in-picture support.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            && packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            binding.playerView.findViewById<View>(R.id.exo_pip).visibility = View.VISIBLE
            binding.playerView.findViewById<View>(R.id.exo_pip)
                .setOnClickListener {
                    App.pip = true
                    enterPictureInPictureMode(
                        PictureInPictureParams.Builder().build()
                    )
                }
        }
        // Each press moves to the next mode, FIT → ZOOM → FILL → FIT; any other value falls back
        // to FIT.
        binding.playerView.findViewById<View>(R.id.exo_resize_mode)
            .setOnClickListener {
                when (resizeMode) {
                    AspectRatioFrameLayout.RESIZE_MODE_FIT -> {
                        betterToast(this, R.string.resize_mode_zoom)
                        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                    }
                    AspectRatioFrameLayout.RESIZE_MODE_ZOOM -> {
                        betterToast(this, R.string.resize_mode_fill)
                        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                    }
                    else -> {
                        betterToast(this, R.string.resize_mode_fit)
                        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    }
                }
                binding.playerView.resizeMode = resizeMode
            }

        // The title bar follows the controller, and the episode name is refreshed each time it
        // shows so it matches the current episode after a track change.
        binding.playerView.setControllerVisibilityListener(StyledPlayerView.ControllerVisibilityListener { visibility ->

            if (visibility == View.VISIBLE) {
                binding.titleBar.animateShow()
                val currentBook = App.currentBook!!
                binding.exoEpisodeTitle.text = currentBook.currentEpisodeName
            } else {
                binding.titleBar.animateHide()
            }
        })

        // Set last, after all setup has succeeded; onDestroy clears it.
        App.fullScreenRunning = true
    }

    override fun onDestroy() {
        App.fullScreenRunning = false
        // Detaches the shared player from this view before the activity is destroyed; the player
        // itself stays in App.
        binding.playerView.player = null
        App.pip = false
        longPressDisposable?.dispose()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when(keyCode){
            // Remote-control keys are consumed here; any other key goes to the default handling.
            KeyEvent.KEYCODE_MENU ->{                   //遥控器：菜单键
                speedDialog()
                return true
            }
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER ->{            //遥控器：确定键
                // Enter and D-pad center post code 7 and show the controller; left and right below
                // post 6 and 5 the same way.
                RxBus.post(RxEvent.PlayEvent(7))
                binding.playerView.showController()
                return true
            }
            KeyEvent.KEYCODE_DPAD_UP ->{                //遥控器：向上键
                // Up and down need two presses: the first shows the controller, and one made while
                // it is fully visible skips the track.
                if(binding.playerView.isControllerFullyVisible){
                    skipToPrevious()
                } else {
                    binding.playerView.showController()
                }
                return true
            }
            KeyEvent.KEYCODE_DPAD_DOWN ->{              //遥控器：向下键
                if(binding.playerView.isControllerFullyVisible){
                    skipToNext()
                } else {
                    binding.playerView.showController()
                }
                return true
            }
            KeyEvent.KEYCODE_DPAD_LEFT ->{              //遥控器：向左键
                RxBus.post(RxEvent.PlayEvent(6))
                binding.playerView.showController()
                return true
            }
            KeyEvent.KEYCODE_DPAD_RIGHT ->{             //遥控器：向右键
                RxBus.post(RxEvent.PlayEvent(5))
                binding.playerView.showController()
                return true
            }
            else -> return super.onKeyDown(keyCode, event)
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        App.pip = isInPictureInPictureMode
        // The platform method exists only from API 26, so super is called only there, while the
        // App flag is updated on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The immersive flag is not sticky, so bars opened by a swipe or a dialog stay until the
        // flags are set again; this runs each time the window regains focus.
        if (hasFocus) hideSystemUI()
    }
}
