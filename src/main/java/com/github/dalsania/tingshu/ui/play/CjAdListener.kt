/*
 * Handles native express ad callbacks for the player screen. Errors are logged through Timber, and
 * each successfully loaded ad view replaces whatever the ad container held before. Show, click and
 * close events change no view.
 */
package com.github.dalsania.tingshu.ui.play

import android.view.View

import cj.mobile.listener.CJNativeExpressListener

import timber.log.Timber

class CjAdListener(private val activity: PlayerActivity) : CJNativeExpressListener {

    override fun onError(code: String?, message: String?) {
        Timber.e("CJMobile: $code, $message")
    }

    override fun loadSuccess(view: View) {
        activity.binding.adContainer.removeAllViews()
        activity.binding.adContainer.addView(view)
    }

    override fun onShow(view: View?) {
        mapOf("exposure" to activity.currentSource.name)
    }

    override fun onClick(view: View?) {

    }

    override fun onClose(view: View?) {

    }
}
