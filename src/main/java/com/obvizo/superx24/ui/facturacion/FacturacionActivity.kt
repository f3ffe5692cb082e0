/*
 * The activity's only view is a WebView built in code with JavaScript enabled, and its address is
 * read once in onCreate from the launching intent.
 */
package com.obvizo.superx24.ui.facturacion

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the invoicing page given in the "url" extra, keeping its links inside the WebView.
 */
class FacturacionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra("url"))
    }
}
