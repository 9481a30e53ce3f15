/*
 * Clips a view's outline to a square centred vertically in the view and inset by offset on every
 * side. It is a rounded rectangle with corner radius offset when the rect-cover preference is on,
 * otherwise a circle.
 */
package com.github.dalsania.tingshu.ui.play

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

import com.github.dalsania.tingshu.utils.Prefs

class CoverOutlineProvider(val offset: Int) :
    ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        // 在视图中垂直居中裁出一个正方形区域
        val heightOffset = (view.height - view.width) / 2
        // Example: a 100x160 view with offset 10 has heightOffset 30, so the square spans left 10,
        // top 40, right 90, bottom 120.
        if (Prefs.rectCover) {
            outline.setRoundRect(
                offset,
                heightOffset + offset,
                view.width - offset,
                view.width + heightOffset - offset,
                offset.toFloat()
            )
        } else {
            outline.setOval(
                offset,
                heightOffset + offset,
                view.width - offset,
                view.width + heightOffset - offset
            )
        }
    }
}
