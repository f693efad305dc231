/*
 * Re-picks a format row's background whenever its focus changes, using the same rule as
 * FormatListAdapter.onBindViewHolder: the selected row keeps its selected background whatever the
 * focus, and otherwise focus chooses between the focused and plain look.
 */
package app.convert.job

import android.view.View
import android.widget.TextView
import com.fenlerel.filemano.R

internal class FormatFocusListener(
    private val adapter: FormatListAdapter,
    private val holder: ConverterViewHolder
) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        val tv = v as TextView
        tv.setBackgroundResource(
            if (adapter.selectedIndex == holder.adapterPosition) R.drawable.zamzar_format_background_selected
            else if (hasFocus) R.drawable.zamzar_format_background_focused
            else R.drawable.zamzar_format_background
        )
    }

}
