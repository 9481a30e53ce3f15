/*
 * A frame layout that switches between its XML children and three state views it adds after
 * inflation. Only the children present when inflation finishes count as content. show is the
 * single switch: it hides the content when leaving it, restores each child's saved visibility when
 * coming back, and shows at most one of the loading, empty and error views. Texts and listeners
 * can be changed at any time through the setters.
 */
package com.github.dalsania.tingshu.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Shows one of four states: its XML children (content), or a loading, empty or error view it
 * makes itself. The error view retries on click.
 */
class SimpleStateLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** The XML children, each with the visibility it had when the content was last shown. */
    private val contentViews = mutableMapOf<View, Int>()
    /**
     * Starts true so that the first switch to a state saves the children's visibilities.
     */
    private var contentShown = true
    private val loadingText = stateText("加载中…")
    private val loadingView = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        addView(ProgressBar(context))
        addView(loadingText)
    }
    private val emptyView = stateText("暂无数据")
    private val errorView = stateText("加载失败，点击重试")
    private var errorListener: (() -> Unit)? = null
    private var errorLongClickListener: (() -> Unit)? = null

    init {
        errorView.setOnClickListener { errorListener?.invoke() }
        errorView.setOnLongClickListener {
            errorLongClickListener?.invoke()
            // The long click is consumed only when a listener is set; otherwise the view returns
            // false and the system handles the long click as usual.
            errorLongClickListener != null
        }
    }

    private fun stateText(text: String) = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER
        // 16dp converted to pixels; at density 2.0 that is 32px on each side.
        val pad = (16 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The XML children are recorded before the state views are added, so those three are never
        // treated as content.
        for (i in 0 until childCount) getChildAt(i).let { contentViews[it] = it.visibility }
        val params = { LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT) }
        addView(loadingView, params())
        addView(emptyView, params())
        addView(errorView, params())
        // Starts in the content state with all three state views hidden.
        showContent()
    }

    fun setLoadingText(text: String) {
        loadingText.text = text
    }

    fun setEmptyText(text: String) {
        emptyView.text = text
    }

    fun setErrorText(text: String) {
        errorView.text = text
    }

    fun setErrorListener(listener: () -> Unit) {
        errorListener = listener
    }

    fun setErrorLongClickListener(listener: () -> Unit) {
        errorLongClickListener = listener
    }

    fun showContent() = show(null)

    fun showLoading() = show(loadingView)

    fun showEmpty() = show(emptyView)

    fun showError() = show(errorView)

    private fun show(state: View?) {
        // Returning to content restores each child's saved visibility, so a child the XML left
        // GONE stays GONE.
        if (state == null && !contentShown) {
            contentViews.forEach { (view, visibility) -> view.visibility = visibility }
        } else if (state != null && contentShown) {
            contentViews.keys.forEach {
                contentViews[it] = it.visibility
                it.visibility = View.GONE
            }
        }
        contentShown = state == null
        // Identity comparison picks the one state view to show; with null, all three are hidden.
        listOf(loadingView, emptyView, errorView).forEach {
            it.visibility = if (it === state) View.VISIBLE else View.GONE
        }
    }
}
