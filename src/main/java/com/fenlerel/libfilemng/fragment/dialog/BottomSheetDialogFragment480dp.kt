/*
 * A bottom sheet dialog fragment that caps its window width at the layout_width given by the
 * maxWidth480 style. It also sets the sheet's collapsed peek height to half the screen height.
 * onResume applies both settings, and onConfigurationChanged recomputes the peek height because
 * the screen height changes on rotation.
 */
package com.fenlerel.libfilemng.fragment.dialog

import android.content.res.Configuration
import android.view.View
import android.widget.FrameLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.fenlerel.filemano.R

open class BottomSheetDialogFragment480dp : BottomSheetDialogFragment() {
    fun updatePeekHeight() {
        val sh = ((dialog!!) as BottomSheetDialog)
        val b = sh.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
        val screenH = requireActivity().resources.displayMetrics.heightPixels.toDouble()
        // For example, heightPixels of 1920 gives a peek height of 960.
        BottomSheetBehavior.from(b).peekHeight = (screenH * 0.5).toInt()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updatePeekHeight()
    }

    override fun onResume() {
        super.onResume()

        val attrs = intArrayOf(android.R.attr.layout_width)

        val ta = dialog!!.context.obtainStyledAttributes(
            R.style.maxWidth480,
            attrs)

        // -1 is MATCH_PARENT. It stays in place when the style has no width, or when the value
        // cannot be read as a dimension and the exception is swallowed.
        var width = -1
        try {
            width = ta.getDimensionPixelSize(0, -1)
        } catch (e: UnsupportedOperationException) {
        } finally {
            // Recycled in finally so that the TypedArray is released even when reading it throws.
            ta.recycle()
        }

        // The height of -1 (MATCH_PARENT) fills the screen vertically, and the sheet behaviour
        // limits what shows.
        dialog!!.window!!.setLayout(
            width,
            -1)

        updatePeekHeight()
    }
}
