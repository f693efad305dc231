/*
 * Reads and shows the conversion network preference, stored as the int "convert_file_setting" in
 * the private "filebrowser_settings" preferences. A value of 0 selects the Wi-Fi label and choice,
 * and anything else, including the default 1 when unset, selects any network. showNetworkDialog
 * preselects the radio button from that value and gives the confirm button to
 * NetworkChoiceListener, which writes the new value and then runs the callback.
 */
package app.convert.job

import android.app.Activity
import android.content.Context
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import com.fenlerel.filemano.R
import net.ixrino.NetworkUtils
import app.core2.BaseApplication

object ConvertSettings {
    @JvmStatic
    val networkSettingLabel: String
        get() {
            val convertFileSetting = BaseApplication.get()
                .getSharedPreferences("filebrowser_settings", Context.MODE_PRIVATE)
                .getInt("convert_file_setting", 1)
            var networksAllowed: String

            // Only an exact 0 picks the Wi-Fi text; any other stored number falls to the
            // any-network text.
            if (convertFileSetting == 0) {
                networksAllowed = BaseApplication.get().getString(R.string.fc_convert_files_preference_wifi)
            } else {
                networksAllowed = BaseApplication.get().getString(R.string.fc_convert_files_preference_any)
            }

            return networksAllowed
        }

    @JvmStatic
    val isWifiOnlyAndUnavailable: Boolean
        get() {
            val convertFileSetting = BaseApplication.get()
                .getSharedPreferences("filebrowser_settings", Context.MODE_PRIVATE)
                .getInt("convert_file_setting", 1) == 0

            // An unset preference reads as 1, so this is false until the Wi-Fi choice has been
            // saved.
            return (convertFileSetting
                    && NetworkUtils.isStrictNetworkAvailable()
                    && !NetworkUtils.isAnyNetworkAvailable())
        }

    @JvmStatic
    fun showNetworkDialog(activity: Activity, onSettingsSetRunnable: Runnable): AlertDialog {
        val inflater = activity.layoutInflater
        val ret = inflater.inflate(R.layout.convertfiles_network_selection, null)
        val customTitle = ret as RadioGroup

        customTitle.check(
            if (BaseApplication.get().getSharedPreferences("filebrowser_settings", Context.MODE_PRIVATE)
                    .getInt("convert_file_setting", 1) == 0
            ) R.id.networkWiFi else R.id.networkAny
        )

        val listener = NetworkChoiceListener(onSettingsSetRunnable)
        // show() displays the dialog before returning it; cancelling or dismissing it leaves the
        // preference as it was, since only the positive button has a listener.
        return AlertDialog.Builder(activity)
            .setView(customTitle)
            .setCancelable(true)
            .setPositiveButton(R.string.button_confirm, listener)
            .show()
    }
}
