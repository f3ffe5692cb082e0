/*
 * Empty view model obtained by NotificationsFragment; it holds no state.
 */
package com.obvizo.superx24.ui.notifications

import androidx.lifecycle.ViewModel

class NotificationsViewModel : ViewModel() {
}
