/*
 * These tests cover the locator list page in the launcher's first tab under different permission
 * and location setups. They check tab setup, sorting by distance and distance text, empty lists
 * while no fix exists, rebuilding on every new fix, and the permission request path. They also
 * cover the toast when location is off, text search and the town filter dialog. Location state is
 * placed on the shadow LocationManager before start(), because the page reads it while the
 * activity starts. rows() reads the titles of the adapter's filtered list and gives an empty list
 * when no adapter exists, so "not loaded" and "empty" look the same to the assertions.
 */
package com.obvizo.superx24.ui.mapa

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.widget.Filter
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.obvizo.superx24.MainActivity
import com.obvizo.superx24.R
import com.obvizo.superx24.ui.facturacion.Facturacion
import com.obvizo.superx24.ui.notifications.NotificationsFragment
import com.obvizo.superx24.ui.recyclers.NegocioListAdpter

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MapaListaFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * The four places sorted nearest-first from the fix at 19.5400, -96.9102, which most tests
     * use.
     */
    private val todos = listOf("Sucursal Centro", "Sucursal Las Animas", "Sucursal Coatepec", "Sucursal Xico")

    @Test
    fun tabsAreIconsOnlyAndATapOnTheSecondShowsTheMap() {
        val activity = start()
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
        for (i in 0..1) {
            // The tabs carry an empty text and an icon.
            assertEquals("", tabs.getTabAt(i)!!.text)
            assertNotNull(tabs.getTabAt(i)!!.icon)
        }
        // Swiping is off, so pages change only through the tabs.
        assertFalse(activity.findViewById<ViewPager2>(R.id.tabs_viewpager).isUserInputEnabled)
        assertTrue(page(activity, 0) is MapaListaFragment)

        tabs.getTabAt(1)!!.select()
        idle()
        assertEquals(1, activity.findViewById<ViewPager2>(R.id.tabs_viewpager).currentItem)
        assertTrue(page(activity, 1) is MapaFragment)
    }

    @Test
    fun rowsShowTitleAddressAndFlooredDistanceNearestFirst() {
        grant()
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(19.5400, -96.9102))
        val activity = start()
        assertEquals(todos, rows(activity))

        val list = activity.findViewById<RecyclerView>(R.id.negociosList)
        val first = list.getChildAt(0)
        assertEquals("Sucursal Centro", first.findViewById<TextView>(R.id.txtnombre).text)
        assertEquals("Av. Enríquez 101, Centro", first.findViewById<TextView>(R.id.txtdireccion).text)
        // Under 1000 m the distance is shown in metres with two decimals, floored; the second
        // place is above 1000 m and shown in km.
        assertEquals("420.65m", first.findViewById<TextView>(R.id.txtdistancia).text)
        assertEquals("1.81Km", list.getChildAt(1).findViewById<TextView>(R.id.txtdistancia).text)
    }

    @Test
    fun withNoLastLocationEachNewFixRebuildsTheList() {
        grant()
        val activity = start()
        // With permission but no last known fix, nothing is listed until a fix arrives.
        assertEquals(emptyList<String>(), rows(activity))

        // A fix further south reverses the order, putting the farthest place of the first test
        // first.
        shadowOf(locationManager).simulateLocation(fix(19.4214, -97.0086))
        idle()
        assertEquals(listOf("Sucursal Xico", "Sucursal Coatepec", "Sucursal Las Animas", "Sucursal Centro"), rows(activity))
        // A second fix rebuilds the list again, so updates keep arriving after the first one.
        shadowOf(locationManager).simulateLocation(fix(19.5438, -96.9102))
        idle()
        assertEquals(todos, rows(activity))
    }

    @Test
    fun leavingTheLocatorBeforeAFixArrivesStopsItsUpdates() {
        grant()
        val activity = start()
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_facturacion
        idle()
        // This fix arrives after the locator has been replaced; invoicing must stay shown without
        // the locator reacting.
        shadowOf(locationManager).simulateLocation(fix(19.5438, -96.9102))
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.nav_host) is Facturacion)
    }

    @Test
    fun withoutPermissionItIsAskedForAndACoarseOnlyGrantLoadsTheList() {
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(19.5400, -96.9102))
        val activity = start()
        val request = shadowOf(activity).lastRequestedPermission
        // The fragment machinery widens a fragment's request code, so only its low 16 bits hold
        // the 52 the page asked for.
        assertEquals(52, request.requestCode and 0xffff)
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in request.requestedPermissions)
        assertEquals(emptyList<String>(), rows(activity))

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // The result is handed back through the activity, as the system dialog would do, so it
        // reaches the fragment that asked. Fine is reported denied and only coarse is granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                request.requestedPermissions.map {
                    if (it == Manifest.permission.ACCESS_COARSE_LOCATION) PackageManager.PERMISSION_GRANTED
                    else PackageManager.PERMISSION_DENIED
                }.toIntArray())
        idle()
        // Coarse permission alone is enough to load the list from the last known fix.
        assertEquals(todos, rows(activity))
    }

    @Test
    fun locationOffShowsTheToastAndNoList() {
        grant()
        // With both providers off, the page shows the toast and never builds a list.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        val activity = start()
        assertEquals("Habilita tu servicio de localizacion", ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), rows(activity))
    }

    @Test
    fun searchKeepsTitlesContainingTheTextInAnyCaseAndEmptyTextBringsAllBack() {
        val activity = startWithList()
        // The filtering thread leaves the rows' list alone; only its published result replaces it.
        val adapter = activity.findViewById<RecyclerView>(R.id.negociosList).adapter as NegocioListAdpter
        // performFiltering is protected, so it is reached by reflection; the adapter's row count
        // is still 4 afterwards.
        Filter::class.java.getDeclaredMethod("performFiltering", CharSequence::class.java)
                .apply { isAccessible = true }.invoke(adapter.filter, "ANIMAS")
        assertEquals(4, adapter.itemCount)

        val search = activity.findViewById<SearchView>(R.id.country_search)
        search.setQuery("ANIMAS", false)
        // An uppercase query still matches "Sucursal Las Animas", so matching ignores case.
        idleUntil { rows(activity).size == 1 }
        assertEquals(listOf("Sucursal Las Animas"), rows(activity))

        search.setQuery("", false)
        // An empty query restores all four rows in their original distance order.
        idleUntil { rows(activity).size == 4 }
        assertEquals(todos, rows(activity))
    }

    @Test
    fun townFilterKeepsItsRowsTodosBringsAllBackAndCancelarChangesNothing() {
        val activity = startWithList()
        var dialog = openFilter(activity)
        assertEquals("Escoge lugar", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        // The dialog offers 15 choices, and its positive button stays disabled until one is
        // checked.
        assertEquals(15, dialog.listView.count)
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled)
        check(dialog, 0)
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // Choice 0 keeps only the two places that belong to it.
        assertEquals(listOf("Sucursal Centro", "Sucursal Las Animas"), rows(activity))

        dialog = openFilter(activity)
        // Choice 14, the last one, restores all four places.
        check(dialog, 14)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(todos, rows(activity))

        dialog = openFilter(activity)
        check(dialog, 4)
        // The neutral button closes the dialog and leaves the list unchanged, even with choice 4
        // checked.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        idle()
        assertFalse(dialog.isShowing)
        assertEquals(todos, rows(activity))
    }

    @Test
    fun distanceIsMetresUpTo1000AndKmAboveFlooredToTwoDecimals() {
        val fragment = MapaListaFragment()
        // 999.999 floors to 999.99m, and exactly 1000.0 stays in metres, so km starts only above
        // 1000. 1000.5 gives 1.0005 km, which floors to 1.0Km. 1534.567 gives 1.534567 km, which
        // floors to 1.53Km.
        assertEquals("999.99m", fragment.convierteDistancia(999.999))
        assertEquals("1000.0m", fragment.convierteDistancia(1000.0))
        assertEquals("1.0Km", fragment.convierteDistancia(1000.5))
        assertEquals("1.53Km", fragment.convierteDistancia(1534.567))
    }

    private fun grant() = shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    private fun fix(latitude: Double, longitude: Double) = Location(LocationManager.GPS_PROVIDER).also {
        it.latitude = latitude
        it.longitude = longitude
        // The current time makes this the newest fix, and the location client picks the newest
        // last known fix by time.
        it.time = System.currentTimeMillis()
    }

    private fun start(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return activity
    }

    private fun startWithList(): MainActivity {
        grant()
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(19.5400, -96.9102))
        return start()
    }

    /**
     * The tab pager's pages are child fragments of NotificationsFragment tagged "f" plus their
     * position.
     */
    private fun page(activity: MainActivity, position: Int) =
            (activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NotificationsFragment)
                    .childFragmentManager.findFragmentByTag("f$position")

    private fun rows(activity: MainActivity) =
            (activity.findViewById<RecyclerView>(R.id.negociosList).adapter as NegocioListAdpter?)
                    ?.negociosFilterList?.map { it.titulo } ?: emptyList()

    private fun openFilter(activity: MainActivity): AlertDialog {
        activity.findViewById<android.view.View>(R.id.btnFiltro).performClick()
        idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun check(dialog: AlertDialog, position: Int) {
        // This taps a row of the dialog's list without closing the dialog.
        dialog.listView.performItemClick(null, position, position.toLong())
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The adapter's Filter works on a thread of its own and publishes on the main looper. */
    private fun idleUntil(done: () -> Boolean) {
        // The loop waits up to 500 rounds of 10 ms, about five seconds, then returns quietly,
        // leaving the following assertion to report a timeout.
        repeat(500) {
            if (done()) return
            Thread.sleep(10)
            idle()
        }
    }
}
