/*
 * Shows and manages the app's extra audio-book sources: jar files loaded by TingShuSourceHandler,
 * and the JSON subscriptions that name a jar to download. Adding a source runs
 * addSubscriptionDialog, then addCustomSource fetches the JSON in the background, then downloadJar
 * saves the jar, persists the subscription and loads it. updateSource and updateJar follow the
 * same path for a source that already exists. Every change to Prefs or to the handler's jar list
 * ends with refreshList, which rebuilds the rows from that shared state. Network work is tracked
 * in compositeDisposable and requestList so the dialogs' cancel buttons and onDestroy can stop it.
 */
package com.github.dalsania.tingshu.ui.setting

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import cj.mobile.CJNativeExpress
import cj.mobile.listener.CJNativeExpressListener
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.databinding.ActivityExternalSourceBinding
import com.github.dalsania.tingshu.extensions.adClicked
import com.github.dalsania.tingshu.extensions.betterToast
import com.github.dalsania.tingshu.extensions.isEmulator
import com.github.dalsania.tingshu.extensions.isWatch
import com.github.dalsania.tingshu.extensions.shareText
import com.github.dalsania.tingshu.extensions.startUrl
import com.github.dalsania.tingshu.sources.TingShuSourceHandler
import com.github.dalsania.tingshu.ui.BaseActivity
import com.github.dalsania.tingshu.ui.WebViewActivity
import com.github.dalsania.tingshu.ui.adapters.ExternalSourceAdapter
import com.github.dalsania.tingshu.utils.ExternalSourceSubscription
import com.github.dalsania.tingshu.utils.Prefs
import com.github.dalsania.tingshu.utils.SourceManageItem
import com.github.dalsania.tingshu.utils.Utils
import com.github.dalsania.tingshu.widget.ConfigUtil
import com.github.dalsania.tingshu.widget.FuGuiWidget
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.requests.CancellableRequest
import com.github.kittinunf.result.Result
import timber.log.Timber
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Each row is a SourceManageItem pairing a loaded jar with its subscription; either side may be
 * null, and the first row has both null and stands for the built-in local, cloud-drive and LAN
 * sources.
 */
class ExternalSourceActivity : BaseActivity() {
    lateinit var binding: ActivityExternalSourceBinding
    /**
     * Rebuilt by refreshList and handed to the adapter; it is never edited in place.
     */
    private lateinit var list: MutableList<SourceManageItem>

    private val compositeDisposable = CompositeDisposable()
    /**
     * Lazy, so the ad SDK object is only created when loadBanner or onDestroy first uses it.
     */
    private val nativeExpress by lazy { CJNativeExpress() }

    /**
     * A tap opens SourceManageActivity for a row's jar, or for the internal sources on the
     * both-null first row; a subscription row with no jar ignores taps.
     */
    private val listAdapter by lazy {
        ExternalSourceAdapter(itemClickedListener = { sourceItem: SourceManageItem ->
            if (sourceItem.jarSource != null) {
                this@ExternalSourceActivity.startActivity<SourceManageActivity>(
                    "packageName" to sourceItem.jarSource.name,
                    "desc" to sourceItem.jarSource.desc
                )
            } else if (sourceItem.sourceSubscription == null) {
                this@ExternalSourceActivity.startActivity<SourceManageActivity>(
                    "packageName" to "internal",
                    "desc" to "本地|网盘|局域网"
                )
            }
        }, itemLongClickListener = { sourceItem: SourceManageItem ->
            sourceItem.sourceSubscription ?: sourceItem.jarSource ?: return@ExternalSourceAdapter
            val items = this.resources.getStringArray(R.array.sources_click_items)
                .toMutableList()
            val action = mutableListOf("label", "share", "update", "support", "delete")

            val containUrl = Prefs.apiSourcesList.contains(sourceItem.sourceSubscription?.url ?: "")
            var title = getString(R.string.subscription_source)
            if (sourceItem.sourceSubscription == null) {
                // Items and actions are trimmed at the same indexes so a tapped position still
                // maps to its action. Higher indexes go first so the lower ones don't shift. Here
                // support (3) and share (1) go, leaving label, update and delete for a jar that
                // has no subscription.
                items.removeAt(3)
                items.removeAt(1)
                action.removeAt(3)
                action.removeAt(1)
                title = getString(R.string.local_source)
            } else if (containUrl) {
                // A subscription whose URL is in Prefs.apiSourcesList is built in. Removing delete
                // (4), support (3) and share (1) leaves only label and update, so it can't be
                // deleted here.
                items.removeAt(4)
                items.removeAt(3)
                items.removeAt(1)
                action.removeAt(4)
                action.removeAt(3)
                action.removeAt(1)
                title = getString(R.string.built_in_source)
            } else if (sourceItem.sourceSubscription?.supportUrl.isNullOrEmpty()) {
                // Drops only support (3), giving label, share, update and delete.
                items.removeAt(3)
                action.removeAt(3)
            }
            // A subscription whose jar is missing or in conflict has no jar to label.
            if (sourceItem.jarSource == null) {
                items.removeAt(0)
                action.removeAt(0)
            }
            AlertDialog.Builder(this).setTitle(title)
                .setItems(items.toTypedArray())
                { _, i ->
                    when (action[i]) {
                        "share" -> {
                            // Share is only kept when a subscription exists, so the non-null
                            // assertion holds here.
                            shareText(this, sourceItem.sourceSubscription!!.url)
                        }
                        "update" -> {
                            if (sourceItem.sourceSubscription != null) {
                                // A subscription is updated by fetching its JSON again and
                                // downloading a new jar.
                                updateSource(sourceItem)
                            } else {
                                // A jar with no subscription is reloaded from its file in the jars
                                // folder. Its old sources are removed from the handler first so
                                // the reload does not add them twice.
                                try {
                                    val jarFile = File(
                                        (getExternalFilesDir(null)
                                            ?: this.filesDir).absolutePath + File.separator + "jars" + File.separator + sourceItem.jarSource!!.name + ".jar"
                                    )
                                    sourceItem.jarSource.sourceList.forEach {
                                        TingShuSourceHandler.safeRemoveSourceList(it)
                                    }
                                    TingShuSourceHandler.loadJarFile(jarFile)
                                    refreshList()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    // Its sources are already removed, so the list shows what is left.
                                    refreshList()
                                    betterToast(this, getString(R.string.external_source_update_failed, sourceItem.jarSource?.name))
                                }
                            }
                        }
                        "delete" -> {
                            delete(sourceItem)
                        }
                        "support" -> {
                            startUrl(sourceItem.sourceSubscription?.supportUrl)
                        }
                        "label" -> {
                            // Offers the categories declared by loaded jars together with those
                            // the user has already assigned; union drops names that appear in
                            // both.
                            val sourcesByCategory = TingShuSourceHandler.jarSourceList.filter {
                                it.category.isNotEmpty()
                            }.groupBy {
                                it.category
                            }.toMutableMap()

                            val items = sourcesByCategory.keys.union(Prefs.jarSourceCategories.values).toTypedArray()
                            AlertDialog.Builder(this).setTitle(R.string.edit_category)
                                .setItems(items) { _, index ->
                                    Prefs.jarSourceCategories = Prefs.jarSourceCategories.apply {
                                        // The map is keyed by jar name. Assigning it back to the
                                        // property sends the change through the Prefs setter
                                        // rather than only mutating the copy that was read.
                                        this[sourceItem.jarSource!!.name] = items[index]
                                    }
                                    refreshList()
                                }
                                .setPositiveButton(R.string.add_category) { _, _ ->
                                    addCategory(sourceItem.jarSource!!.name)
                                }
                                .setNeutralButton(R.string.delete_catetory) { _, _ ->
                                    Prefs.jarSourceCategories = Prefs.jarSourceCategories.apply {
                                        // Deleting the category removes only this jar's entry; the
                                        // category name stays on offer while other jars still use
                                        // it.
                                        remove(sourceItem.jarSource!!.name)
                                    }
                                    refreshList()
                                }
                                .setNegativeButton(R.string.cancel, null)
                                .show()
                        }
                    }
                }.show()
        })
    }

    /**
     * Lets the user type a new category name and assign it to the given jar in one step.
     */
    private fun addCategory(jarName: String) {
        val frameLayout = FrameLayout(this)
        val padding16 = dip(16)
        frameLayout.setPadding(padding16, 0, padding16, 0)
        val editText = EditText(this)
        frameLayout.addView(editText)

        AlertDialog.Builder(this).setTitle(R.string.add_category)
            .setView(frameLayout)
            .setPositiveButton(R.string.ok) { _, _ ->
                val label = editText.text.toString()
                // A blank name is ignored without feedback and nothing is stored.
                if (label.isNotBlank()) {
                    Prefs.jarSourceCategories = Prefs.jarSourceCategories.apply {
                        this[jarName] = label
                    }
                    refreshList()
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * Resolves the user's input to a subscription JSON on an IO thread, then checks it on the main
     * thread against stored subscriptions before starting a download. Cancelling the dialog clears
     * compositeDisposable, which drops the pending result.
     */
    private fun addCustomSource(url: String) {
        val dialog = AlertDialog.Builder(this)
            .setMessage(R.string.parsing_source)
            .setNegativeButton(R.string.cancel) { _, _ ->
                compositeDisposable.clear()
            }
            .show()
        // Written on the IO thread and read later in onSuccess; the Single chain makes sure the
        // write happens before that read.
        var sourceUrl = url
        Single.fromCallable {
            // A purely numeric input is an id that is looked up in the source index
            if (TextUtils.isDigitsOnly(url)) {
                // Example: input "42" fetches the index and replaces sourceUrl with the value
                // under key "42". A missing key makes getString throw, and onError reports the
                // load failure.
                val indexJson = Utils.httpGet(
                    "https://sources.example/api/sources/i.json",
                    "User-Agent:${Prefs.mobileUserAgent}"
                )
                sourceUrl = JSONObject(indexJson).getString(url)
            }
            // Invalid JSON throws here, so it also ends in onError rather than onSuccess.
            JSONObject(
                Utils.httpGet(
                    sourceUrl,
                    "User-Agent:${Prefs.mobileUserAgent}"
                )
            )
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = {
                it.printStackTrace()
                dialog.setMessage(getString(R.string.external_source_load_failed, url))
            }, onSuccess = { json ->
                try {
                    val newVersion = json.getInt("version")
                    val newEntryPackage = json.getString("entry_package")
                    // The package name becomes a file name, so a name that leaves the jars folder
                    // is rejected. The IllegalArgumentException from require is caught below and
                    // shown as a load failure.
                    require(isInJarsDir(newEntryPackage)) { "entry_package: $newEntryPackage" }
                    val newDownloadUrl = json.getString("download_url")
                    val supportUrl = json.optString("support_url")
                    val externalSourceSubscriptionList = Prefs.externalSourceSubscriptionList
                    // A match by URL or by package both count, so a different URL that ships the
                    // same package is treated as the same source.
                    val existing = externalSourceSubscriptionList
                        .find { it.url == sourceUrl || it.entryPackage == newEntryPackage }
                    // Example: stored version 3 and new version 3 shows that the source exists;
                    // new version 4 goes on to download and replace it.
                    if (existing != null && existing.version >= newVersion) {
                        dialog.setMessage(getString(R.string.source_exists))
                    } else {
                        dialog.dismiss()
                        val sourceSubscription =
                            ExternalSourceSubscription(
                                sourceUrl,
                                newVersion,
                                newEntryPackage,
                                newDownloadUrl
                            ).also { it.supportUrl = supportUrl }
                        // The list is passed on so downloadJar can replace the old entry and save
                        // the list once the file is in place.
                        downloadJar(externalSourceSubscriptionList, sourceSubscription)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    dialog.setMessage(getString(R.string.external_source_load_failed, url))
                }
            }).addTo(compositeDisposable)
    }

    /**
     * Builds both file names the downloads use, entryPackage plus ".jar" and plus ".tmp", and
     * resolves them with canonicalPath, which removes ".." parts. Both must start with the jars
     * folder's path plus a separator. Example: "abc" gives jars/abc.jar, which passes; "../abc"
     * resolves to the folder above and fails. The trailing separator also keeps a sibling folder
     * whose name begins with "jars" from passing.
     */
    private fun isInJarsDir(entryPackage: String): Boolean {
        val jarsDir = File((getExternalFilesDir(null) ?: this.filesDir).absolutePath + File.separator + "jars")
        val base = jarsDir.canonicalPath + File.separator
        return listOf(".jar", ".tmp").all {
            File(jarsDir, entryPackage + it).canonicalPath.startsWith(base)
        }
    }

    private fun addSubscriptionDialog() {
        val frameLayout = FrameLayout(this)
        val padding16 = dip(16)
        frameLayout.setPadding(padding16, 0, padding16, 0)
        val editText = EditText(this)
        frameLayout.addView(editText)
        editText.hint = getString(R.string.add_source_hint)
        // primaryClip or its text may be null; the safe-call chain then yields null and the field
        // stays empty.
        val clipText = (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip
            ?.getItemAt(0)?.text?.toString()?.trim()
        // Only clipboard text containing ".json" is filled in. A bare numeric id has to be typed.
        if (clipText?.contains(".json") == true) {
            editText.setText(clipText)
        }
        AlertDialog.Builder(this).setTitle(R.string.add_ua)
            .setView(frameLayout)
            .setPositiveButton(R.string.ok) { _, _ ->
                val input = editText.text.toString().trim()
                // The input is already trimmed, so whitespace-only input takes the empty-input
                // branch.
                if (!input.isNullOrBlank()) {
                    addCustomSource(input)
                } else {
                    Toast.makeText(this, R.string.input_empty, Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * After confirmation, removes every trace of a row: the subscription from both Prefs lists,
     * the jar file, its sources in the handler, and its handler entry. A row may have only one of
     * the two parts, so each part is handled separately.
     */
    private fun delete(sourceItem: SourceManageItem) {
        AlertDialog.Builder(this)
            .setTitle(R.string.delete_question)
            .setPositiveButton(R.string.ok) { _, _ ->
                sourceItem.sourceSubscription?.let {
                    // Removing the URL from userAddedSourcesList matters: refreshList drops any
                    // subscription whose URL is in neither this list nor apiSourcesList.
                    Prefs.userAddedSourcesList = Prefs.userAddedSourcesList.apply {
                        remove(it.url)
                    }
                    Prefs.externalSourceSubscriptionList =
                        Prefs.externalSourceSubscriptionList.apply {
                            removeAll { s -> s.url == it.url }
                        }
                    // Sends the changed subscription list off through ConfigUtil after the local
                    // lists are saved.
                    ConfigUtil(this@ExternalSourceActivity).uploadSubscriptions()
                }
                sourceItem.jarSource?.let {
                    val jarFile = File(
                        (getExternalFilesDir(null)
                            ?: this@ExternalSourceActivity.filesDir).absolutePath + File.separator + "jars" + File.separator + it.name + ".jar"
                    )
                    jarFile.delete()
                    it.sourceList.forEach {
                        TingShuSourceHandler.safeRemoveSourceList(it)
                    }
                    // Matches by the file's base name, which is the jar's name, so every handler
                    // entry for this jar is removed.
                    TingShuSourceHandler.jarSourceList.removeAll { it.name == jarFile.nameWithoutExtension }
                }
                refreshList()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * Downloads a new subscription's jar into a ".tmp" file and only moves it to ".jar" after
     * success, so a failed or cancelled download never replaces the jar name. On success it saves
     * the subscription, loads the jar and refreshes the list.
     */
    private fun downloadJar(
        externalSourceSubscriptionList: ArrayList<ExternalSourceSubscription>,
        sourceSubscription: ExternalSourceSubscription
    ) {
        val externalFilesDir = getExternalFilesDir(null) ?: this.filesDir
        val jarFile = File(
            externalFilesDir.absolutePath + File.separator + "jars" + File.separator + sourceSubscription.entryPackage + ".tmp"
        )
        val dialog = AlertDialog.Builder(this)
            .setMessage(R.string.downloading)
            .setNegativeButton(R.string.cancel) { _, _ ->
                requestList.forEach {
                    it.cancel()
                }
                requestList.clear()
            }
            .show()
        val request = Fuel.download(sourceSubscription.downloadUrl)
            .fileDestination { _, _ ->
                jarFile
            }
            .response { result ->
                when (result) {
                    is Result.Failure -> {
                        // UI changes from the download callback are posted with runOnUiThread.
                        runOnUiThread {
                            dialog.setMessage(
                                getString(
                                    R.string.external_source_update_failed,
                                    sourceSubscription.downloadUrl
                                )
                            )
                            requestList.clear()
                        }
                    }
                    is Result.Success -> {
                        val output = File(
                            externalFilesDir.absolutePath + File.separator + "jars" + File.separator + sourceSubscription.entryPackage + ".jar"
                        )
                        // The old jar is deleted first, since renameTo may not replace a file that
                        // already exists.
                        if (output.exists()) {
                            output.delete()
                        }
                        jarFile.renameTo(output)
                        // Removing by URL before adding keeps one entry per URL when a newer
                        // version replaces an old one.
                        externalSourceSubscriptionList.removeAll { s -> s.url == sourceSubscription.url }
                        externalSourceSubscriptionList.add(sourceSubscription)
                        Prefs.externalSourceSubscriptionList = externalSourceSubscriptionList
                        // Recording the URL as user-added keeps refreshList from pruning this
                        // subscription.
                        Prefs.userAddedSourcesList = Prefs.userAddedSourcesList.apply {
                            add(sourceSubscription.url)
                        }
                        ConfigUtil(this).uploadSubscriptions()

                        // The jar is loaded before the UI refresh so the new row can be paired
                        // with its loaded jar.
                        TingShuSourceHandler.loadJarFile(output)
                        runOnUiThread {
                            refreshList()
                            betterToast(
                                this,
                                this.getString(R.string.external_source_download_success)
                            )
                            requestList.clear()
                            dialog.dismiss()
                        }
                    }
                }
            }
        // Tracked so the dialog's cancel button and onDestroy can stop it.
        requestList.add(request)
    }

    /**
     * Shows one banner: FuGuiWidget's own ad if it shows one, otherwise an SDK ad inside
     * bannerContainer.
     */
    private fun loadBanner() {
        if (FuGuiWidget.showFuGuiAds(this, binding.adImage)) {
            return
        }
        binding.bannerContainer.visibility = View.VISIBLE
        // Made visible first and then posted, so the container has been laid out and width is not
        // yet 0 when it is passed to the SDK; 0 is passed as the height.
        binding.bannerContainer.post {
            nativeExpress.loadAd(
                this,
                binding.bannerContainer.width,
                0,
                "YOUR_AD_SLOT_ID",
                object : CJNativeExpressListener {
                    override fun loadSuccess(view: View) {
                        // The SDK hands back the ad view, and it is added to the container.
                        binding.bannerContainer.addView(view)
                    }

                    override fun onError(code: String?, msg: String?) {
                        Timber.e("CJMobile: $code, $msg")
                    }

                    override fun onClose(view: View?) {
                    }

                    override fun onClick(view: View?) {
                        // Clicks are reported through adClicked; close and show need no handling.
                        this@ExternalSourceActivity.adClicked("banner 点击")
                    }

                    override fun onShow(view: View?) {
                    }

                })
        }
    }

    /**
     * Rebuilds every row from Prefs and the handler's loaded jars. The first row is the built-in
     * entry, then one row per subscription, then each loaded jar that no subscription claims.
     */
    private fun refreshList() {
        val jarSources = TingShuSourceHandler.jarSourceList.toMutableList()
        val externalSourceSubscriptionList = Prefs.externalSourceSubscriptionList.apply {
            // Keeps only built-in or user-added subscriptions and saves the pruned list, so
            // entries left behind elsewhere vanish here.
            removeAll { !Prefs.apiSourcesList.contains(it.url) && !Prefs.userAddedSourcesList.contains(it.url) }
        }
        Prefs.externalSourceSubscriptionList = externalSourceSubscriptionList
        val subscriptionsByPackage = externalSourceSubscriptionList.groupBy { it.entryPackage }
        val currentList = externalSourceSubscriptionList.map { sourceSubscription ->
            val duplicate = subscriptionsByPackage[sourceSubscription.entryPackage]!!.size > 1
            val source = jarSources.find {
                sourceSubscription.entryPackage == it.name
            }
            if (source != null) {
                // A claimed jar is taken out so it is not listed again as a jar without a
                // subscription. This also happens when the subscription is a duplicate.
                jarSources.remove(source)
            }
            // When two subscriptions name the same package the jar can't be credited to either, so
            // each shows with no jar and is flagged. Example: two URLs both with package "a" give
            // two flagged rows and no "a" jar row.
            if (duplicate) {
                SourceManageItem(null, sourceSubscription).apply {
                    this.isDuplicate = true
                }
            } else {
                SourceManageItem(source, sourceSubscription)
            }
        }
        val jarList = jarSources.map {
            SourceManageItem(it, null)
        }
        this.list = mutableListOf<SourceManageItem>().apply {
            add(SourceManageItem(null, null))
            // Sorted by the jar's user category in descending order; rows with no jar or no
            // category have a null key and end up after those with one.
            addAll(currentList.sortedByDescending { it.jarSource?.userCategory })
            addAll(jarList)
        }
        listAdapter.submitList(list)
        // Forces a full redraw in case submitList sees the new list as unchanged.
        listAdapter.notifyDataSetChanged()
        if (list.isEmpty()) {
            binding.stateLayout.showEmpty()
        } else {
            binding.stateLayout.showContent()
        }
        // 交叉检查
        val duplicateList = externalSourceSubscriptionList.groupBy {
            it.entryPackage
        }.filterValues { it.size > 1 }
        if (duplicateList.isNotEmpty()) {
            var msg = ""
            duplicateList.forEach {
                val entryPackage = it.key
                val duplicateSubscription = it.value
                val urls = duplicateSubscription.joinToString("\n和\n", limit = 20) {
                    it.url
                }
                msg += "包：$entryPackage\n冲突订阅:\n$urls\n"
            }
            msg += "\n请长按删除有冲突的订阅源、离线源"
            AlertDialog.Builder(this)
                .setTitle(R.string.duplicate_source)
                .setMessage(msg)
                .show()
        }
    }

    /**
     * Shared by downloadJar and updateJar; cleared when a download ends or is cancelled, and
     * cancelled in onDestroy.
     */
    private val requestList by lazy { ArrayList<CancellableRequest>() }

    /**
     * Replaces an existing subscription's jar. The download goes to ".tmp", then the old ".jar" is
     * deleted and the new file takes its name. The stored entry is then updated and the handler
     * reloads the jar.
     */
    private fun updateJar(
        sourceItem: SourceManageItem,
        sourceSubscription: ExternalSourceSubscription
    ) {
        val externalFilesDir = getExternalFilesDir(null) ?: this.filesDir
        val savingPath =
            externalFilesDir.absolutePath + File.separator + "jars" + File.separator + sourceSubscription.entryPackage + ".jar"
        val output = File(savingPath)
        val jarFile = File(
            externalFilesDir.absolutePath + File.separator + "jars" + File.separator + sourceSubscription.entryPackage + ".tmp"
        )
        val dialog = AlertDialog.Builder(this)
            .setMessage(R.string.downloading)
            .setNegativeButton(R.string.cancel) { _, _ ->
                requestList.forEach {
                    it.cancel()
                }
                requestList.clear()
            }
            .show()
        val request = Fuel.download(sourceSubscription.downloadUrl)
            .fileDestination { _, _ ->
                jarFile
            }
            .response { result ->
                when (result) {
                    is Result.Failure -> {
                        runOnUiThread {
                            dialog.setMessage(
                                getString(
                                    R.string.external_source_update_failed,
                                    sourceSubscription.downloadUrl
                                )
                            )
                            requestList.clear()
                        }
                    }
                    is Result.Success -> {
                        // The old file is deleted first so that renameTo is not blocked by the
                        // file it replaces.
                        output.delete()
                        jarFile.renameTo(output)
                        val externalSourceSubscriptionList = Prefs.externalSourceSubscriptionList
                        // Matched by URL. If no stored entry has this URL, nothing is changed and
                        // the list is saved as it was.
                        val stored =
                            externalSourceSubscriptionList.find { it.url == sourceSubscription.url }
                        stored?.let {
                            it.url = sourceSubscription.url
                            it.version = sourceSubscription.version
                            it.entryPackage = sourceSubscription.entryPackage
                            it.downloadUrl = sourceSubscription.downloadUrl
                            it.supportUrl = sourceSubscription.supportUrl
                        }
                        Prefs.externalSourceSubscriptionList = externalSourceSubscriptionList
                        // A row with no jar, such as a flagged duplicate, has no old sources to
                        // remove, so only the new jar is loaded.
                        sourceItem.jarSource?.sourceList?.forEach {
                            TingShuSourceHandler.safeRemoveSourceList(it)
                        }
                        TingShuSourceHandler.loadJarFile(output)

                        runOnUiThread {
                            refreshList()
                            betterToast(
                                this,
                                R.string.external_source_download_success
                            )
                            requestList.clear()
                            dialog.dismiss()
                        }
                    }
                }
            }
        requestList.add(request)
    }

    /**
     * Fetches the subscription's JSON again and downloads whatever jar it names. The version is
     * not compared, so the same version is downloaded again.
     */
    private fun updateSource(sourceItem: SourceManageItem) {
        val dialog = AlertDialog.Builder(this)
            .setMessage(R.string.parsing_source)
            .setNegativeButton(R.string.cancel) { _, _ ->
                compositeDisposable.clear()
            }
            .show()
        // The update action is only offered for subscription rows, so the empty-string fallback is
        // not reached through that menu.
        val url = sourceItem.sourceSubscription?.url ?: ""
        Single.fromCallable {
            JSONObject(
                Utils.httpGet(
                    url,
                    "User-Agent:${Prefs.mobileUserAgent}"
                )
            )
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = {
                it.printStackTrace()
                dialog.setMessage(getString(R.string.external_source_load_failed, url))
            }, onSuccess = { json ->
                try {
                    val newVersion = json.getInt("version")
                    val newEntryPackage = json.getString("entry_package")
                    // The same check on the package name as in addCustomSource, done before any
                    // file path is built from it.
                    require(isInJarsDir(newEntryPackage)) { "entry_package: $newEntryPackage" }
                    val newDownloadUrl = json.getString("download_url")
                    val supportUrl = json.optString("support_url")
                    dialog.dismiss()
                    val sourceSubscription =
                        ExternalSourceSubscription(
                            url,
                            newVersion,
                            newEntryPackage,
                            newDownloadUrl
                        ).also { it.supportUrl = supportUrl }
                    updateJar(sourceItem, sourceSubscription)
                } catch (e: Exception) {
                    e.printStackTrace()
                    dialog.setMessage(getString(R.string.external_source_load_failed, url))
                }
            }).addTo(compositeDisposable)
    }


    /**
     * Handles the hardware menu key, for devices with no visible action bar menu, with a dialog
     * that offers help and adding a source. The key's up event is consumed too, so the key does
     * nothing else on this screen.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (event == null) {
            // super receives the null event unchanged.
            return super.dispatchKeyEvent(event)
        }
        when (event.keyCode) {
            KeyEvent.KEYCODE_MENU -> {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    val items = arrayOf<CharSequence>("帮助", "添加")
                    val dialog = AlertDialog.Builder(this).setItems(items) { _, i ->
                        if (i == 0) {
                            startActivity<WebViewActivity>(
                                "title" to "书源",
                                "url" to "https://sources.example/tutorial/sources.html"
                            )
                        } else if (i == 1) {
                            addSubscriptionDialog()
                        }
                    }.create()
                    // The list view exists only once the dialog is shown, so the key handling is
                    // attached in this listener.
                    dialog.setOnShowListener {
                        val listView = dialog.listView
                        // Lets a D-pad move between the rows, and the list wraps at both ends.
                        listView.itemsCanFocus = true
                        listView.setOnKeyListener { _, keyCode, event ->
                            if (event.action == KeyEvent.ACTION_DOWN) {
                                when (keyCode) {
                                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                                        //向下移动到底时，再按向下就会移动到顶部
                                        if (listView.selectedItemPosition == listView.count - 1) {
                                            listView.setSelection(0)
                                            return@setOnKeyListener true
                                        }
                                    }
                                    KeyEvent.KEYCODE_DPAD_UP -> {
                                        //向上移动到顶部时，再按向上就会移动到底部
                                        if (listView.selectedItemPosition == 0) {
                                            listView.setSelection(listView.count - 1)
                                            return@setOnKeyListener true
                                        }
                                    }
                                    KeyEvent.KEYCODE_MENU -> {
                                        // Pressing the menu key again closes the dialog.
                                        dialog.dismiss()
                                        return@setOnKeyListener true
                                    }
                                }
                            }
                            // Other keys keep their normal list behaviour.
                            false
                        }
                    }
                    dialog.show()
                }
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityExternalSourceBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding.stateLayout.setEmptyText(getString(R.string.add_custom_source))
        binding.stateLayout.setErrorText(getString(R.string.loading_error))
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = listAdapter
        // Rows are built right away from the stored state; no network work happens until the user
        // acts.
        refreshList()
        // A stored time more than 7 days in the future is treated as 0, so the wait is over.
        // Example: a time 10 days ahead gives 0 and the banner may load now; one 2 days ahead
        // still waits.
        val openAdTime = if (Prefs.openAdTime - System.currentTimeMillis() > TimeUnit.DAYS.toMillis(7)) {
            0L
        } else {
            Prefs.openAdTime
        }
        // The banner only loads when ads are enabled, the wait has passed, the device is neither
        // an emulator nor a watch, and touch exploration is off.
        if (Prefs.isShowAds && System.currentTimeMillis() > openAdTime && !isEmulator() && !isWatch(this)) {
            val accessibilityManager =
                getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
            val isTalkBackOpen = accessibilityManager.isTouchExplorationEnabled
            if (!isTalkBackOpen) {
                loadBanner()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.custom_source_menu, menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending JSON fetches are dropped so their callbacks can't touch this finished activity's
        // dialogs.
        compositeDisposable.clear()
        // Only downloads not yet cleared from requestList are cancelled here.
        requestList.forEach { it.cancel() }
        nativeExpress.destroy()
    }

    /**
     * The same two actions as the menu-key dialog, from the toolbar menu.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.add -> {
                addSubscriptionDialog()
            }
            R.id.help -> {
                startActivity<WebViewActivity>("title" to "书源", "url" to "https://sources.example/tutorial/sources.html")
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The toolbar's up arrow acts like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
