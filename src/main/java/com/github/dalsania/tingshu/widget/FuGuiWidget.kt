/*
 * Shows the ad image from Prefs in the given ImageView with Glide, and a tap opens WebViewActivity
 * on the ad's click URL. It returns true whenever an ad image URL is set, also when the view was
 * already showing.
 */
package com.github.dalsania.tingshu.widget

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.github.dalsania.tingshu.ui.WebViewActivity
import com.github.dalsania.tingshu.utils.Prefs
import org.jetbrains.anko.startActivity

object FuGuiWidget {

    fun showFuGuiAds(context: Context, imageView: ImageView): Boolean {
        if (Prefs.adImageUrl.isNotEmpty()) {
            // Only a GONE view is set up, so repeated calls neither reload the image nor replace
            // the listener.
            if (imageView.visibility == View.GONE) {
                imageView.visibility = View.VISIBLE
                GlideApp.with(context).load(Prefs.adImageUrl).into(imageView)
                mapOf("show" to Prefs.adName)
                imageView.setOnClickListener {
                    context.startActivity<WebViewActivity>("title" to "广告", "url" to Prefs.adClickUrl)
                    mapOf("click" to Prefs.adName)
                }
            }
            return true
        }
        return false
    }
}
