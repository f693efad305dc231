/*
 * Gives every item of a GridLayoutManager grid a share of a fixed spacing so the gaps between
 * cells come out equal. The column comes from the span index and the row from the span group
 * index, with the row count taken from the last item's group; the reverse flags switch to a split
 * that also pads the outer edges.
 */
package app.share.picker

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenlerel.android.ui.Debug

class GridSpacingDecoration(
    val spacing: Int,
    private val reverseHorizontal: Boolean,
    private val reverseVertical: Boolean
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val parentLayoutManager = parent.layoutManager
        // Only grid layouts are supported; anything else is reported and left without offsets
        if (Debug.warnIf(parentLayoutManager !is GridLayoutManager)) {
            return
        }
        // The check above returns for any other manager type, so this cast only runs on a
        // GridLayoutManager.
        val layoutManager: GridLayoutManager = parentLayoutManager as GridLayoutManager

        val position: Int = parent.getChildAdapterPosition(view)
        val span: Int = layoutManager.spanCount
        val rows: Int = 1 + layoutManager.spanSizeLookup.getSpanGroupIndex(
            layoutManager.itemCount - 1, layoutManager.spanCount
        )
        var column: Int = layoutManager.spanSizeLookup.getSpanIndex(position, span)
        var row: Int = layoutManager.spanSizeLookup.getSpanGroupIndex(
            position, layoutManager.spanCount
        )

        // The spacing is split between neighbouring cells so that every column and row gets the same share
        if (reverseHorizontal) {
            // With spacing 12 and span 3, the normal branch gives left/right of 0/8, 4/4 and 8/0,
            // which leaves 12 between neighbours and none at the outer edges. The reversed branch
            // gives 12/4, 8/8 and 4/12, so the outer edges get 12 as well. Integer division
            // truncates, so spacing 10 yields 3/4 for the middle column.
            outRect.left = spacing - column * spacing / span
            outRect.right = (column + 1) * spacing / span
        } else {
            outRect.left = column * spacing / span
            outRect.right = spacing - (column + 1) * spacing / span
        }

        if (reverseVertical) {
            // Rows use the same split with the total row count in place of span, so offsets change
            // as items are added; with 2 rows and spacing 12 the normal branch gives top/bottom of
            // 0/6 and 6/0.
            outRect.top = spacing - row * spacing / rows
            outRect.bottom = (row + 1) * spacing / rows
        } else {
            outRect.top = row * spacing / rows
            outRect.bottom = spacing - (row + 1) * spacing / rows
        }
    }
}
