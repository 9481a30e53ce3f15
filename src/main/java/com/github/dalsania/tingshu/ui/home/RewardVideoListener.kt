/*
 * Handles callbacks from a reward-video ad. onLoad shows the ad as soon as it is ready, and
 * onReward sets the shared flag. onClose then acts only if that flag is set: it picks a random
 * multiplier, adds that many flowers, extends the stored ad-free time and shows a dialog. On
 * error, a toast is shown on the UI thread.
 */
package com.github.dalsania.tingshu.ui.home

import cj.mobile.CJRewardVideo
import cj.mobile.listener.CJRewardListener

import com.github.dalsania.tingshu.extensions.betterToast
import com.github.dalsania.tingshu.utils.Prefs

import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Ref
import kotlin.random.Random

class RewardVideoListener(
        private val activity: MainActivity,
        private val isReward: Ref.BooleanRef,
        private val rewardVideo: CJRewardVideo
) : CJRewardListener {

    override fun onShow() {}

    override fun onVideoStart() {}

    override fun onVideoEnd() {}

    override fun onReward(message: String) {
        isReward.element = true
    }

    override fun onClose() {
        // Closing the ad without a reward changes nothing.
        if (!isReward.element) {
            return
        }
        //免广告时长增加12小时，有概率出现暴击
        val r = Random.nextInt(100)
        // Draws 0..99: 0–3 gives 5 (4%), 4–11 gives 4 (8%), 12–23 gives 3 (12%), 24–39 gives 2
        // (16%), and the rest gives 1 (60%).
        val multi = when (r) {
            in 0..3 -> 5
            in 4..11 -> 4
            in 12..23 -> 3
            in 24..39 -> 2
            else -> 1
        }
        var prefix = ""
        when (multi) {
            4 -> prefix += "\uD83C\uDF89\uD83C\uDF89\uD83C\uDF89\uD83C\uDF89\u606D\u559C\u51FA\u73B0\u66B4\u51FBx4!!!!\n"
            3 -> prefix += "\uD83C\uDF89\uD83C\uDF89\uD83C\uDF89\u606D\u559C\u51FA\u73B0\u66B4\u51FBx3!!!\n"
            2 -> prefix += "\uD83C\uDF89\uD83C\uDF89\u606D\u559C\u51FA\u73B0\u66B4\u51FBx2!!\n"
            5 -> prefix += "\uD83C\uDF89\uD83C\uDF89\uD83C\uDF89\uD83C\uDF89\uD83C\uDF89\u606D\u559C\u51FA\u73B0\u66B4\u51FBx5!!!!!\n"
        }

        val msg = "${prefix}免广告时长增加" + (if (multi == 1) "12" else "12x${multi} 共${12 * multi}") + "小时\n掉落${multi}朵小红花\uD83C\uDF38"

        Prefs.adFlowers += multi
        val currentTime = System.currentTimeMillis()
        // If the stored time has passed, the extension starts from now; otherwise it is added to
        // the ad-free time that is left.
        val time = Prefs.openAdTime.let {
            if (it < currentTime) {
                currentTime
            } else {
                it
            }
        }
        val newTime = time + TimeUnit.HOURS.toMillis(12) * multi

        val maxTime = currentTime + TimeUnit.DAYS.toMillis(7)
        // The stored time is capped at 7 days from now. For example, with 3 days left and a
        // multiplier of 5, adding 60 hours gives 5.5 days, which is under the cap.
        Prefs.openAdTime = if (newTime > maxTime) {
            maxTime
        } else {
            newTime
        }

        mapOf("position" to "赞赏支持")
        activity.showRewardDialog(msg)
    }

    override fun onClick() {}

    override fun onLoad() {
        rewardVideo.showAd(activity)
    }

    override fun onError(code: String, message: String) {
        // The toast is posted with runOnUiThread, so it is shown on the main thread.
        activity.runOnUiThread {
            betterToast(activity, "暂无激励广告")
        }
    }
}
