// Part of the stand-in for pyxis.uzuki.live.actionsheet: see ../ActionSheet.kt.
package pyxis.uzuki.live.actionsheet.config

import pyxis.uzuki.live.actionsheet.ActionSheet
import pyxis.uzuki.live.actionsheet.listener.OnActionButtonClickListener

class ActionSheetConfig {
    var items = arrayOf<String>()
    var cancelText: String? = null
    var cancelableOnTouchOutside = false
    /** Called with the sheet and whether it closed with no item chosen. */
    var dismissListener: ((ActionSheet, Boolean) -> Unit)? = null
    var clickListener: OnActionButtonClickListener? = null

    class Builder {
        private val config = ActionSheetConfig()

        fun addItem(items: Array<String>) = apply { config.items += items }

        fun setCancelableOnTouchOutside(cancelable: Boolean) = apply { config.cancelableOnTouchOutside = cancelable }

        fun setCancelButton(text: String) = apply { config.cancelText = text }

        fun setOnDismissListener(listener: (ActionSheet, Boolean) -> Unit) = apply { config.dismissListener = listener }

        fun setOnActionButtonClickListener(listener: OnActionButtonClickListener) = apply { config.clickListener = listener }

        fun build() = config
    }
}
