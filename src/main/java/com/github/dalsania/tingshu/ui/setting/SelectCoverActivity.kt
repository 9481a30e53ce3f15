/*
 * Lets the user choose a cover from a grid of remote URLs fetched from Prefs.coverListUrl, plus at
 * most one image picked through the system document picker. The choice, whether tapped in the grid
 * or picked as a document, is stored in Prefs.userPickedCover. `list` holds what the grid shows,
 * while `remoteCovers` keeps the fetched URLs so a locally picked entry can be told apart and
 * replaced. The fetch runs with Fuel on the io scheduler and delivers its result on the main
 * thread. Each subscription goes into compositeDisposable, which is cleared before every reload
 * and on destroy.
 */
package com.github.dalsania.tingshu.ui.setting

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.webkit.URLUtil
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.databinding.ActivitySelectCoverBinding
import com.github.dalsania.tingshu.extensions.getColorAccent
import com.github.dalsania.tingshu.extensions.isLandScape
import com.github.dalsania.tingshu.ui.BaseActivity
import com.github.dalsania.tingshu.ui.adapters.CoverAdapter
import com.github.dalsania.tingshu.utils.Prefs
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.json.jsonDeserializer
import com.github.kittinunf.fuel.rx.rxResponseObject
import com.google.android.material.color.MaterialColors
import com.google.gson.Gson
import timber.log.Timber
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class SelectCoverActivity : BaseActivity() {

    private lateinit var binding: ActivitySelectCoverBinding
    private val compositeDisposable: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    private var list = mutableListOf<String>()
    /**
     * Kept separate from list so a locally picked entry is never treated as a remote cover.
     */
    private var remoteCovers = listOf<String>()

    private val selectCover = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri: Uri? ->
        if (uri == null) {
            return@registerForActivityResult
        }
        if (!remoteCovers.contains(Prefs.userPickedCover)) {
            list.remove(Prefs.userPickedCover)
        }
        Prefs.userPickedCover = uri.toString()
        if (!list.contains(Prefs.userPickedCover)) {
            list.add(Prefs.userPickedCover)
        }
        refreshNotify()
        // The new pick was appended, so the last position shows it.
        binding.recyclerView.scrollToPosition(list.size - 1)
        // The permission is persisted so the stored URI stays readable after the app restarts.
        // Only reading is asked for, which every picked document grants.
        contentResolver.takePersistableUriPermission(
            uri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION
        )
    }

    /**
     * The first callback stores the tapped URL as the pick and redraws; the second does nothing.
     */
    private val listAdapter: CoverAdapter by lazy {
        CoverAdapter(
            { url ->
                Prefs.userPickedCover = url
                refreshNotify()
            },
            {
            }
        )
    }

    private fun loadData() {
        // Disposes any fetch still in flight, so repeated swipe-refreshes do not stack
        // subscriptions.
        compositeDisposable.clear()
        Fuel.get(Prefs.coverListUrl)
            .rxResponseObject(jsonDeserializer())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = {
                binding.swiperefreshLayout.isRefreshing = false
                it.printStackTrace()
                binding.stateLayout.showError()
            }, onSuccess = {
                binding.swiperefreshLayout.isRefreshing = false
                try {
                    // A response whose top level is not a JSON array fails here and lands in the
                    // catch, which shows the error state.
                    val array = it.array()
                    Timber.i(it.toString())
                    remoteCovers = Gson().fromJson(
                        array.toString(),
                        Array<String>::class.java
                    )
                        .toMutableList()
                    list.clear()
                    list.addAll(remoteCovers)
                    // A prior pick is re-added after the remote covers only if isValidUrl accepts
                    // it and the server list does not already contain it.
                    if (URLUtil.isValidUrl(Prefs.userPickedCover) && !remoteCovers.contains(
                            Prefs.userPickedCover
                        )
                    ) {
                        list.add(Prefs.userPickedCover)
                    }
                    // Here list itself is handed over, whereas refreshNotify hands over a copy.
                    listAdapter.submitList(list)
                    listAdapter.notifyDataSetChanged()
                    binding.stateLayout.showContent()
                } catch (e: Exception) {
                    e.printStackTrace()
                    binding.stateLayout.showError()
                }
            })
            .addTo(compositeDisposable)
    }

    private fun pickPhotos() {
        selectCover.launch(arrayOf("image/*"))
    }

    private fun refreshNotify() {
        // A fresh list on every call means the adapter never holds the same instance that list
        // refers to.
        val copy = arrayListOf<String>()
        copy.addAll(list)
        listAdapter.submitList(copy)
        listAdapter.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySelectCoverBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.stateLayout.setErrorText(getString(R.string.loading_error))
        // Four columns in landscape, two in portrait.
        val column = if (isLandScape(this)) {
            4
        } else {
            2
        }
        binding.recyclerView.layoutManager = GridLayoutManager(this, column)
        binding.recyclerView.adapter = listAdapter
        binding.swiperefreshLayout.setColorSchemeColors(getColorAccent())
        binding.swiperefreshLayout.setOnRefreshListener {
            loadData()
        }
        // Tints the fast-scroll handle with the theme's colorAccent, falling back to the
        // colorAccent resource.
        binding.fastscroller.handleDrawable?.setTint(
            MaterialColors.getColor(
                this,
                R.attr.colorAccent,
                ContextCompat.getColor(this, R.color.colorAccent)
            )
        )

        // The loading state shows until loadData calls showContent or showError.
        binding.stateLayout.showLoading()
        loadData()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.cover_select_menu, menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the pending fetch keeps its callbacks from touching views after the activity
        // is gone.
        compositeDisposable.clear()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.add) {
            pickPhotos()
            // The warning toast appears while the picker is opening.
            Toast.makeText(this, R.string.select_cover_warning, Toast.LENGTH_SHORT).show()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
