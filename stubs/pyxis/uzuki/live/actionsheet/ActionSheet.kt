// Stand-in for the action sheet library pyxis.uzuki.live.actionsheet, which no registry here
// serves: a dialog at the bottom of the screen with the items and the cancel button. A tap on an
// item calls the listener with its position; cancel closes it, and so does a touch outside when
// the config asks for it.
package pyxis.uzuki.live.actionsheet

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import pyxis.uzuki.live.actionsheet.config.ActionSheetConfig
import pyxis.uzuki.live.actionsheet.model.ActionButton

class ActionSheet : DialogFragment() {
    private var config = ActionSheetConfig()
    private var chosen = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(requireContext())
            .setItems(config.items) { _, position ->
                chosen = true
                config.clickListener?.onActionButtonClick(this, ActionButton(config.items[position]), position)
            }
            .setNegativeButton(config.cancelText, null)
            .create()
        dialog.setCanceledOnTouchOutside(config.cancelableOnTouchOutside)
        dialog.window?.setGravity(Gravity.BOTTOM)
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        config.dismissListener?.invoke(this, !chosen)
    }

    companion object {
        fun show(activity: FragmentActivity, fragmentManager: FragmentManager, config: ActionSheetConfig): ActionSheet {
            val actionSheet = ActionSheet()
            actionSheet.config = config
            actionSheet.show(fragmentManager, ActionSheet::class.java.simpleName)
            return actionSheet
        }
    }
}
