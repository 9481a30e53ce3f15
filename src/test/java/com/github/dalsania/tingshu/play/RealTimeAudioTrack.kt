/*
 * Replaces Robolectric's AudioTrack shadow so the playback head follows SystemClock: play starts a
 * clock, each head query turns elapsed milliseconds into frames, pause freezes the count and flush
 * zeroes it.
 */
package com.github.dalsania.tingshu.play

import android.media.AudioTrack
import android.os.SystemClock
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAudioTrack
import kotlin.math.min

/**
 * An AudioTrack that plays in (Robolectric's) real time: Robolectric's own reports every written frame
 * as played at once, so ExoPlayer would run through a whole file in a few work loops.
 */
@Implements(AudioTrack::class)
class RealTimeAudioTrack : ShadowAudioTrack() {
    @RealObject
    private lateinit var track: AudioTrack
    private var playedFrames = 0L
    /**
     * -1 while not playing; otherwise the clock time that frames() last advanced from.
     */
    private var playingSince = -1L

    /** Frames advance with the clock while playing, but never past those written (an underrun stalls). */
    private fun frames(): Long {
        if (playingSince >= 0) {
            val now = SystemClock.elapsedRealtime()
            // At 44100 Hz, 200 ms adds 8820 frames, capped by the frames super reports, which are
            // all those written.
            playedFrames = min(super.getPlaybackHeadPosition().toLong(), playedFrames + (now - playingSince) * track.sampleRate / 1000)
            playingSince = now
        }
        return playedFrames
    }

    @Implementation
    override fun getPlaybackHeadPosition() = frames().toInt()

    @Implementation
    override fun play() {
        super.play()
        // A repeated play() keeps the running clock, so no elapsed time is lost.
        if (playingSince < 0) playingSince = SystemClock.elapsedRealtime()
    }

    @Implementation
    protected fun pause() {
        // Banks the time played so far before the clock stops.
        playedFrames = frames()
        playingSince = -1
        Shadow.directlyOn<Any, AudioTrack>(track, AudioTrack::class.java, "pause")
    }

    @Implementation
    override fun flush() {
        super.flush()
        playedFrames = 0
        if (playingSince >= 0) playingSince = SystemClock.elapsedRealtime()
    }
}
