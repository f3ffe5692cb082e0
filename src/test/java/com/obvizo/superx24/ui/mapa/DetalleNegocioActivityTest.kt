/*
 * These tests reach the business detail screen by tapping a row of the locator list. Fine location
 * and a last known fix are set before MainActivity starts, so the list is filled and sorted by
 * distance. They check the detail texts, the detail map's camera and marker, the share chooser,
 * the navigation sheet a map tap opens, and the map tab's markers. The MapView used here lists its
 * markers as text, one "title (latitude, longitude)" per line, and the marker assertions read that
 * text.
 */
package com.obvizo.superx24.ui.mapa

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.MapView
import com.google.android.material.tabs.TabLayout
import com.obvizo.superx24.MainActivity
import com.obvizo.superx24.R
import com.obvizo.superx24.ui.notifications.NotificationsFragment

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DetalleNegocioActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity

    @Before
    fun startTheLocator() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // This fix orders the list by distance, which makes row 1 the second-nearest place, 1.81Km
        // away.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                Location(LocationManager.GPS_PROVIDER).also { it.latitude = 19.5400; it.longitude = -96.9102; it.time = 1 })
        // Permission and fix are set first because the locator reads them while the activity
        // starts.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
    }

    @Test
    fun aTappedRowShowsItsBusinessCentredAndMarkedOnTheMapAndSharesItsUrl() {
        val detalle = openRow(1)
        assertEquals("Sucursal Las Animas", detalle.findViewById<TextView>(R.id.txtTitulo).text)
        assertEquals("Av. Lázaro Cárdenas 250", detalle.findViewById<TextView>(R.id.txtDireccion).text)
        assertEquals("1.81Km", detalle.findViewById<TextView>(R.id.txtDistancia).text)
        // The detail map centres on the place itself at zoom 17, unlike the map tab, which uses
        // the mean of all places at zoom 11.
        val camera = detalle.gMap!!.cameraPosition
        assertEquals(19.529, camera.target.latitude, 0.0)
        assertEquals(-96.923, camera.target.longitude, 0.0)
        assertEquals(17f, camera.zoom)
        // A single text line means exactly one marker was added, placed at the business's own
        // coordinates.
        assertEquals("Sucursal Las Animas (19.529, -96.923)", detalle.findViewById<MapView>(R.id.map2).text.toString())

        detalle.findViewById<android.view.View>(R.id.btnCompartir).performClick()
        val chooser = shadowOf(detalle).nextStartedActivity
        // The shared text is wrapped in a chooser, and the chooser's inner ACTION_SEND intent
        // carries the place's URL as plain text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals("https://sucursales.example/2", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun aTapOnTheMapOffersWazeGoogleMapsAndCancel() {
        val detalle = openRow(0)
        var sheet = openSheet(detalle)
        // The sheet is a plain item list with two options and a negative button, so nothing is
        // chosen until an item is clicked.
        assertEquals(listOf("Waze", "Google Maps"), (0 until sheet.listView.count).map { sheet.listView.getItemAtPosition(it) })
        assertEquals("Cancel", sheet.getButton(AlertDialog.BUTTON_NEGATIVE).text)
        sheet.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(sheet.isShowing)
        // Cancel closes the sheet and starts no activity.
        assertNull(shadowOf(detalle).nextStartedActivity)

        // When no app resolves the first option's intent, choosing it only shows a toast.
        choose(openSheet(detalle), 0)
        assertEquals("No cuentas con la app de Waze instalada", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(detalle).nextStartedActivity)

        // Registering a resolver for this exact URI, which carries row 0's coordinates, lets the
        // first option start it.
        val waze = Intent(Intent.ACTION_VIEW, Uri.parse("waze://?ll=19.5438,-96.9102&navigate=yes"))
        shadowOf(app.packageManager).addResolveInfoForIntent(waze,
                ResolveInfo().also { it.activityInfo = ActivityInfo().also { a -> a.packageName = "com.waze"; a.name = "Waze" } })
        choose(openSheet(detalle), 0)
        assertEquals(waze.data, shadowOf(detalle).nextStartedActivity.data)

        choose(openSheet(detalle), 1)
        val maps = shadowOf(detalle).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, maps.action)
        // The second option targets the maps app by package with a driving navigation URI for the
        // same point.
        assertEquals("google.navigation:q=19.5438,-96.9102&mode=d", maps.dataString)
        assertEquals("com.google.android.apps.maps", maps.`package`)
    }

    @Test
    fun theMapTabMarksEveryPlace() {
        // FragmentStateAdapter tags each page "f" plus its item id, which is how the map page is
        // found below.
        main.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        idle()
        val mapa = (main.supportFragmentManager.findFragmentById(R.id.nav_host) as NotificationsFragment)
                .childFragmentManager.findFragmentByTag("f1") as MapaFragment
        assertEquals(listOf("Sucursal Centro", "Sucursal Las Animas", "Sucursal Coatepec", "Sucursal Xico"),
                mapa.mapView!!.text.lines().map { it.substringBefore(" (") })
    }

    private fun openRow(position: Int): DetalleNegocioActivity {
        // RecyclerView children are in display order, so the position refers to the
        // distance-sorted list.
        main.findViewById<RecyclerView>(R.id.negociosList).getChildAt(position).performClick()
        val intent = shadowOf(main).nextStartedActivity
        // The intent the row click started is replayed into a new activity, since Robolectric only
        // records starts.
        val detalle = Robolectric.buildActivity(DetalleNegocioActivity::class.java, intent).setup().get()
        idle()
        return detalle
    }

    private fun openSheet(detalle: DetalleNegocioActivity): AlertDialog {
        detalle.findViewById<MapView>(R.id.map2).performClick()
        idle()
        // The sheet is taken as the most recent dialog shown.
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun choose(sheet: AlertDialog, position: Int) {
        sheet.listView.performItemClick(null, position, position.toLong())
        idle()
    }

    /**
     * Draining the main looper runs posted work, such as getMapAsync's callback and fragment
     * commits, before the assertions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
