package com.github.dalsania.tingshu.ui.home

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.ui.BaseActivity
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.navigation.NavigationView
import io.reactivex.disposables.CompositeDisposable

class MainActivity : BaseActivity() {
    lateinit var headerView: View
    val drawerDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer)
            .also { drawerLayout.addDrawerListener(it) }.syncState()
        headerView = findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
    }

    override fun onDestroy() {
        drawerDisposable.clear()
        super.onDestroy()
    }
}
