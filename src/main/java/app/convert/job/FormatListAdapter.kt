/*
 * Feeds a RecyclerView of format names from items, each row being a focusable TextView wrapped in
 * a ConverterViewHolder. Binding sets the text and background and attaches a FormatFocusListener
 * that reads selectedIndex back from this adapter, so all three looks follow one rule.
 */
package app.convert.job

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenlerel.fc_common.converter.ConverterActivity
import com.fenlerel.filemano.R

class FormatListAdapter(@JvmField val activity: ConverterActivity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * A position in items, not allItems, with -1 for none; getSelectedItem indexes items with it
     * directly, so it has to stay below items.size whenever items changes.
     */
    @JvmField
    var selectedIndex: Int = -1
    @JvmField
    var items: MutableList<String> = ArrayList()
    /** The full list of targets; the search filters items from it. */
    @JvmField
    var allItems: MutableList<String> = ArrayList()

    fun getSelectedItem(): String? {
        return if (selectedIndex == -1) null else items[selectedIndex]
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val tvh = (holder as ConverterViewHolder)
        tvh.label.setText(items[position])
        val tv = tvh.label
        val hasFocus = tv.hasFocus()
        tv.setBackgroundResource(
            if (this.selectedIndex == position) R.drawable.zamzar_format_background_selected
            else if (hasFocus) R.drawable.zamzar_format_background_focused
            else R.drawable.zamzar_format_background
        )
        // A fresh listener on each bind ties focus handling to the holder now showing this
        // position.
        tvh.label.setOnFocusChangeListener(
            FormatFocusListener(this, tvh)
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val ret = activity.layoutInflater.inflate(R.layout.zamzar_format_item, null) as TextView
        ret.setOnClickListener(SearchFieldClickListener(ret, this))
        ret.setFocusable(true)
        return ConverterViewHolder(ret)
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
