/*
 * Base class for directory fragments whose list sits inside a pull-to-refresh layout.
 * onViewCreated finds the SwipeRefreshLayout by refreshLayoutId. When swiping is enabled, it sets
 * the colours and a refresh listener and, after the parent's setup, links a
 * MouseWheelRecyclerView's scroll events to the layout through a toggler. updateViews always calls
 * refreshContent(false), which subclasses implement. onStop stops any refresh that is still
 * running.
 */
package com.fenlerel.libfilemng.fragment.base

import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.ribbon.viewoptions.SwipeRefreshListener
import app.share.picker.MouseWheelRecyclerView
import app.share.picker.ViewEnabledToggler

import com.fenlerel.android.ui.Debug
import com.fenlerel.filemano.R

abstract class SwipeToRefreshBasicDirFragment : BasicDirFragment() {
    /**
     * Must be set before onViewCreated runs, because it is read only there.
     */
    var refreshLayoutId: Int = R.id.activity_main_swipe_refresh_layout
    val swipeEnabled = true

    override fun updateViews() { refreshContent(false) }
    abstract fun refreshContent(toRefresh: Boolean)

    /**
     * It is read twice in onViewCreated, so an override must give the same answer both times.
     * Otherwise the listener setup and the toggler setup disagree.
     */
    open fun isSwipeEnabled(): Boolean {
        return swipeEnabled
    }

    override fun onStop() {
        super.onStop()
        // The refresh indicator is cleared only if it is running. This keeps a stopped fragment
        // from showing a stuck spinner when it comes back.
        if (swipeToRefresh.isRefreshing) {
            swipeToRefresh.isRefreshing = false
            swipeToRefresh.destroyDrawingCache()
            swipeToRefresh.clearAnimation()
        }
    }

    /**
     * It is assigned in onViewCreated. Any access before that, including from onStop, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var swipeToRefresh: SwipeRefreshLayout

    /**
     * Finds the layout with [refreshLayoutId] and configures it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Searches the fragment's own view tree. When no layout matches and checkSilently returns
        // true, a detached SwipeRefreshLayout is created so that swipeToRefresh is still
        // initialised.
        var refreshRoot = getView()?.findViewById<SwipeRefreshLayout>(refreshLayoutId)
        val context = requireContext()
        if (Debug.checkSilently((refreshRoot == null))) {
            refreshRoot = SwipeRefreshLayout(context)
        }

        swipeToRefresh = refreshRoot!!
        if (isSwipeEnabled()) {
            swipeToRefresh.setProgressBackgroundColorSchemeColor(
                ContextCompat.getColor(context, R.color.color_FAFAFA_424242))

            swipeToRefresh.setColorSchemeColors(
                ContextCompat.getColor(context, R.color.color_2196F3_FFFFFF))

            swipeToRefresh.setOnRefreshListener(SwipeRefreshListener(
                this))
        } else {
            swipeToRefresh.isEnabled = false
        }

        // The parent runs only after swipeToRefresh is assigned and configured. recyclerView is
        // read after this call.
        super.onViewCreated(view, savedInstanceState)

        if (!isSwipeEnabled()) {
            return
        }

        val recyclerView = this.recyclerView
        // Only a MouseWheelRecyclerView accepts the generic scroll listener; any other list
        // is reported and the toggler is skipped.
        if (!Debug.checkSilently(recyclerView !is MouseWheelRecyclerView)) {
            (recyclerView as MouseWheelRecyclerView).setGenericEventNestedScrollListener(
                ViewEnabledToggler(
                    swipeToRefresh))
        }
    }

    companion object {
        @JvmField
        val DEFAULT_FLAG = 0
    }
}
