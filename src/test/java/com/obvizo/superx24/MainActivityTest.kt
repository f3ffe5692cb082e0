/*
 * This Robolectric test starts the launcher and drains the main looper. It checks that nav_host
 * then holds NotificationsFragment with a two-tab layout, and that selecting the invoicing item
 * swaps in Facturacion.
 */
package com.obvizo.superx24

import android.os.Looper

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.obvizo.superx24.ui.facturacion.Facturacion
import com.obvizo.superx24.ui.notifications.NotificationsFragment

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startShowsTheLocatorTabsAndNavigatesToInvoicing() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Fragment transactions commit asynchronously, so idling runs them before nav_host is
        // queried.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.nav_host) is NotificationsFragment)
        assertEquals(2, activity.findViewById<TabLayout>(R.id.tab_layout).tabCount)

        // Setting selectedItemId fires the same selection listener as a tap does, so
        // MainActivity's replace runs.
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_facturacion
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.nav_host) is Facturacion)
    }
}
