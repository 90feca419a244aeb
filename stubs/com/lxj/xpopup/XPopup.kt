// Stand-in for XPopup, which no registry serves: its confirm popup as an AlertDialog.
package com.lxj.xpopup

import android.content.Context
import androidx.appcompat.app.AlertDialog

class XPopup {
    class Builder(private val context: Context) {
        /**
         * XPopup returns a ConfirmPopupView that also has a cancel button; this AlertDialog has
         * only the confirm button.
         */
        fun asConfirm(title: CharSequence, content: CharSequence, confirmListener: (() -> Unit)?): AlertDialog =
            AlertDialog.Builder(context).setTitle(title).setMessage(content)
                .setPositiveButton("确定") { _, _ -> confirmListener?.invoke() }.create()
    }
}
