package com.github.dalsania.tingshu.ui.home

import android.content.Context
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.view.accessibility.AccessibilityManager
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.core.view.isVisible
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import cj.mobile.CJRewardVideo
import com.github.dalsania.tingshu.App
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.databinding.DialogRewardBinding
import com.github.dalsania.tingshu.databinding.NavHeaderMainBinding
import com.github.dalsania.tingshu.extensions.isEmulator
import com.github.dalsania.tingshu.extensions.isWatch
import com.github.dalsania.tingshu.extensions.loadWithUA
import com.github.dalsania.tingshu.sources.Browsable
import com.github.dalsania.tingshu.sources.TingShuSourceHandler
import com.github.dalsania.tingshu.sources.impl.UnknownSource
import com.github.dalsania.tingshu.ui.BaseActivity
import com.github.dalsania.tingshu.ui.play.PlayerActivity
import com.github.dalsania.tingshu.ui.setting.ExternalSourceActivity
import com.github.dalsania.tingshu.ui.setting.SettingsActivity
import com.github.dalsania.tingshu.utils.Prefs
import com.github.dalsania.tingshu.widget.GlideApp
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.navigation.NavigationView
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.startActivity

/**
 * Home: the source grid, the chosen source's categories or files, favorites and history, switched
 * by the bottom app bar; the drawer holds the status header and the other screens.
 */
class MainActivity : BaseActivity() {
    lateinit var headerView: View
    val drawerDisposable = CompositeDisposable()
    private lateinit var header: NavHeaderMainBinding
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var bottomAppBar: BottomAppBar
    private var page = R.id.nav_sources

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer)
            .also { drawerLayout.addDrawerListener(it) }.syncState()
        drawerLayout.addDrawerListener(DrawerStatusListener(this))
        val navView = findViewById<NavigationView>(R.id.nav_view)
        headerView = navView.getHeaderView(0)
        header = NavHeaderMainBinding.bind(headerView)
        header.containerForumUser.isVisible = false
        header.containerAdsStatus.isVisible = isAdsAllowed()
        header.disableAppOpenAds.setOnClickListener { loadRewardVideo() }
        header.container.setOnClickListener { startActivity<PlayerActivity>() }
        navView.setNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.nav_source_manage -> startActivity<ExternalSourceActivity>()
                R.id.nav_settings -> startActivity<SettingsActivity>()
            }
            drawerLayout.closeDrawers()
            true
        }
        bottomAppBar = findViewById(R.id.bottom_app_bar)
        bottomAppBar.replaceMenu(R.menu.bottom_app_bar_menu)
        bottomAppBar.setOnMenuItemClickListener {
            showPage(it.itemId)
            true
        }
        if (savedInstanceState == null) {
            showPage(R.id.nav_sources)
        } else {
            page = savedInstanceState.getInt(STATE_PAGE, page)
            updateTitle()
        }
    }

    override fun onResume() {
        super.onResume()
        updateOpenAdsTime()
        showCurrentBook()
    }

    /** The drawer header shows the book being played; a tap opens the player. */
    private fun showCurrentBook() {
        val book = App.currentBook
        header.container.isVisible = book != null
        book ?: return
        header.bookNameText.text = book.title
        header.authorText.text = book.author
        header.artistText.text = book.artist
        header.episodeText.text = book.currentEpisodeName
        GlideApp.with(this).loadWithUA(book.coverUrl)
            .error(GlideApp.with(this).load(Prefs.userPickedCover)).into(header.coverImage)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_PAGE, page)
    }

    override fun onDestroy() {
        drawerDisposable.clear()
        super.onDestroy()
    }

    /** Back closes the drawer, goes up a folder, then returns to the source grid before leaving. */
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.home_container)
        when {
            drawerLayout.isDrawerOpen(GravityCompat.START) -> drawerLayout.closeDrawer(GravityCompat.START)
            fragment is FileBrowseFragment && fragment.goUp() -> Unit
            page != R.id.nav_sources -> showPage(R.id.nav_sources)
            else -> super.onBackPressed()
        }
    }

    /** Shows the categories (or the files, for a Browsable source) of Prefs.lastSelectedSource. */
    fun switchToSource() = showPage(R.id.nav_genre)

    fun showBottomAppBar() = bottomAppBar.performShow()

    private fun showPage(id: Int) {
        val fragment: Fragment = when (id) {
            R.id.nav_genre -> {
                val tingShu = TingShuSourceHandler.findSourceById(Prefs.lastSelectedSource)
                if (tingShu is UnknownSource) return showPage(R.id.nav_sources)
                if (tingShu is Browsable) FileBrowseFragment.newInstance(tingShu.sourceId)
                else MenuFragment.newInstance(tingShu.sourceId)
            }
            R.id.nav_favorites -> FavoriteContainerFragment()
            R.id.nav_history -> HistoryFragment()
            else -> SourceSelectFragment()
        }
        page = id
        supportFragmentManager.beginTransaction().replace(R.id.home_container, fragment).commit()
        updateTitle()
        showBottomAppBar()
    }

    private fun updateTitle() {
        supportActionBar?.title = when (page) {
            R.id.nav_genre -> Prefs.lastSelectedSourceName
            R.id.nav_favorites -> getString(R.string.favorite)
            R.id.nav_history -> getString(R.string.history)
            else -> getString(R.string.app_name)
        }
    }

    /** Reward videos are ads: none when ads are off, on emulators, watches or with TalkBack. */
    private fun isAdsAllowed(): Boolean {
        val am = getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        return Prefs.isShowAds && !isEmulator() && !isWatch(this) && !am.isTouchExplorationEnabled
    }

    /** Ad-free time left; an expiry more than 7 days ahead counts as none. */
    private fun openAdsTimeLeft(): Long {
        val left = Prefs.openAdTime - System.currentTimeMillis()
        return if (left > TimeUnit.DAYS.toMillis(7)) 0 else maxOf(left, 0)
    }

    fun updateOpenAdsTime() {
        val left = openAdsTimeLeft()
        header.disableAppOpenAds.text = if (left > 0) {
            getString(R.string.ad_free_left, DateUtils.formatElapsedTime(left / 1000))
        } else {
            getString(R.string.watch_video_no_ads)
        }
    }

    private fun loadRewardVideo() {
        val rewardVideo = CJRewardVideo()
        rewardVideo.setMainActivity(this).setListener(RewardVideoListener(this, Ref.BooleanRef(), rewardVideo))
        rewardVideo.loadAd(REWARD_AD_ID)
    }

    fun showRewardDialog(msg: String) {
        val left = openAdsTimeLeft()
        val binding = DialogRewardBinding.inflate(layoutInflater)
        binding.messageText.text = msg
        binding.flowersText.text = getString(R.string.ad_flowers, Prefs.adFlowers)
        binding.progressIndicator.max = TimeUnit.DAYS.toMinutes(7).toInt()
        binding.progressIndicator.progress = TimeUnit.MILLISECONDS.toMinutes(left).toInt()
        binding.textTimeleft.text = getString(R.string.ad_free_left, DateUtils.formatElapsedTime(left / 1000))
        AlertDialog.Builder(this)
            .setView(binding.root)
            .setPositiveButton(R.string.ok, null)
            .show()
        updateOpenAdsTime()
    }

    companion object {
        private const val STATE_PAGE = "page"
        private const val REWARD_AD_ID = "YOUR_REWARD_AD_ID"
    }
}
