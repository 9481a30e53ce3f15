/*
 * When the navigation drawer opens, moves focus into the header, reads a comma-separated status
 * string from ConfigUtil on an IO thread and shows it in the header, where tapping the favorite
 * line opens a dialog listing every non-empty field with its label. While the drawer is open, a
 * timer also calls activity.updateOpenAdsTime about once a second. Both subscriptions go into the
 * activity's drawerDisposable, which is cleared when the drawer closes, stopping any pending read
 * and the timer together.
 */
package com.github.dalsania.tingshu.ui.home

import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.drawerlayout.widget.DrawerLayout

import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.widget.ConfigUtil

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class DrawerStatusListener(private val activity: MainActivity) : DrawerLayout.SimpleDrawerListener() {
    override fun onDrawerClosed(drawerView: View) {
        // clear disposes both subscriptions from onDrawerOpened but leaves the CompositeDisposable
        // usable, so the next opening can add to it again.
        activity.drawerDisposable.clear()
    }

    override fun onDrawerOpened(drawerView: View) {
        super.onDrawerOpened(drawerView)

        activity.headerView.findViewById<View>(R.id.container).requestFocus()

        Single.fromCallable {
            ConfigUtil(activity).statusText
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            it.printStackTrace()
                            activity.headerView.findViewById<View>(R.id.container_webdav_status).isVisible = false
                        },
                        onSuccess = {
                            if (it.replace(",", "").isNotEmpty()) {
                                // Reached only when something other than commas remains; a value
                                // made only of commas, such as ",,", takes the else branch and
                                // hides the container.
                                activity.headerView.findViewById<View>(R.id.container_webdav_status).isVisible = true
                                // split keeps empty fields, so "a,,c" gives three items with an
                                // empty middle one, and the click handler reads them by position.
                                val status = it.split(",")
                                activity.headerView.findViewById<TextView>(R.id.fav_status_text).apply {
                                    text = "${activity.getText(R.string.favorite)}: ${status[0]}"
                                    // The favorite line hides itself when the first field is
                                    // empty, even if the later fields have values.
                                    isVisible = status[0].isNotEmpty()
                                    setOnClickListener {
                                        // Each non-empty field adds one labelled line, in the
                                        // order favorite, bookmark, subs.
                                        var result = ""
                                        if (status[0].isNotEmpty()) {
                                            result += "${activity.getText(R.string.favorite)}: ${status[0]}"
                                        }
                                        if (status[1].isNotEmpty()) {
                                            result += "\n${activity.getText(R.string.bookmark)}: ${status[1]}"
                                        }
                                        if (status[2].isNotEmpty()) {
                                            result += "\n${activity.getText(R.string.subs)}: ${status[2]}"
                                        }

                                        result = result.removeSurrounding("\n")
                                        AlertDialog.Builder(activity)
                                                .setTitle(R.string.webdav_backup_time)
                                                .setMessage(result)
                                                .setPositiveButton(R.string.ok, null)
                                                .show()
                                    }
                                }
                            } else {
                                activity.headerView.findViewById<View>(R.id.container_webdav_status).isVisible = false
                            }
                        }
                ).addTo(activity.drawerDisposable)

        //更新免广告时间
        Flowable.interval(500, 1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The first tick comes 500 ms after opening and the rest follow every 1000 ms
                    // on the main thread, until the drawer closes and the disposable is cleared.
                    activity.updateOpenAdsTime()
                }
                .addTo(activity.drawerDisposable)
    }
}
