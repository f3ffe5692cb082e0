/*
 * Every navigation selection builds a new fragment and replaces whatever nav_host holds: the
 * invoicing item gives Facturacion, and any other item gives NotificationsFragment. A fresh start
 * shows NotificationsFragment before any selection is made.
 */
package com.obvizo.superx24

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obvizo.superx24.ui.facturacion.Facturacion
import com.obvizo.superx24.ui.notifications.NotificationsFragment

/**
 * The launcher: a bottom navigation between the store locator, shown first, and invoicing.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val navView: BottomNavigationView = findViewById(R.id.nav_view)
        navView.setOnNavigationItemSelectedListener { item ->
            muestra(if (item.itemId == R.id.navigation_facturacion) Facturacion() else NotificationsFragment())
            // Returning true lets the bottom bar mark the tapped item as selected.
            true
        }
        // The check is skipped on re-creation because the fragment manager restores the last shown
        // fragment itself, so a rotation keeps the current tab.
        if (savedInstanceState == null) {
            muestra(NotificationsFragment())
        }
    }

    private fun muestra(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.nav_host, fragment).commit()
    }
}
