/*
 * Lets a seek bar set the current book's ending skip in half-second steps. Each change updates the
 * label in seconds and stores milliseconds on the book.
 */
package com.github.dalsania.tingshu.ui.play

import android.widget.SeekBar
import android.widget.TextView

import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.utils.Book

class SkipEndSeekListener(
    private val textSkipEnd: TextView,
    private val activity: PlayerActivity,
    private val currentBook: Book
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        textSkipEnd.text = activity.getString(R.string.skip_end, (progress * 0.5).toString())
        // Example: progress 20 gives the label 10.0 and a skipEnd of 10000 ms.
        currentBook.skipEnd = (seekBar.progress * 0.5 * 1000).toLong()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {

    }
}
