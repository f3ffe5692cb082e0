// Part of the stand-in for pyxis.uzuki.live.actionsheet: see ../ActionSheet.kt.
package pyxis.uzuki.live.actionsheet.model

class ActionButton(val title: String)
