/*
 * Wraps a floating view that is already inflated rather than inflating one. bind throws
 * ClassCastException unless the view is a FrameLayout, and it fails if layout_floating is not
 * inside it.
 */
package com.valdeza.assists.simple.databinding

import android.view.View
import android.widget.FrameLayout
import com.valdeza.assists.simple.R

/** View binding of view_floating.xml, as the generator would write it. */
class ViewFloatingBinding private constructor(val root: FrameLayout) {
    val layoutFloating: FrameLayout = root.findViewById(R.id.layout_floating)!!

    companion object {
        fun bind(view: View) = ViewFloatingBinding(view as FrameLayout)
    }
}
