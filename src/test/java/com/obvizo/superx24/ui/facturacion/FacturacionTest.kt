/*
 * The test opens the invoicing tab from the launcher. For each of three buttons it checks that the
 * click starts FacturacionActivity. It then builds that activity from the same intent and checks
 * the page its WebView loads, so button, intent extra and loaded address are proven together.
 */
package com.obvizo.superx24.ui.facturacion

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obvizo.superx24.MainActivity
import com.obvizo.superx24.R

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FacturacionTest {

    @Test
    fun eachButtonOpensItsOwnPageInTheWebView() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_facturacion
        shadowOf(Looper.getMainLooper()).idle()

        for ((button, url) in listOf(
                R.id.btnFactura1 to "https://facturacion.example/fe/CapturaTicket.aspx",
                R.id.btnFactura2 to "https://facturacion.example:5556/fe/ConsultaFacturaPorTicket.aspx",
                R.id.btnFactura3 to "https://facturacion.example:5556/fe/ConsultaFacturaPorSerie.aspx")) {
            main.findViewById<View>(button).performClick()
            // nextStartedActivity takes the intent off Robolectric's queue, so each pass sees only
            // its own button's start.
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(FacturacionActivity::class.java.name, intent.component!!.className)
            // Robolectric only records starts, so the recorded intent is replayed into a real
            // FacturacionActivity.
            val pagina = Robolectric.buildActivity(FacturacionActivity::class.java, intent).setup().get()
            // FacturacionActivity sets the WebView as its whole content, which makes it the first
            // child of android.R.id.content.
            val webView = pagina.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
            // The shadow WebView records the last loadUrl argument instead of fetching the page.
            assertEquals(url, shadowOf(webView).lastLoadedUrl)
        }
    }
}
