// Part of the stand-in for pyxis.uzuki.live.actionsheet: see ../ActionSheet.kt.
package pyxis.uzuki.live.actionsheet.listener

import pyxis.uzuki.live.actionsheet.ActionSheet
import pyxis.uzuki.live.actionsheet.model.ActionButton

interface OnActionButtonClickListener {
    fun onActionButtonClick(actionSheet: ActionSheet?, button: ActionButton?, position: Int)
}
