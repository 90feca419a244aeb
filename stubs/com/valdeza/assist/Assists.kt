// Stand-in for Assists, the larger program's library: it holds the floating view that program shows.
package com.valdeza.assist

import android.view.View

object Assists {
    fun ui() = Ui

    object Ui {
        private var floatingView: View? = null
        fun getFloatingView() = floatingView
        fun setFloatingView(view: View?) { floatingView = view }
    }
}
