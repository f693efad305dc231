/*
 * Shows a popup menu as a bottom sheet, with a title above one row per visible menu item. The
 * title is the entry's name or a count of the selected items. The menu must be assigned before the
 * view is built. onViewCreated lets actionListener fill the menu, hides redundant separators, then
 * inflates a separator, an available-offline switch row or a plain row for each item. A click
 * toggles the offline state when that row is tapped, dismisses the sheet and passes the item to
 * whichever listener is set.
 */
package com.fenlerel.libfilemng.fragment.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Lifecycle

import com.fenlerel.android.ui.Debug
import com.fenlerel.filemano.R
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment
import com.fenlerel.login.AccountChangedLifecycleReceiver

import app.accounts.files.FileEntry
import app.tworows.menu.popup.MSTwoRowsPopupMenu
import e.k.navigation.open.ContextMenuHandler
import e.k.navigation.open.MenuHost.MenuActionListener

class MenuBottomSheetDialog : BottomSheetDialogFragment480dp, View.OnClickListener {
    var actionListener: ContextMenuHandler? = null
    var itemListener: MenuActionListener? = null
    var itemInfo: FileEntry? = null
    var selectedCount: Int = 0

    lateinit var menu: Menu
    lateinit var container: LinearLayout

    lateinit var titleText: String
    lateinit var titleView: TextView
    lateinit var availableOfflineSwitch: SwitchCompat

    /**
     * The no-argument constructor leaves both listeners null. onCreate then dismisses a sheet
     * restored from saved state, since these fields are not saved.
     */
    constructor()

    constructor(
        listener: ContextMenuHandler?,
        itemListener: MenuActionListener?,
        itemInfo: FileEntry?,
        selectedCount: Int
    ) {
        this.actionListener = listener
        this.itemListener = itemListener
        this.itemInfo = itemInfo
        this.selectedCount = selectedCount
    }

    fun bindMenuItem(menuItem: TextView, container: View, item: MenuItem) {
        menuItem.text = item.title
        menuItem.setCompoundDrawablesRelativeWithIntrinsicBounds(item.icon, null, null, null)
        // The row takes the menu item's id so that onClick can find the item again with
        // menu.findItem.
        container.id = item.itemId
        container.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        val item = menu.findItem(v.id)
        if (item.itemId == R.id.available_offline) {
            // The item and the switch are flipped together, so the listener sees the new checked
            // state matching what the user saw. The listeners run after dismiss.
            item.isChecked = !item.isChecked
            availableOfflineSwitch.setChecked(!availableOfflineSwitch.isChecked)
        }
        dismiss()
        actionListener?.onMenuItemSelected(item, itemInfo)
        itemListener?.onMenuItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            dismiss()
            return
        }
        // Exactly one of the two listeners is expected to be set.
        Debug.check((actionListener != null) xor (itemListener != null))
        val event = Lifecycle.Event.ON_START
        // Registers a receiver bound to the ON_START event whose callback dismisses the sheet.
        AccountChangedLifecycleReceiver(this, event) { dismiss() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.menu_bottom_sheet_dialog_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleView = view.findViewById<TextView>(R.id.title)!!
        // With no entry, selectedCount picks the plural form and also fills the format argument.
        titleText =
                itemInfo?.name ?: resources.getQuantityString(R.plurals.items_selected, selectedCount, selectedCount)
        titleView.text = titleText
        container = view.findViewById<LinearLayout>(R.id.container)!!
        // The menu can gain items or change their visibility here, before the separator pass reads
        // it.
        actionListener?.onCreateMenu(menu, itemInfo)

        //if more separators are consecutive hide all but the first
        val menuSize = menu.size()
        var lastMenuItemVisible = -1
        var lastMenuItemIndexVisible = -1

        if (menuSize > 0) {
            for (i in 0 until menuSize) {
                if (!menu.getItem(i).isVisible) {
                    continue
                }
                // A visible separator whose previous visible item is also a separator is hidden.
                // Hidden items in between do not count, so [A, sep, hidden B, sep, C] hides the
                // second separator.
                if (menu.getItem(i).itemId == R.id.separator &&
                        menu.getItem(i).itemId == lastMenuItemVisible) {
                    menu.getItem(i).isVisible = false
                    continue
                }
                lastMenuItemVisible = menu.getItem(i).itemId
                lastMenuItemIndexVisible = i
            }
        }

        //last separator
        if (lastMenuItemVisible == R.id.separator) {
            // lastMenuItemIndexVisible is at least 0 here, because lastMenuItemVisible can only
            // equal the separator id after an assignment in the loop.
            menu.getItem(lastMenuItemIndexVisible).isVisible = false
        }

        if (menu.size() > 0) {
            for (i in 0 until menu.size()) {
                val item = menu.getItem(i)
                if (!item.isVisible) {
                    continue
                }
                val menuItemId = item.itemId
                if (menuItemId == R.id.separator) {
                    // Separators are attached at inflation. The other rows are inflated detached,
                    // bound, then added.
                    layoutInflater.inflate(R.layout.menu_bottom_sheet_dialog_separator,
                            container, true)
                } else if (menuItemId == R.id.available_offline) {
                    val layout = layoutInflater.inflate(R.layout.menu_bottom_sheet_dialog_available_offline, container, false)
                    val menuItem = layout.findViewById<TextView>(R.id.available_offline_textview)!!
                    availableOfflineSwitch = layout.findViewById<SwitchCompat>(R.id.available_offline_switch)!!
                    // With an entry, the switch starts from its isReadable value; without one, it
                    // uses the item's checked state. The switch is set only when this row exists,
                    // and only this row's click uses it in onClick.
                    availableOfflineSwitch.isChecked = itemInfo?.isReadable ?: item.isChecked
                    bindMenuItem(menuItem, layout, item)
                    container.addView(layout)
                } else {
                    val layout = layoutInflater.inflate(R.layout.menu_bottom_sheet_dialog_item, container, false)
                    val menuItem = layout.findViewById<TextView>(R.id.menu_bottom_sheet_item)!!
                    bindMenuItem(menuItem, layout, item)
                    container.addView(layout)
                }
            }
        }
        // The menu must be a MSTwoRowsPopupMenu or this cast throws.
        BasicDirFragment.tintMenuIcons(menu as MSTwoRowsPopupMenu, requireActivity())
    }

    override fun getTheme(): Int {
        return R.style.CustomBottomSheetDialog
    }
}
