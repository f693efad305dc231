/*
 * Saves the network choice from the dialog built by ConvertSettings.showNetworkDialog when its
 * confirm button is pressed, then runs the given callback.
 */
package app.convert.job

import android.content.Context
import android.content.DialogInterface
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import com.fenlerel.filemano.R
import app.core2.BaseApplication

internal class NetworkChoiceListener(private val onSettingsSet: Runnable) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Other buttons leave the setting alone.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            val ad = dialog as AlertDialog
            val networkRadioGroup = ad.findViewById<RadioGroup>(R.id.networksRadioGroup)!!
            val rdId = networkRadioGroup.checkedRadioButtonId
            // Only the any-network button stores 1; any other checked id, including -1 when none
            // is checked, stores 0.
            var option = 0
            if (rdId == R.id.networkAny) {
                option = 1
            }
            BaseApplication.get()
                .getSharedPreferences("filebrowser_settings", Context.MODE_PRIVATE)
                .edit()
                .putInt("convert_file_setting", option)
                .apply()
            // apply() updates the in-memory preferences at once, so reads of convert_file_setting
            // made by the callback already see the new value.
            onSettingsSet.run()
        }
    }
}
