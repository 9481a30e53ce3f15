/*
 * Holds every app setting as a Kotlin property backed by SharedPreferences. Simple values use the
 * pref delegate, which picks the typed getter and putter from the runtime type of the default.
 * Lists and maps use json, which stores Gson text under the key. Each property read goes back to
 * the preferences and each write is saved with apply, so no stored value is kept in a field. The
 * user-agent constants seed both the single-agent settings and the default agent lists.
 */
package com.github.dalsania.tingshu.utils

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.webkit.CookieManager
import com.github.dalsania.tingshu.App
import com.google.android.exoplayer2.ui.SubtitleView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Built-in user agents; each mobile pair and each desktop pair also forms the default list for its
 * kind of device.
 */
private const val MOBILE_UA =
    "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36"
private const val IPHONE_UA =
    "Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Mobile/15E148 Safari/604.1"
private const val PC_UA =
    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"
private const val MAC_UA =
    "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Safari/605.1.15"

/**
 * App settings in "tingshu.prefs", the file the settings screen writes, so a value shown there uses
 * the same key here. Collections are stored as JSON and every read returns a fresh copy, so a
 * change must be assigned back to be saved.
 */
object Prefs {
    /**
     * A getter, so the preferences are looked up on every access instead of being held in a field;
     * Android returns the same instance for a file name within a process.
     */
    private val prefs: SharedPreferences
        get() = App.appContext.getSharedPreferences("tingshu.prefs", Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * pref builds a delegate whose storage type follows the default: 30 reads with getInt, 1.0f
     * with getFloat, and a String or null default falls to getString. A nullable String needs an
     * explicit type argument, as in pref<String?>(key, null); without one, T would be inferred as
     * Nothing?.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> pref(key: String, default: T) = object : ReadWriteProperty<Any, T> {
        override fun getValue(thisRef: Any, property: KProperty<*>): T = with(prefs) {
            // The branch follows the runtime class of default, not T, so a null default always
            // takes getString. Sets are copied into a new HashSet because the set
            // SharedPreferences returns must not be modified.
            when (default) {
                is Boolean -> getBoolean(key, default)
                is Int -> getInt(key, default)
                is Long -> getLong(key, default)
                is Float -> getFloat(key, default)
                is Set<*> -> HashSet(getStringSet(key, default as Set<String>)!!)
                else -> getString(key, default as String?)
            } as T
        }

        // The branch follows the runtime type of value. Writing null to a String? property goes
        // through putString, which removes the key, so the next read returns the default.
        override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
            // All writes use apply: the file is written in the background while readers in this
            // process see the new value immediately.
            prefs.edit().apply {
                when (value) {
                    is Boolean -> putBoolean(key, value)
                    is Int -> putInt(key, value)
                    is Long -> putLong(key, value)
                    is Float -> putFloat(key, value)
                    is Set<*> -> putStringSet(key, value as Set<String>)
                    else -> putString(key, value as String?)
                }
            }.apply()
        }
    }

    /**
     * json stores a value as Gson text. The reified T lets TypeToken capture a full generic type
     * such as ArrayList<ExternalSourceSubscription>, so elements come back as their own class. A
     * missing key, or text that parses to null, yields default(), and because default is a lambda
     * each such read gets a new collection.
     */
    private inline fun <reified T> json(key: String, crossinline default: () -> T) =
        object : ReadWriteProperty<Any, T> {
            override fun getValue(thisRef: Any, property: KProperty<*>): T =
                prefs.getString(key, null)?.let { gson.fromJson<T>(it, object : TypeToken<T>() {}.type) }
                    ?: default()

            override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
                prefs.edit().putString(key, gson.toJson(value)).apply()
            }
        }

    // Settings screen
    var isShowAds by pref("is_show_ads", true)
    var isWebDAVAutoSync by pref("webdav_auto_sync", false)
    var webdavPassword by pref<String?>("webdav_password", null)
    var mobileUserAgent by pref("mobile_user_agent", MOBILE_UA)
    var desktopUserAgent by pref("desktop_user_agent", PC_UA)
    var userPickedCover by pref("user_picked_cover", "")
    var webdavAccount by pref<String?>("webdav_account", null)
    var webdavAddress by pref("webdav_address", "")
    var webdavDefaultPath by pref("webdav_default_path", "TingShu")
    var webdavPlayAccount by pref<String?>("webdav_play_account", null)
    var webdavPlayPassword by pref<String?>("webdav_play_password", null)
    var webdavPlayAddress by pref("webdav_play_address", "")
    var webdavAudioDefaultPath by pref("webdav_audio_default_path", "")
    var smbHost by pref("smb_host", "")
    var smbShareName by pref("smb_share_name", "")
    var smbPath by pref("smb_path", "")
    var smbUserName by pref("smb_user_name", "")
    var smbPassword by pref("smb_password", "")
    var isTitleMarquee by pref("is_title_marquee", false)
    var rectCover by pref("rect_cover", false)
    var rotateCover by pref("rotate_cover", true)
    var isEnableVideo by pref("is_enable_video", true)
    var isGlobalPlayerSpeed by pref("is_global_player_speed", false)
    var isAccurateSearch by pref("is_accurate_search", false)
    /** The default-cover list; a setting so that runs can point it at a local server. */
    var coverListUrl by pref("cover_list_url", "https://covers.example/api/covers/list.json")

    /**
     * Stored as the URI's string form. Setting null removes the key through putString, and a
     * missing key reads back as null.
     */
    var localBookDirUri: Uri?
        get() = prefs.getString("local_book_dir_uri", null)?.let { Uri.parse(it) }
        set(value) = prefs.edit().putString("local_book_dir_uri", value?.toString()).apply()

    // Accounts
    var baiduAccessToken by pref("baidu_access_token", "")
    var baiduCookies by pref("baidu_cookies", "")
    var aliAccessToken by pref("ali_access_token", "")
    var aliNewAccessToken by pref("ali_new_access_token", "")
    var aliNewDriveId by pref("ali_new_drive_id", "")
    var aliNewBackupDriveId by pref("ali_new_backup_drive_id", "")
    var aliNewResourceDriveId by pref("ali_new_resource_drive_id", "")
    /** API base addresses of the cloud drives (a local server in tests). */
    var baiduApiUrl by pref("baidu_api_url", "https://pan.baidu.com")
    var aliApiUrl by pref("ali_api_url", "https://openapi.alipan.com")
    /** The base address of 喜马拉雅's web JSON service (a local server in tests). */
    var ximalayaApiUrl by pref("ximalaya_api_url", "https://www.ximalaya.com")
    var open115AccessToken by pref("open115_access_token", "")
    var open115RefreshToken by pref("open115_refresh_token", "")
    /**
     * The L suffix makes this a Long setting read with getLong; with a plain 0 the value would be
     * stored and read as an Int.
     */
    var open115ExpireTime by pref("open115_expire_time", 0L)
    /** The 115 open API host; a setting so that runs can point it at a local server. */
    var open115BaseUrl by pref("open115_base_url", "https://proapi.115.com")
    /** The hosts of the 115 QR login, settings for the same reason. */
    var open115PassportUrl by pref("open115_passport_url", "https://passportapi.115.com")
    var open115QrcodeUrl by pref("open115_qrcode_url", "https://qrcodeapi.115.com")

    // Sources
    var selectedSourcesList by json<List<String>>("selected_sources_list") { emptyList() }
    /**
     * Lists of strings stored as JSON arrays; a missing key reads as a new empty list.
     */
    var deleteSourcesList by json<List<String>>("delete_sources_list") { emptyList() }
    var apiSourcesList by json<List<String>>("api_sources_list") { emptyList() }
    var userAddedSourcesList by json<MutableList<String>>("user_added_sources_list") { mutableListOf() }
    /**
     * The ArrayList element type makes Gson rebuild each ExternalSourceSubscription, including the
     * body fields supportUrl and remoteVersion, which Gson also writes.
     */
    var externalSourceSubscriptionList by json<ArrayList<ExternalSourceSubscription>>(
        "external_source_subscription_list"
    ) { ArrayList() }
    /**
     * Maps are stored as JSON objects of string pairs; a missing key reads as a new empty map.
     */
    var jarSourceCategories by json<MutableMap<String, String>>("jar_source_categories") { mutableMapOf() }
    var sourceCookies by json<MutableMap<String, String>>("source_cookies") { mutableMapOf() }
    var trendsList by json<List<Trend>>("trends_list") { emptyList() }
    var sourceTitles by json<MutableList<String>>("source_titles") { mutableListOf() }
    /**
     * Stored as a string set rather than JSON. Each read returns a new HashSet, so adding a title
     * has no effect until the set is assigned back.
     */
    var collapsedSourceTitles by pref("collapsed_source_titles", mutableSetOf<String>())
    var sourceColumns by pref("source_columns", 2)
    var lastSelectedSource by pref("last_selected_source", "")
    var lastSelectedSourceName by pref("last_selected_source_name", "")
    var checkedSourceGroup by pref("checked_source_group", "")
    var aggregateSearch by pref("aggregate_search", false)
    var lastSearchTabIndex by pref("last_search_tab_index", 0)
    var searchItemLayout by pref("search_item_layout", 0)

    // User agents
    val defaultMobileUAList: String = gson.toJson(listOf(MOBILE_UA, IPHONE_UA))
    /**
     * These equal the text json would store for the default lists of mobileUserAgents and
     * desktopUserAgents.
     */
    val defaultPCUAList: String = gson.toJson(listOf(PC_UA, MAC_UA))
    /**
     * These hold the built-in pairs until a list has been saved.
     */
    var mobileUserAgents by json<MutableList<String>>("mobile_user_agents") { mutableListOf(MOBILE_UA, IPHONE_UA) }
    var desktopUserAgents by json<MutableList<String>>("desktop_user_agents") { mutableListOf(PC_UA, MAC_UA) }

    // Favorites, files and player
    var favItemLayout by pref("fav_item_layout", 0)
    var sortType by pref("sort_type", 0)
    var lastFavCategoryTabIndex by pref("last_fav_category_tab_index", 0)
    var fileBrowseLayout by pref("file_browse_layout", 0)
    /**
     * A Float setting because the default is 1.0f.
     */
    var speed by pref("speed", 1.0f)
    /**
     * An Int holding an ARGB color.
     */
    var subtitleColor by pref("subtitle_color", Color.WHITE)
    /**
     * A Float setting, following the type of SubtitleView's default text-size fraction.
     */
    var subtitleFontSize by pref("subtitle_font_size", SubtitleView.DEFAULT_TEXT_SIZE_FRACTION)
    var maxCache by pref("max_cache", 100)
    /**
     * These defaults are strings, so the seconds and the silence duration are stored and read as
     * text, not as numbers.
     */
    var forwardRewindSeconds by pref("forward_rewind_seconds", "10")
    var rewindSecondsOnPause by pref("rewind_seconds_on_pause", "0")
    var isSkipSilence by pref("is_skip_silence", false)
    var minimumSilenceDuration by pref("minimum_silence_duration", "500")
    /**
     * A string set; each read returns a mutable HashSet copy.
     */
    var notificationButtons by pref("notification_buttons", setOf<String>())
    var episodeColumns by pref("episode_columns", 1)

    /** Sleep countdown: minutes, mode (0 this time, 1 every time, 2 after the screen locks), shake. */
    var countdownMinutes by pref("countdown_minutes", 30)
    var countdownMode by pref("countdown_mode", 0)
    var shakeSensitivity by pref("shake_sensitivity", 0)
    var shakeAction by pref("shake_action", 0)
    var enableBook by pref("enable_book", false)
    var isTermsAgreed by pref("is_terms_agreed", false)
    var isDarkBySystem by pref("dark_by_system", true)

    /** Whether the media now playing has a video track; not stored. */
    var hasVideo = false

    /** CookieManager throws when the device has no usable WebView. */
    val hasWebView: Boolean by lazy { runCatching { CookieManager.getInstance() }.isSuccess }

    // WebDAV sync state
    var favVersion by pref("fav_version", 0L)
    /**
     * Long settings that read as 0 until first stored.
     */
    var subscriptionVersion by pref("subscription_version", 0L)
    var bookMarkVersion by pref("book_mark_version", 0L)
    var currentBookVersion by pref("current_book_version", 0L)
    var playedTime by pref("played_time", 0L)

    // Ads
    var openAdTime by pref("open_ad_time", 0L)
    var adFlowers by pref("ad_flowers", 0)
    var adImageUrl by pref("ad_image_url", "")
    var adClickUrl by pref("ad_click_url", "")
    var adName by pref("ad_name", "")
}
