package com.github.dalsania.tingshu.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.databinding.FragmentMenuBinding
import com.github.dalsania.tingshu.sources.TingShuSourceHandler
import com.github.dalsania.tingshu.utils.CategoryMenu
import com.github.dalsania.tingshu.widget.MyException
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

/**
 * The categories of a source: the tabs of one of its category menus, each a CategoryFragment. The
 * button picks another menu when the source has several. The menus load off the main thread; a
 * failure shows in the state view, which retries on tap.
 */
class MenuFragment : Fragment() {
    private var _binding: FragmentMenuBinding? = null
    private val binding get() = _binding!!
    private var sourceId = ""
    private var menus: List<CategoryMenu> = emptyList()
    private var menuIndex = 0
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sourceId = arguments?.getString(ARG_SOURCE) ?: ""
        menuIndex = savedInstanceState?.getInt(STATE_MENU) ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentMenuBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.buttonSelectCategory.setOnClickListener {
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.genre)
                .setSingleChoiceItems(menus.map { it.title }.toTypedArray(), menuIndex) { dialog, index ->
                    menuIndex = index
                    showMenu()
                    dialog.dismiss()
                }
                .show()
        }
        binding.tabs.setupWithViewPager(binding.genreViewPager)
        binding.stateLayout.setErrorListener { loadMenus() }
        loadMenus()
    }

    private fun loadMenus() {
        binding.stateLayout.showLoading()
        Single.fromCallable { TingShuSourceHandler.findSourceById(sourceId).categoryMenus }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                    binding.stateLayout.setErrorText(if (it is MyException) it.message.toString() else getString(R.string.error_loading_retry))
                    binding.stateLayout.showError()
                },
                onSuccess = {
                    menus = it
                    binding.buttonSelectCategory.isVisible = menus.size > 1
                    binding.stateLayout.showContent()
                    showMenu()
                }
            ).addTo(compositeDisposable)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_MENU, menuIndex)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        compositeDisposable.clear()
        _binding = null
    }

    private fun showMenu() {
        val tabs = menus.getOrNull(menuIndex)?.tabs ?: emptyList()
        binding.genreViewPager.adapter =
            object : FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getItem(position: Int): Fragment = CategoryFragment.newInstance(sourceId, tabs[position].url)

                override fun getCount(): Int = tabs.size

                override fun getPageTitle(position: Int): CharSequence = tabs[position].title
            }
    }

    companion object {
        private const val ARG_SOURCE = "source_id"
        private const val STATE_MENU = "menu_index"

        @JvmStatic
        fun newInstance(sourceId: String) = MenuFragment().apply {
            arguments = Bundle().apply { putString(ARG_SOURCE, sourceId) }
        }
    }
}
