/*
 * Exercises the ad SDK classes under Robolectric: native-render bidding, the mediation adapters a
 * host loads by class name, the splash skip countdown, the download service's command handling and
 * the permission requests of the SDK screens. Adapters report through one CallListener, which
 * appends each method name to calls and keeps its latest arguments in args. take() drains calls,
 * so each block asserts only its own sequence. idle() advances the paused main looper, optionally
 * across clock time, which is what drives the countdown; static SDK state such as bid tables,
 * fills and init flags is set per test and cleared afterwards.
 */
package com.github.dalsania.tingshu.ads

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.Service
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import cj.mobile.CJMobileAd
import cj.mobile.CJRenderNative
import cj.mobile.CJRewardVideo
import cj.mobile.listener.CJInitListener
import cj.mobile.listener.CJRenderListener
import cj.mobile.loader.GdtNativeLoader
import cj.mobile.loader.KsNativeLoader
import cj.mobile.loader.QmNativeLoader
import cj.mobile.util.CacheUtil
import cj.mobile.util.SdkConfig
import cj.mobile.zy.ad.widget.SkipView
import cn.jy.ad.sdk.activity.DelegateActivity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.mediation.ad.IMediationAdSlot
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomBase
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomInitLoader
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.interstitial.MediationCustomInterstitialLoader
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeLoader
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.reward.MediationCustomRewardVideoLoader
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.splash.MediationCustomSplashLoader
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig
import com.bytedance.sdk.openadsdk.mediation.custom.MediationRewardItem
import com.github.dalsania.tingshu.waitUntil
import com.qy.sdk.c.QYAdUtils
import com.qy.sdk.download.DownloadService
import com.qy.sdk.download.dl.DownloadInfo
import com.qy.sdk.download.manager.DownloadTaskManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdSdkTest {
    private val app = RuntimeEnvironment.getApplication()
    private val calls = mutableListOf<String>()
    /**
     * Keeps only the latest arguments per method name; a repeated callback overwrites the earlier
     * entry.
     */
    private val args = mutableMapOf<String, Array<out Any?>>()
    private val record = MediationCustomBase.CallListener { method, arguments -> calls += method; args[method] = arguments }

    /**
     * idleFor moves the looper clock forward by the given seconds and runs each task as it falls
     * due; 0 runs only the tasks due now.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun take() = calls.toList().also { calls.clear() }

    /**
     * A bare Activity whose content view is an empty FrameLayout that ads are shown into; idle()
     * lets the content attach first.
     */
    private fun screen(): Pair<Activity, FrameLayout> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        return activity to FrameLayout(activity).also { activity.setContentView(it); idle() }
    }

    /** The mediation host loads an adapter by its class name. */
    @Suppress("UNCHECKED_CAST")
    private fun <T : MediationCustomBase> plugIn(name: String) =
        (Class.forName("cj.mobile.help.gromore.$name").getDeclaredConstructor().newInstance() as T)
            .apply { callListener = record }

    /**
     * A 300x200 slot whose reward amount 10 and name coin come back in the reward test as 10f and
     * "coin".
     */
    private val slot = AdSlot(300, 200, object : IMediationAdSlot {
        override fun getRewardAmount() = 10
        override fun getRewardName() = "coin"
    })
    /**
     * The same slot id is the key the reward test puts into CJRewardVideo.fills.
     */
    private val config = MediationCustomServiceConfig("slot")

    @Test
    fun renderNativeTakesTheHighestBidAndFailsWithoutFill() {
        // The init outcome is ignored; the platform flags below are set directly instead.
        CJMobileAd.init(app, "app", object : CJInitListener {
            override fun initSuccess() {}
            override fun initFailed(msg: String?) {}
        })
        // SdkConfig is static, so these flags are set here and reset in finally.
        SdkConfig.gdtInit = true; SdkConfig.ksInit = true; SdkConfig.qmInit = true
        // A cached ad-position config with two waterfall entries (sort 300 and 200) and one
        // bidding entry; the loaders' bids tables then decide which entry answers.
        CacheUtil.putString(app, "adpos", """{"code":1,"rId":"r","lns":1,"data":[{"plat":"gdt","id":"g1","sort":300},
            {"plat":"ks-2","id":"k1","sort":200}],"bid":[{"plat":"qm","id":"q1"}]}""")
        // Loads once and waits for either callback: onLoad appends "onLoad" and onError appends
        // its code, so result holds exactly what was reported.
        fun load(): Pair<String, CJRenderNative> {
            var result = ""
            val native = CJRenderNative()
            native.loadAd(app, "pos", object : CJRenderListener {
                override fun onLoad() { result += "onLoad" }
                override fun onShow() {}
                override fun onClick() {}
                override fun onError(code: String, message: String) { result += code }
            })
            waitUntil { result != "" }
            idle()
            return result to native
        }
        try {
            // Bids of 300, 200 and 500: the bidding entry q1 at 500 is the highest, so the ad
            // comes from qm/q1.
            GdtNativeLoader.bids["g1"] = 300; KsNativeLoader.bids["k1"] = 200; QmNativeLoader.bids["q1"] = 500
            val (result, native) = load()
            assertEquals("onLoad", result)
            assertEquals("qm" to "q1", native.platform to native.adId)
            // With the bidding entry gone, the higher of 300 and 200 wins, giving gdt/g1.
            QmNativeLoader.bids.clear()
            load().second.let { assertEquals("gdt" to "g1", it.platform to it.adId) }
            // With no bids left nothing fills, and the error code comes back instead of onLoad.
            GdtNativeLoader.bids.clear(); KsNativeLoader.bids.clear()
            assertEquals("CJ-10004", load().first)
        } finally {
            // Runs even when an assertion fails, so other tests never see these static bids or
            // flags.
            GdtNativeLoader.bids.clear(); KsNativeLoader.bids.clear(); QmNativeLoader.bids.clear()
            SdkConfig.gdtInit = false; SdkConfig.ksInit = false; SdkConfig.qmInit = false
        }
    }

    @Test
    fun mediationAdaptersReportLoadShowClickAndClose() {
        val (activity, container) = screen()
        // Loading must wait until init reports done; take() then discards the init callbacks.
        val init = plugIn<MediationCustomInitLoader>("LYInitLoader")
        init.initializeADN(activity, MediationCustomInitConfig("app"), emptyMap())
        waitUntil { init.isInit }
        take()

        val splash = plugIn<MediationCustomSplashLoader>("LYSplashLoader")
        // The splash ad view becomes child 0 of the container and a SkipView child 1; clicking the
        // skip view dismisses the splash and removes both.
        splash.load(activity, slot, config); idle()
        splash.showAd(container); idle()
        container.getChildAt(0).performClick()
        (container.getChildAt(1) as SkipView).performClick()
        assertEquals(listOf("callLoadSuccess", "callSplashAdShow", "callSplashAdClicked", "callSplashAdDismiss"), take())
        assertEquals(0, container.childCount)

        // With biddingType 1 the success callback carries a price, which is checked below as 0.0.
        val interstitial = plugIn<MediationCustomInterstitialLoader>("LYInterstitialLoader").apply { biddingType = 1 }
        interstitial.load(activity, slot, config); idle()
        interstitial.showAd(activity); idle()
        val dialog = ShadowDialog.getLatestDialog()
        // The interstitial is shown as a dialog: clicking its content counts as an ad click and
        // dismissing it as the close.
        dialog.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).performClick()
        dialog.dismiss(); idle()
        assertEquals(listOf("callLoadSuccess", "callInterstitialShow", "callInterstitialAdClick", "callInterstitialClosed"), take())
        assertEquals(0.0, args["callLoadSuccess"]!![0])

        val native = plugIn<MediationCustomNativeLoader>("LYNativeExpressLoader")
        native.load(activity, slot, config); idle()
        // The native loader passes a list of ads as the first argument of callLoadSuccess, and
        // exactly one ad is expected in it.
        val ad = (args["callLoadSuccess"]!![0] as List<*>).single() as MediationCustomNativeAd
        // The ad needs the same listener as the loader, so that its render, show, click and
        // dislike callbacks land in calls too.
        ad.callListener = record
        ad.render()
        // Attaching the express view to the shown container reports callAdShow after idling; the
        // long-click below reports callDislikeSelected.
        container.addView(ad.expressView); idle()
        ad.expressView.performClick()
        ad.expressView.performLongClick()
        assertEquals(listOf("callLoadSuccess", "callRenderSuccess", "callAdShow", "callAdClick", "callDislikeSelected"), take())

        val reward = plugIn<MediationCustomRewardVideoLoader>("LYRewardLoader")
        // Marks this slot as having an ad; it is cleared right after showing so later tests see no
        // fill.
        CJRewardVideo.fills["slot"] = true
        reward.load(activity, slot, config); idle()
        reward.showAd(activity); idle()
        CJRewardVideo.fills.clear()
        assertEquals(listOf("callLoadSuccess", "callRewardVideoAdShow", "callRewardVideoComplete",
            "callRewardVideoRewardVerify", "callRewardVideoAdClosed"), take())
        (args["callRewardVideoRewardVerify"]!![0] as MediationRewardItem).let {
            // The reward amount comes back as a float, so the slot's 10 reads as 10f.
            assertEquals(10f to "coin", it.amount to it.rewardName)
        }
    }

    @Test
    fun splashSkipViewCountsDownAndCloses() {
        val (activity, container) = screen()
        val splash = plugIn<MediationCustomSplashLoader>("LYSplashLoader")
        splash.load(activity, slot, config); idle()
        splash.showAd(container); idle()
        val skip = container.getChildAt(1) as SkipView
        // The countdown starts at 5 and drops by one for each second of looper time.
        assertEquals("跳过 5", skip.text.toString())
        idle(1)
        assertEquals("跳过 4", skip.text.toString())
        assertEquals(listOf("callLoadSuccess", "callSplashAdShow"), take())
        // Five more seconds run past the end of the countdown, which dismisses the splash without
        // any click being recorded.
        idle(5)
        assertEquals(listOf("callSplashAdDismiss"), take())
        // Dismissal removes both the ad view and the skip view.
        assertEquals(0, container.childCount)
    }

    @Test
    fun downloadServiceRunsEachCommand() {
        // startService can only reach the service if the manifest declares it.
        assertNotNull(app.packageManager.resolveService(Intent(app, DownloadService::class.java), 0))
        // Replaces the static manager with a recorder; add and remove still call super so the real
        // bookkeeping runs.
        DownloadService.downloadManager = object : DownloadTaskManager() {
            override fun add(info: DownloadInfo) = super.add(info).also { calls += "add" }
            override fun pause(id: String) { calls += "pause $id" }
            override fun resume(id: String) { calls += "resume $id" }
            override fun remove(info: DownloadInfo) = super.remove(info).also { calls += "remove" }
            override fun find(id: String) { calls += "find $id" }
            override fun resumeAll() { calls += "resumeAll" }
            override fun stopAll() { calls += "stopAll" }
        }
        val info = DownloadInfo()
        // Builds a raw command intent; types 203, 205 and 204 are sent this way instead of through
        // the helpers.
        fun command(type: Int) = Intent(app, DownloadService::class.java).putExtra("type", type).putExtra("data", info)
        DownloadService.download(app, info)
        DownloadService.download(app, info)
        DownloadService.pause(app, "a")
        DownloadService.resume(app, "a")
        DownloadService.resumeAll(app)
        // Moves the recorded last download time one second earlier before the second resumeAll.
        DownloadService.lastDownloadTime -= 1000
        DownloadService.resumeAll(app)
        app.startService(command(203))
        app.startService(command(205))
        DownloadService.find(app, "a")
        app.startService(command(204))
        // The helpers only queue intents, which Robolectric records without running the service,
        // so each one is handed to onStartCommand here in send order.
        val controller = Robolectric.buildService(DownloadService::class.java).create()
        // nextStartedService returns null once the queue is empty, which ends the sequence.
        generateSequence { shadowOf(app).nextStartedService }.forEach {
            assertEquals(Service.START_STICKY, controller.get().onStartCommand(it, 0, 1))
        }
        // Ten commands were sent but only these seven calls reach the manager; the list fixes both
        // which calls get through and their order.
        assertEquals(listOf("add", "pause a", "resume a", "resumeAll", "remove", "stopAll", "find a"), calls)
        controller.destroy()
        // Destroying the service clears the static manager.
        assertNull(DownloadService.downloadManager)
    }

    @Test
    fun sdkScreensRequestTheirPermissions() {
        // On creation, with nothing granted, the screen requests three permissions with request
        // code 1024.
        val delegate = Robolectric.buildActivity(DelegateActivity::class.java).setup().get()
        shadowOf(delegate).lastRequestedPermission.let {
            assertEquals(listOf(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION), it.requestedPermissions.toList())
            assertEquals(1024, it.requestCode)
        }
        // A denial result (-1 is PERMISSION_DENIED) makes the screen finish.
        delegate.onRequestPermissionsResult(1024, arrayOf(READ_PHONE_STATE), intArrayOf(-1))
        assertTrue(delegate.isFinishing)

        val host = screen().first
        // checkPermission requests the utility's own permission list with request code 10.
        QYAdUtils.checkPermission(host)
        shadowOf(host).lastRequestedPermission.let {
            assertEquals(QYAdUtils.PERMISSIONS.toList(), it.requestedPermissions.toList())
            assertEquals(10, it.requestCode)
        }

        // Once every permission is granted, neither screen requests anything, and DelegateActivity
        // still finishes.
        shadowOf(app).grantPermissions(*QYAdUtils.PERMISSIONS)
        val granted = Robolectric.buildActivity(DelegateActivity::class.java).setup().get()
        assertNull(shadowOf(granted).lastRequestedPermission)
        assertTrue(granted.isFinishing)
        val grantedHost = screen().first
        QYAdUtils.checkPermission(grantedHost)
        assertNull(shadowOf(grantedHost).lastRequestedPermission)
    }
}
