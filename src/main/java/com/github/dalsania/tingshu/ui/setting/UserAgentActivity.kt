/*
 * Lets the user manage one of two stored user-agent lists, mobile or desktop, and choose which
 * entry is active. The ARG_IS_MOBILE extra picks the list. onCreate reads the list from Prefs
 * once. Every later change (choosing an entry, deleting one, adding one, restoring defaults) edits
 * that same list in place and then goes through saveAndNotify. saveAndNotify writes the list back
 * to Prefs and refreshes both the RecyclerView and the empty/content state. The isMobile flag is
 * set before anything reads it and sends every read and write to the matching pair of Prefs
 * entries.
 */
package com.github.dalsania.tingshu.ui.setting

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.databinding.ActivityUserAgentBinding
import com.github.dalsania.tingshu.ui.BaseActivity
import com.github.dalsania.tingshu.ui.adapters.UserAgentAdapter
import com.github.dalsania.tingshu.utils.Prefs
import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable

class UserAgentActivity : BaseActivity() {
    private val compositeDisposable by lazy { CompositeDisposable() }
    private lateinit var binding: ActivityUserAgentBinding
    /**
     * Assigned in onCreate before any adapter callback or menu action can run; every edit changes
     * this list first and is then written back to Prefs.
     */
    private lateinit var list: MutableList<String>
    /**
     * Replaced from the intent in onCreate; decides which Prefs list and which active-agent entry
     * are read and written.
     */
    private var isMobile: Boolean = true

    /**
     * The first lambda stores the given string as the active agent and refreshes the header. The
     * second asks before removing an entry and does nothing when only one entry is left, so
     * deletion never empties the list.
     */
    private val listAdapter: UserAgentAdapter by lazy {
        UserAgentAdapter({
            if (isMobile) {
                Prefs.mobileUserAgent = it
            } else {
                Prefs.desktopUserAgent = it
            }
            updateCurrentUA()
            saveAndNotify()
        }) {
            if (list.size != 1) {
                AlertDialog.Builder(this)
                    .setTitle(R.string.delete_question)
                    .setPositiveButton(R.string.ok) { _, _ ->
                        list.remove(it)
                        saveAndNotify()
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
            }
        }
    }

    /**
     * 加载数据，更新界面
     */
    private fun loadData() {
        // An empty list shows the empty state, with its add hint, and nothing is submitted to the
        // adapter.
        if (list.isEmpty()) {
            binding.stateLayout.showEmpty()
            return
        }
        listAdapter.submitList(list)
        binding.stateLayout.showContent()
    }

    /**
     * 保存本地，通知刷新界面
     */
    private fun saveAndNotify() {
        if (isMobile) {
            Prefs.mobileUserAgents = list
        } else {
            Prefs.desktopUserAgents = list
        }
        // A separate copy is submitted, so the adapter never holds the same object that later add
        // and remove calls keep changing in place.
        val newList = ArrayList<String>()
        newList.addAll(list)
        listAdapter.submitList(newList)
        listAdapter.notifyDataSetChanged()
        if (list.isEmpty()) {
            binding.stateLayout.showEmpty()
            return
        }
        binding.stateLayout.showContent()
    }

    private fun updateCurrentUA() {
        if (isMobile) {
            binding.currentUseragentText.text =
                getString(R.string.current_useragent, Prefs.mobileUserAgent)
        } else {
            binding.currentUseragentText.text =
                getString(R.string.current_useragent, Prefs.desktopUserAgent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUserAgentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A missing extra falls back to the mobile list.
        isMobile = intent.getBooleanExtra(ARG_IS_MOBILE, true)
        if (isMobile) {
            supportActionBar?.title = getString(R.string.mobile_ua_settings)
            list = Prefs.mobileUserAgents
        } else {
            supportActionBar?.title = getString(R.string.desktop_ua_settings)
            list = Prefs.desktopUserAgents
        }
        binding.stateLayout.setEmptyText(getString(R.string.update_add_ua))
        binding.stateLayout.setErrorText(getString(R.string.loading_error))
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = listAdapter
        updateCurrentUA()
        loadData()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.useragent_menu, menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.add -> {
                val editText = EditText(this)
                AlertDialog.Builder(this)
                    .setTitle(R.string.add_ua)
                    .setView(editText)
                    .setPositiveButton(R.string.ok) { _, _ ->
                        val text = editText.text.toString()
                        // Whitespace-only input is rejected with a toast. Duplicates are not
                        // checked, so the same string can be added twice.
                        if (!text.isBlank()) {
                            list.add(text)
                            saveAndNotify()
                        } else {
                            val toast = Toast.makeText(this, R.string.input_empty, Toast.LENGTH_SHORT)
                            toast.show()
                        }
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
            }
            R.id.restore -> {
                if (isMobile) {
                    // Defaults are stored as a JSON string array and are merged in, not swapped
                    // in: each default not already present is appended at the end, and custom
                    // entries keep their order. For example, [X, A] with defaults [A, B] becomes
                    // [X, A, B].
                    val defaults = Gson().fromJson<Array<String>>(
                        Prefs.defaultMobileUAList,
                        Array<String>::class.java
                    ).toMutableList()
                    for (ua in defaults) {
                        if (!list.contains(ua)) {
                            list.add(ua)
                        }
                    }
                } else {
                    val defaults = Gson().fromJson<Array<String>>(
                        Prefs.defaultPCUAList,
                        Array<String>::class.java
                    ).toMutableList()
                    for (ua in defaults) {
                        if (!list.contains(ua)) {
                            list.add(ua)
                        }
                    }
                }
                // Saves and refreshes even when every default was already present and nothing was
                // appended.
                saveAndNotify()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    companion object {
        const val ARG_IS_MOBILE = "is_mobile"
    }

}
