/*
 * Applies the colour picked in an AdapterView to subtitles. It saves the colour in Prefs, paints
 * the optional preview, and sets it as the caption text colour with a transparent background and
 * window and a black drop shadow.
 */
package com.github.dalsania.tingshu.ui.play

import android.graphics.Color
import android.view.View
import android.widget.AdapterView

import com.github.dalsania.tingshu.utils.Prefs
import com.google.android.exoplayer2.ui.CaptionStyleCompat

class SubtitleColorSelectedListener(
    private val colorList: List<Int>,
    private val colorPreview: View?,
    private val activity: PlayerActivity
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // position indexes colorList directly, so the adapter must list its colours in the same
        // order.
        val color = colorList[position]
        Prefs.subtitleColor = color
        colorPreview?.setBackgroundColor(color)
        activity.binding.playerView.subtitleView?.setStyle(
            CaptionStyleCompat(
                color,
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW,
                Color.BLACK,
                null
            )
        )
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
