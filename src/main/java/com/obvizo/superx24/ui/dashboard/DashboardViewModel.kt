/*
 * Empty ViewModel with no state or logic of its own.
 */
package com.obvizo.superx24.ui.dashboard

import androidx.lifecycle.ViewModel

class DashboardViewModel : ViewModel() {
}
