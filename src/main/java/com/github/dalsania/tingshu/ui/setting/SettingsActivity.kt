/*
 * Hosts the app's settings screens, with one activity that holds a single container and a
 * preference fragment that fills it from one XML tree. When a user opens a nested
 * PreferenceScreen, the activity gets the callback and swaps in a fresh fragment rooted at that
 * screen's key, on the back stack. An integer extra read once in onCreate is kept in goToSettings.
 * The first fragment's onViewCreated reads it to open one sub-screen directly and then resets it
 * to 0. The fragment's click and change listeners write Prefs, start other activities, or run file
 * and network work on the io scheduler, reporting back on the main thread.
 */
package com.github.dalsania.tingshu.ui.setting

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.NotificationManagerCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.graphics.toColorInt
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.MultiSelectListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceScreen
import androidx.preference.SwitchPreference
import com.bumptech.glide.Glide
import com.github.dalsania.tingshu.App
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.extensions.audioCacheDir
import com.github.dalsania.tingshu.extensions.betterToast
import com.github.dalsania.tingshu.extensions.isDarkTheme
import com.github.dalsania.tingshu.extensions.startUrl
import com.github.dalsania.tingshu.ui.BaseActivity
import com.github.dalsania.tingshu.ui.SplashActivity
import com.github.dalsania.tingshu.ui.SplashActivity2
import com.github.dalsania.tingshu.ui.SplashActivity3
import com.github.dalsania.tingshu.ui.SplashActivity4
import com.github.dalsania.tingshu.utils.Prefs
import com.github.dalsania.tingshu.widget.ConfigUtil
import com.github.dalsania.tingshu.widget.RxBus
import com.github.dalsania.tingshu.widget.RxEvent
import com.github.dalsania.tingshu.widget.WebDAVUtil
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.startActivity
import java.io.File

class SettingsActivity : BaseActivity(), PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

    /**
     * Sub-screen to open on arrival, taken from the "go_to_settings" extra (0 means none, 1 to 8
     * pick a screen in SettingsFragment.onViewCreated). It is read only on first creation and set
     * back to 0 once the first fragment view has used it.
     */
    var goToSettings = 0

    /**
     * Folder-picker launcher, registered as a property initializer so registration happens before
     * the activity starts, which the Activity Result API requires. A null uri means the picker
     * closed without a choice, and the stored folder is then left as it was.
     */
    private val selectPath = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        uri ?: return@registerForActivityResult

        //更新目的地
        Prefs.localBookDirUri = uri
        // Asks the resolver to keep read and write access to the chosen tree after the app
        // restarts. Without this call the uri saved in Prefs.localBookDirUri would stop being
        // usable later.
        contentResolver.takePersistableUriPermission(uri, (Intent.FLAG_GRANT_READ_URI_PERMISSION
                or Intent.FLAG_GRANT_WRITE_URI_PERMISSION))

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // A recreated activity keeps the screens it restores, so it neither adds a root nor jumps.
        if (savedInstanceState == null) {
            // Only a first launch reads the extra. On recreation the restored back stack already
            // shows the screen the user was on, so a second jump would stack a duplicate.
            goToSettings = intent.getIntExtra("go_to_settings", 0)
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.settings, SettingsFragment())
                .commit()
        }
    }

    /**
     * Opens a nested PreferenceScreen as its own SettingsFragment rather than letting the library
     * handle it. The new fragment is rooted at pref.key, so setPreferencesFromResource in
     * onCreatePreferences builds only that sub-tree.
     */
    override fun onPreferenceStartScreen(
        caller: PreferenceFragmentCompat,
        pref: PreferenceScreen
    ): Boolean {
        val transaction = supportFragmentManager.beginTransaction()
        val fragment = SettingsFragment()
        val args = Bundle()
        // ARG_PREFERENCE_ROOT arrives as rootKey in onCreatePreferences. For example, the key
        // "pref_webdav_settings" shows only that screen's children.
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, pref.key)
        fragment.arguments = args
        transaction.setCustomAnimations(
            R.anim.fade_in,
            R.anim.fade_out,
            R.anim.fade_in,
            R.anim.fade_out
        )
        transaction.replace(R.id.settings, fragment, pref.key)
        // Because the transaction is on the back stack, Back (and Up, through onSupportNavigateUp)
        // pops back to the parent screen instead of finishing the activity.
        transaction.addToBackStack(pref.key)
        transaction.commit()
        // Returning true tells PreferenceFragmentCompat that navigation was handled, so it does
        // nothing further.
        return true
    }

    override fun onResume() {
        super.onResume()
        // Each time the settings come to the front, every notification the app has posted is
        // removed.
        NotificationManagerCompat.from(this).cancelAll()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up behaves like Back: it pops one sub-screen, or finishes the activity when only the
        // root is showing.
        onBackPressed()
        return true
    }

    /**
     * 申请外置存储空间目录
     */
    fun requestBooksDir() {
        try {
            // A null input opens the system folder picker with no suggested starting folder. If no
            // app on the device can handle the request, the exception is caught and a short toast
            // is shown instead.
            selectPath.launch(null)
        } catch (e: ActivityNotFoundException) {
            val toast = Toast.makeText(this, R.string.saf_not_supported, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * One fragment class serves the root and every nested screen; rootKey alone decides which part
     * of root_preferences it shows. All listeners are attached in onCreatePreferences, and
     * findPreference returns null for keys outside the current sub-tree, so each screen wires only
     * its own entries.
     */
    class SettingsFragment : PreferenceFragmentCompat() {

        /**
         * Holds the subscriptions added with addTo (ads-folder clearing and the WebDAV login
         * check), so onDestroyView can cancel them.
         */
        private val compositeDisposable = CompositeDisposable()

        /**
         * Counts About clicks for this fragment instance only. It starts again at 0 whenever the
         * fragment is recreated.
         */
        var clickCount = 0

        /**
         * Counts agreement clicks for this fragment instance. Reaching exactly 10 lifts the cache
         * limit.
         */
        var cacheClickCount = 0

        /**
         * Walks the tree depth-first: a group's children are tinted first, then the group's own
         * icon. Leaves without an icon are left untouched.
         */
        private fun tintIcons(preference: Preference, color: Int) {
            if (preference is PreferenceGroup) {
                for (i in 0 until preference.preferenceCount) {
                    val childPreference = preference.getPreference(i)
                    tintIcons(childPreference, color)
                }
            }
            preference.icon?.let { icon ->
                val wrappedIcon = DrawableCompat.wrap(icon).mutate()
                DrawableCompat.setTint(wrappedIcon, color)
                preference.icon = wrappedIcon
            }
        }

        @SuppressLint("CheckResult")
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            // This must come before setPreferencesFromResource, so that default values and every
            // read and write go to the "tingshu.prefs" file and not the default shared
            // preferences.
            preferenceManager.sharedPreferencesName = "tingshu.prefs"
            setPreferencesFromResource(R.xml.root_preferences, rootKey)
            
            // 设置图标着色：深色主题用浅灰，浅色主题用深灰
            val tintColor = if (isDarkTheme(requireContext())) "#CCCCCC".toColorInt() else "#444444".toColorInt()
            // Dark themes get #CCCCCC and light themes get #444444. The colour is applied once per
            // fragment creation to every icon in the current sub-tree.
            tintIcons(preferenceScreen, tintColor)

            // Each launcher-icon choice enables exactly one of the four splash activities and
            // disables the other three. For example, "2" leaves only SplashActivity3 enabled.
            // DONT_KILL_APP keeps the running process alive while the components change.
            findPreference<ListPreference>("current_icon")?.setOnPreferenceChangeListener { _, newValue ->
                if(newValue == "0"){
                    requireActivity().packageManager.setComponentEnabledSetting(
                        ComponentName(requireActivity(), SplashActivity::class.java),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP
                    )
                    requireActivity().packageManager.setComponentEnabledSetting(
                        ComponentName(requireActivity(), SplashActivity2::class.java),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP
                    )
                    requireActivity().packageManager.setComponentEnabledSetting(
                        ComponentName(requireActivity(), SplashActivity3::class.java),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP
                    )
                    requireActivity().packageManager.setComponentEnabledSetting(
                        ComponentName(requireActivity(), SplashActivity4::class.java),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP
                    )
                }else if(newValue == "1"){
                    requireActivity().packageManager.setComponentEnabledSetting(
                        ComponentName(requireActivity(), SplashActivity::class.java),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP
                    )
                    requireActivity().packageManager.setComponentEnabledSetting(
                        ComponentName(requireActivity(), SplashActivity2::class.java),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP
                    )
                    requireActivity().packageManager.setComponentEnabledSetting(
                        ComponentName(requireActivity(), SplashActivity3::class.java),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP
                    )
                    requireActivity().packageManager.setComponentEnabledSetting(
                        ComponentName(requireActivity(), SplashActivity4::class.java),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP
                    )
                }else if(newValue == "2"){
                    requireActivity().packageManager.setComponentEnabledSetting(
                        ComponentName(requireActivity(), SplashActivity::class.java),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP
                    )
                    requireActivity().packageManager.setComponentEnabledSetting(
                        ComponentName(requireActivity(), SplashActivity2::class.java),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP
                    )
                    requireActivity().packageManager.setComponentEnabledSetting(
                        ComponentName(requireActivity(), SplashActivity3::class.java),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP
                    )
                    requireActivity().packageManager.setComponentEnabledSetting(
                        ComponentName(requireActivity(), SplashActivity4::class.java),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP
                    )
                }else if(newValue == "3"){
                    requireActivity().packageManager.setComponentEnabledSetting(
                        ComponentName(requireActivity(), SplashActivity::class.java),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP
                    )
                    requireActivity().packageManager.setComponentEnabledSetting(
                        ComponentName(requireActivity(), SplashActivity2::class.java),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP
                    )
                    requireActivity().packageManager.setComponentEnabledSetting(
                        ComponentName(requireActivity(), SplashActivity3::class.java),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP
                    )
                    requireActivity().packageManager.setComponentEnabledSetting(
                        ComponentName(requireActivity(), SplashActivity4::class.java),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP
                    )
                }
                // The value is saved for any choice. A value other than "0" to "3" is stored but
                // changes no component.
                return@setOnPreferenceChangeListener true
            }

            findPreference<Preference>("clear_cover_cache_button")?.apply {
                setOnPreferenceClickListener {
                    // Disk caches are cleared on the io scheduler, because Glide's clearDiskCache
                    // must not run on the main thread. Then the three image folders under the
                    // external files directory are deleted.
                    Completable.fromCallable {
                        Glide.get(App.appContext).clearDiskCache()
                        File(App.appContext.getExternalFilesDir(null), "aliyun_images").deleteRecursively()
                        File(App.appContext.getExternalFilesDir(null), "baidu_images").deleteRecursively()
                        File(App.appContext.getExternalFilesDir(null), "smb_images").deleteRecursively()
                    }.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(onError = {
                        }, onComplete = {
                            Glide.get(App.appContext).clearMemory()
                            this@SettingsFragment.context?.let { Toast.makeText(it, R.string.cover_cache_cleared, Toast.LENGTH_SHORT).show() }
                        })
                    // After the background work completes, the memory cache is cleared on the main
                    // thread, as Glide requires, and a toast is shown only if the fragment is
                    // still attached. Errors are swallowed with no message.
                    true
                }
            }

            findPreference<Preference>("clear_audio_button")?.apply {
                setOnPreferenceClickListener {
                    // The cache is cleared only after the user confirms in the dialog. Failures
                    // during deletion show their own toast, and success shows another.
                    AlertDialog.Builder(requireContext())
                        .setTitle(R.string.clear_all_audio_cache)
                        .setMessage(R.string.delete_single)
                        .setPositiveButton(R.string.clear) { _, _ ->
                            Completable.fromCallable {
                                // Deletes each entry listed directly in the audio cache directory,
                                // working on the io scheduler.
                                audioCacheDir(requireContext()).listFiles()!!.forEach { file -> file.delete() }
                            }.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeBy(onError = {
                                this@SettingsFragment.context?.let { Toast.makeText(it, R.string.audio_cache_clear_failed, Toast.LENGTH_SHORT).show() }
                            }, onComplete = {
                                this@SettingsFragment.context?.let { Toast.makeText(it, R.string.audio_cache_cleared, Toast.LENGTH_SHORT).show() }
                            })
                        }
                        .setNegativeButton(R.string.cancel, null)
                        .show()
                    true
                }
            }

            findPreference<SwitchPreference>("is_skip_silence")?.apply {
                // This listener always returns false, so the framework never saves the new value
                // itself. The value is stored only by setting isChecked, which persists it.
                setOnPreferenceChangeListener { preference, newValue ->
                    if (newValue == true) {
                        AlertDialog.Builder(requireContext())
                            .setTitle(R.string.skip_silence)
                            .setMessage(R.string.skip_silence_warning)
                            .setPositiveButton(R.string.enable) { _, _ ->
                                (preference as SwitchPreference).isChecked = true
                            }
                            .setNegativeButton(R.string.cancel, null)
                            .show()
                        // Turning skip-silence on needs the dialog's confirmation first.
                        // Cancelling leaves the switch off.
                        false
                    } else {
                        (preference as SwitchPreference).isChecked = false
                        // Turning it off skips the dialog: the direct isChecked assignment above
                        // stores false.
                        false
                    }
                }
            }

            findPreference<Preference>("clear_ads_button")?.apply {
                setOnPreferenceClickListener {
                    // Deletes a fixed list of folders under the external cache directory and the
                    // external files directory. Each block is skipped when its directory is null,
                    // for example when external storage is unavailable.
                    Completable.fromCallable {
                        // The work runs inside the io callable, and the toast on completion is
                        // shown only while the fragment is still attached.
                        requireContext().externalCacheDir?.let { externalCache ->
                            File(externalCache, "com_qq_e_download").deleteRecursively()
                            File(externalCache, "ksadsdk").deleteRecursively()
                            File(externalCache, "pangle_com.byted.pangle").deleteRecursively()
                            File(externalCache, "com.ksad.warmup").deleteRecursively()
                            File(externalCache, "SigImageCache").deleteRecursively()
                            File(externalCache, "wind").deleteRecursively()
                        }
                        requireContext().getExternalFilesDir(null)?.let { externalFiles ->
                            File(externalFiles, "anythink_myoffer_download").deleteRecursively()
                            File(externalFiles, "Download/pangle_com.byted.pangle").deleteRecursively()
                            File(externalFiles, "ksadsdk").deleteRecursively()
                            File(externalFiles, "kwad_ex").deleteRecursively()
                            File(externalFiles, "pangle_com.byted.pangle").deleteRecursively()
                        }
                    }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onError = { }, onComplete = { this@SettingsFragment.context?.let { betterToast(it, "💣💥") } })
                    .addTo(compositeDisposable)
                    true
                }
            }

            // This mirrors skip-silence with the direction reversed. Switching off needs the OK
            // button in the dialog, while switching on is stored at once through isChecked.
            findPreference<SwitchPreference>("is_show_ads")?.apply {
                setOnPreferenceChangeListener { preference, newValue ->
                    if (newValue == false) {
                        AlertDialog.Builder(requireContext())
                            .setMessage(R.string.disable_ads)
                            .setPositiveButton(R.string.ok) { _, _ ->
                                (preference as SwitchPreference).apply {
                                    isChecked = false
                                    mapOf(
                                        "position" to "禁用除播放页所有广告"
                                    )
                                    requireContext()
                                }
                            }
                            .setNegativeButton(R.string.cancel, null)
                            .show()
                        // Returning false stops the framework from saving, so the switch stays on
                        // until the dialog's OK button sets it.
                        false
                    } else {
                        (preference as SwitchPreference).isChecked = true
                        false
                    }
                }
            }

            // The privacy entry and the agreement entry open the same activity, told apart by the
            // "type" extra (0 and 1).
            findPreference<Preference>("privacy_button")?.apply {
                setOnPreferenceClickListener {
                    this@SettingsFragment.context?.startActivity<WebViewAssetsActivity>("type" to 0)
                    true
                }
            }

            findPreference<Preference>("agreement_button")?.apply {
                setOnPreferenceClickListener {
                    this@SettingsFragment.context?.startActivity<WebViewAssetsActivity>("type" to 1)

                    // The count goes up after the page is started, so the tenth click in one
                    // fragment instance both opens the page and sets the limit.
                    cacheClickCount++

                    if (cacheClickCount == 10) {
                        // Prefs.maxCache is set to 9999 only when the count equals 10; later
                        // clicks do not set it again.
                        Prefs.maxCache = 9999
                        this@SettingsFragment.context?.let {
                            Toast.makeText(it, R.string.cache_limit_disable, Toast.LENGTH_SHORT)
                                .show()
                        }
                    }
                    true
                }
            }

            findPreference<Preference>("about_button")?.apply {
                setOnPreferenceClickListener {
                    // The "2.6.0" argument is formatted into about_msg. The fixed disclaimer text
                    // is appended after a blank line.
                    val about = getString(R.string.about_msg, "2.6.0")

                    val declare = about + "\n\n免责声明\n" +
                            "\n1.所有资源均为网友上传或者通过网络收集,我们仅提供一个搜集、展示、介绍、浏览及网友交流的平台,我们不对其内容的准确性、正确性、正当性、及时性、安全性、合法性等负责,亦不承担任何法律责任。" +
                            "\n2.鉴于本软件以非人工检索方式、根据您键入的关键字自动显示第三方网页的内容,除本软件注明之服务条款外，其他一切因使用本软件而可能遭致的意外、疏忽、侵权及其造成的损失（包括因下载被搜索链接到的第三方网站内容而感染电脑病毒),本软件对其概不负责,亦不承担任何法律责任。" +
                            "\n3.本软件的搜索结果根据您键入的关键字自动搜索获得并生成，不代表本软件赞成被搜索链接到的第三方网页上的内容或立场。" +
                            "\n4.您应该对使用本软件的结果自行承担风险，我们不做任何形式的保证。" +
                            "\n5.任何单位或个人认为我的听书提供服务的内容可能涉嫌侵犯其知识产权或信息网络传播权，应该及时向我的听书提出书面权利通知投诉，并提供身份证明、权属证明及详细侵权情况证明。我的听书在收到上述法律文件后，将会依法尽快断开相关链接内容。"

                    // Linkify.ALL marks web addresses, email addresses and phone numbers in the
                    // text as clickable spans.
                    val spanned = SpannableString(declare).apply {
                        Linkify.addLinks(this, Linkify.ALL)
                    }

                    val dialog = AlertDialog.Builder(requireContext())
                        .setTitle(R.string.about)
                        .setMessage(spanned)
                        .setPositiveButton(R.string.ok, null)
                        .show()

                    // The message TextView exists only after show(). Without LinkMovementMethod
                    // the spans would be drawn but taps on them would do nothing.
                    dialog.findViewById<TextView>(android.R.id.message)?.let {
                        it.movementMethod = LinkMovementMethod.getInstance()
                    }

                    // Each About click rewrites Prefs.enableBook. Only the twentieth click in this
                    // fragment instance sets it true; every other click, including the 21st, sets
                    // it false.
                    clickCount++

                    if (clickCount == 20) {
                        this@SettingsFragment.context?.let { betterToast(it, "🐮🍺") }
                        Prefs.enableBook = true
                    } else {
                        Prefs.enableBook = false
                    }

                    true
                }
            }

            // The two user-agent entries open the same activity and differ only in the "is_mobile"
            // flag.
            findPreference<Preference>("mobile_user_agent")?.apply {
                setOnPreferenceClickListener {
                    this@SettingsFragment.context?.startActivity<UserAgentActivity>("is_mobile" to true)
                    true
                }
            }

            findPreference<Preference>("desktop_user_agent")?.apply {
                setOnPreferenceClickListener {
                    this@SettingsFragment.context?.startActivity<UserAgentActivity>("is_mobile" to false)
                    true
                }
            }

            // This cast assumes the fragment is always hosted by SettingsActivity, which owns the
            // folder-picker launcher.
            findPreference<Preference>("local_book_path_button")?.run {
                setOnPreferenceClickListener {
                    (activity as SettingsActivity).requestBooksDir()
                    true
                }
            }

            findPreference<Preference>("local_book_tutorial_button")?.run {
                setOnPreferenceClickListener {
                    // Each of the three tutorial entries opens its own fixed help page through
                    // startUrl.
                    this@SettingsFragment.context?.startUrl("https://help.example/tutorial/%E6%9C%AC%E5%9C%B0%E4%B9%A6%E5%BA%93%E6%95%99%E7%A8%8B.html")
                    true
                }
            }

            findPreference<Preference>("baiduyun_book_tutorial_button")?.run {
                setOnPreferenceClickListener {
                    this@SettingsFragment.context?.startUrl("https://help.example/tutorial/%E7%99%BE%E5%BA%A6%E4%BA%91%E6%95%99%E7%A8%8B.html")
                    true
                }
            }

            findPreference<Preference>("aliyun_book_tutorial_button")?.run {
                setOnPreferenceClickListener {
                    this@SettingsFragment.context?.startUrl("https://help.example/tutorial/%E9%98%BF%E9%87%8C%E4%BA%91%E7%9B%98%E6%95%99%E7%A8%8B.html")
                    true
                }
            }

            findPreference<Preference>("baidu_book_button")?.run {
                setOnPreferenceClickListener {
                    // Each login entry starts its own activity without extras. The fragment learns
                    // nothing back from them.
                    this@SettingsFragment.context?.startActivity<BaiDuWebViewLoginActivity>()
                    true
                }
            }

            findPreference<Preference>("aliyun_new_login_button")?.run {
                setOnPreferenceClickListener {
                    this@SettingsFragment.context?.startActivity<AliYunNewWebViewLoginActivity>()
                    true
                }
            }

            findPreference<Preference>("open115_login_button")?.run {
                setOnPreferenceClickListener {
                    this@SettingsFragment.context?.startActivity<Open115LoginActivity>()
                    true
                }
            }

            findPreference<Preference>("user_picked_cover")?.run {
                setOnPreferenceClickListener {
                    this@SettingsFragment.context?.startActivity<SelectCoverActivity>()
                    true
                }
            }

            // The new mode is applied through AppCompatDelegate at once, and returning true also
            // stores the switch value.
            findPreference<SwitchPreference>("dark_by_system")?.run {
                setOnPreferenceChangeListener { preference, newValue ->
                    if (newValue == true) {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                    } else {
                        // Switching off forces the light theme; it does not keep whatever mode was
                        // in use before.
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                    }
                    true
                }
            }

            // A numeric keyboard is set each time the edit dialog binds its field.
            findPreference<EditTextPreference>("rewind_seconds_on_pause")?.run {
                setOnBindEditTextListener { editText ->
                    editText.inputType = InputType.TYPE_CLASS_NUMBER
                }
            }
            // Any integer up to 600 is kept, including 0; for example "30" is accepted. Text that
            // does not parse, or a value such as "700", stores "0" through the text setter and
            // returns false, so the typed value is dropped.
            findPreference<EditTextPreference>("rewind_seconds_on_pause")?.run {
                setOnPreferenceChangeListener { preference, newValue ->
                    val input = newValue.toString().toIntOrNull()
                    if (input != null && input <= 600) {
                        true
                    } else {
                        (preference as EditTextPreference).text = "0"
                        false
                    }
                }
            }

            findPreference<EditTextPreference>("forward_rewind_seconds")?.run {
                setOnBindEditTextListener { editText ->
                    editText.inputType = InputType.TYPE_CLASS_NUMBER
                }
            }
            // Only 1 to 600 seconds are accepted; for example "0", "601" or "" fail. A rejected
            // value shows a toast and stores "10" instead.
            findPreference<EditTextPreference>("forward_rewind_seconds")?.run {
                setOnPreferenceChangeListener { preference, newValue ->
                    val input = newValue.toString().toIntOrNull()
                    if (input != null && input <= 600 && input > 0) {
                        true
                    } else {
                        this@SettingsFragment.context?.let {
                            betterToast(it, R.string.enter_valid_seconds)
                        }
                        (preference as EditTextPreference).text = "10"
                        // The text setter has already persisted "10", so returning false only
                        // keeps the rejected input from overwriting it.
                        false
                    }
                }
            }

            findPreference<EditTextPreference>("minimum_silence_duration")?.run {
                setOnBindEditTextListener { editText ->
                    editText.inputType = InputType.TYPE_CLASS_NUMBER
                }
            }
            // A rejected value is replaced by "500", stored through the text setter. Any other
            // value that parses, such as "300", is kept as typed.
            findPreference<EditTextPreference>("minimum_silence_duration")?.run {
                setOnPreferenceChangeListener { preference, newValue ->
                    // Empty, zero, or a value too large to read as a number counts as unset.
                    if ((newValue.toString().toLongOrNull() ?: 0L) == 0L) {
                        (preference as EditTextPreference).text = "500"
                        // This false only blocks the typed value; the "500" written just above
                        // stays stored.
                        false
                    } else {
                        true
                    }
                }
            }

            findPreference<EditTextPreference>("webdav_password")?.run {
                // The password is stored at once, before the check reads it, whatever the
                // outcome of the check. The check lists Prefs.webdavAddress on the io scheduler.
                // On success it forces a sync, and on failure it shows a toast.
                setOnPreferenceChangeListener { _, newValue ->
                    Prefs.webdavPassword = newValue as String?
                    Single.fromCallable {
                        // The listing itself is discarded. Only whether the request throws
                        // matters, and that picks the toast and whether a sync runs.
                        WebDAVUtil.requireSardine().list(Prefs.webdavAddress)
                    }.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeBy(onError = {
                                this@SettingsFragment.context?.let {
                                    Toast.makeText(it, R.string.login_failed, Toast.LENGTH_SHORT).show()
                                }
                                it.printStackTrace()
                            }, onSuccess = {
                                this@SettingsFragment.context?.let {
                                    betterToast(it, R.string.login_success)
                                    // The sync starts only if the fragment is still attached when
                                    // the check succeeds.
                                    ConfigUtil(it).sync(true)
                                }
                            })
                            .addTo(compositeDisposable)
                    true
                }
            }

            // Switching auto-sync on starts an immediate sync. Switching it off only stores the
            // value.
            findPreference<SwitchPreference>("webdav_auto_sync")?.setOnPreferenceChangeListener { _, newValue ->
                if (newValue == true) {
                    ConfigUtil(requireContext()).sync(true)
                }
                true
            }

            // Both register entries open the same sign-up page through startUrl.
            findPreference<Preference>("webdav_register")?.apply {
                setOnPreferenceClickListener {
                    this@SettingsFragment.context?.startUrl("https://www.jianguoyun.com/d/login")
                    true
                }
            }

            findPreference<Preference>("webdav_play_register")?.apply {
                setOnPreferenceClickListener {
                    this@SettingsFragment.context?.startUrl("https://www.jianguoyun.com/d/login")
                    true
                }
            }

            // Choosing more than two buttons is refused with a toast and the old selection stays.
            // An accepted change is stored, and an event is posted on RxBus so subscribers learn
            // of it.
            findPreference<MultiSelectListPreference>("notification_buttons")?.setOnPreferenceChangeListener { preference, newValue ->
                if ((newValue as Set<String>).size > 2) {
                    context?.let { betterToast(it, R.string.max_two_buttons) }
                    false
                } else {
                    RxBus.post(RxEvent.UpdateNotificationButtonsEvent())
                    true
                }
            }
            // Below API 33 the entry is hidden, so its listener cannot fire there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                findPreference<MultiSelectListPreference>("notification_buttons")?.isVisible = false
            }
        }

        /**
         * clear() disposes the pending work but leaves the container usable, so a view recreated
         * on this same fragment can add new subscriptions.
         */
        override fun onDestroyView() {
            super.onDestroyView()
            compositeDisposable.clear()
        }

        /**
         * The jump is made from the first fragment's view. onNavigateToScreen goes through the
         * library to the activity's onPreferenceStartScreen, which commits a new fragment rooted
         * at that screen.
         */
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // Values map to screens: for example 2 opens "pref_webdav_settings" and 8 opens
            // "pref_open115_settings". A key missing from this fragment's tree, or any other
            // value, does nothing. The reset to 0 runs before the committed sub-screen creates its
            // view, so that fragment does not jump again.
            when ((activity as SettingsActivity).goToSettings) {
                1 -> {
                    findPreference<PreferenceScreen>("pref_cache_settings")?.let {
                        onNavigateToScreen(it)
                    }
                }
                2 -> {
                    findPreference<PreferenceScreen>("pref_webdav_settings")?.let {
                        onNavigateToScreen(it)
                    }
                }
                3 -> {
                    findPreference<PreferenceScreen>("pref_baidupan_settings")?.let {
                        onNavigateToScreen(it)
                    }
                }
                4 -> {
                    findPreference<PreferenceScreen>("pref_locallibrary_settings")?.let {
                        onNavigateToScreen(it)
                    }
                }
                5 -> {
                    findPreference<PreferenceScreen>("pref_smb_settings")?.let {
                        onNavigateToScreen(it)
                    }
                }
                6 -> {
                    findPreference<PreferenceScreen>("pref_webdav_play_settings")?.let {
                        onNavigateToScreen(it)
                    }
                }
                7 -> {
                    findPreference<PreferenceScreen>("pref_aliyun_settings")?.let {
                        onNavigateToScreen(it)
                    }
                }
                8 -> {
                    findPreference<PreferenceScreen>("pref_open115_settings")?.let {
                        onNavigateToScreen(it)
                    }
                }
            }
            (activity as SettingsActivity).goToSettings = 0
        }
    }
}
