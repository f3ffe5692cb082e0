/*
 * Empty ViewModel with no state or logic of its own.
 */
package com.obvizo.superx24.ui.home

import androidx.lifecycle.ViewModel

class HomeViewModel() : ViewModel() {

}
