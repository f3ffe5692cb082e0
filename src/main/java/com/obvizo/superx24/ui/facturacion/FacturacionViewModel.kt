/*
 * ViewModel that exposes a fixed text through read-only LiveData while keeping the mutable holder
 * private.
 */
package com.obvizo.superx24.ui.facturacion

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class FacturacionViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is facturacion Fragment"
    }
    val text: LiveData<String> = _text
}
