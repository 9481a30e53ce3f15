/*
 * Draws the player's home-screen widgets from the app's current book and the player's play state.
 * Both providers share one update routine. It builds the large and small RemoteViews, wires each
 * button to a TingShuService action through a PendingIntent, pushes the views to every placed
 * widget of each provider, and then has Glide load the cover into that layout's image view. A
 * system refresh through onUpdate and a call from the app both draw the same way.
 */
package com.github.dalsania.tingshu.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import com.bumptech.glide.request.target.AppWidgetTarget
import com.github.dalsania.tingshu.App
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.TingShuService
import com.github.dalsania.tingshu.ui.play.PlayerActivity

/** The home-screen widget of layout_widget: cover, episode title and the playback buttons. */
open class PlayerWidget : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        update(context)
    }

    companion object {
        /**
         * Each button sends TingShuService an Intent carrying its own action, with the action
         * string's hash as the request code; FLAG_IMMUTABLE stops the launcher from filling in or
         * changing the Intent.
         */
        private fun action(context: Context, action: String) = PendingIntent.getService(
            context, action.hashCode(), Intent(context, TingShuService::class.java).setAction(action), PendingIntent.FLAG_IMMUTABLE
        )

        /** Shows the current book and whether it plays on every widget placed. */
        fun update(context: Context) {
            val manager = AppWidgetManager.getInstance(context)
            val book = App.currentBook
            // A null player counts as not playing, so the play button shows.
            val playing = App.exoPlayer?.playWhenReady == true
            val open = PendingIntent.getActivity(context, 0, Intent(context, PlayerActivity::class.java), PendingIntent.FLAG_IMMUTABLE)
            val large = RemoteViews(context.packageName, R.layout.layout_widget).apply {
                // Without a current book the app name is shown; a book with no episode name shows
                // as "Title - ".
                setTextViewText(R.id.widget_title, book?.let { "${it.title} - ${it.currentEpisodeName ?: ""}" } ?: context.getString(R.string.app_name))
                // Play and pause share one spot: exactly one of them is visible, and both send the
                // same toggle action.
                setViewVisibility(R.id.widget_play, if (playing) View.GONE else View.VISIBLE)
                setViewVisibility(R.id.widget_pause, if (playing) View.VISIBLE else View.GONE)
                setOnClickPendingIntent(R.id.widget_image, open)
                setOnClickPendingIntent(R.id.widget_play, action(context, TingShuService.ACTION_PLAY_PAUSE))
                setOnClickPendingIntent(R.id.widget_pause, action(context, TingShuService.ACTION_PLAY_PAUSE))
                setOnClickPendingIntent(R.id.widget_previous, action(context, TingShuService.ACTION_PREVIOUS))
                setOnClickPendingIntent(R.id.widget_next, action(context, TingShuService.ACTION_NEXT))
                setOnClickPendingIntent(R.id.widget_rewind, action(context, TingShuService.ACTION_REWIND))
                setOnClickPendingIntent(R.id.widget_fastforward, action(context, TingShuService.ACTION_FAST_FORWARD))
            }
            // The small layout has only a cover and play/pause, so no title or skip buttons are
            // set on it.
            val small = RemoteViews(context.packageName, R.layout.layout_small_widget).apply {
                setViewVisibility(R.id.widget_play_small, if (playing) View.GONE else View.VISIBLE)
                setViewVisibility(R.id.widget_pause_small, if (playing) View.VISIBLE else View.GONE)
                setOnClickPendingIntent(R.id.widget_image_small, open)
                setOnClickPendingIntent(R.id.widget_play_small, action(context, TingShuService.ACTION_PLAY_PAUSE))
                setOnClickPendingIntent(R.id.widget_pause_small, action(context, TingShuService.ACTION_PLAY_PAUSE))
            }
            // Each layout is paired with its own provider's widget IDs and with the image view
            // Glide should fill in that layout.
            for ((views, imageId, provider) in listOf(
                Triple(large, R.id.widget_image, PlayerWidget::class.java),
                Triple(small, R.id.widget_image_small, SmallPlayerWidget::class.java)
            )) {
                val ids = manager.getAppWidgetIds(ComponentName(context, provider))
                // Providers with no placed widgets are skipped, so no cover is loaded for them.
                if (ids.isEmpty()) continue
                // The views are sent first. The cover follows when Glide's AppWidgetTarget pushes
                // these same views, with the bitmap set, to the same IDs.
                manager.updateAppWidget(ids, views)
                if (book != null) {
                    // The application context ties the load to the app's lifetime rather than to a
                    // short-lived component. With no book, the image view keeps whatever the
                    // layout gives it.
                    GlideApp.with(context.applicationContext).asBitmap().load(book.coverUrl)
                        .into(AppWidgetTarget(context.applicationContext, imageId, views, *ids))
                }
            }
        }
    }
}

/** The small widget of layout_small_widget: cover and play/pause. */
class SmallPlayerWidget : PlayerWidget()
