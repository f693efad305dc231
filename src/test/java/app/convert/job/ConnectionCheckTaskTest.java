/*
 * Simulates a validated cellular network and stores convert_file_setting 0, then calls
 * ConverterActivity.convertFile on a small png and walks through the dialogs it raises. After each
 * click the main looper is idled, so the next dialog or fragment exists before it is looked up.
 * The network dialog's choice stores convert_file_setting 1. After that, the onboarding fragment
 * is found in the host's fragment manager, and its OK starts FcConverterActivity with the file's
 * uri.
 */
package app.convert.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.fenlerel.converter.FcConverterActivity;
import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.fc_common.converter.ConverterOnboardingFragment;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.fragment.AppCompatHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.nio.file.Files;

import app.backup.FileBrowserActivity;

/**
 * Converting a file from elsewhere in the app (ConverterActivity.convertFile) on a mobile network
 * with the "Wi-Fi only" setting (jobs 4-6): the gate warns, the network dialog switches the setting
 * to any network, the gate then passes, the onboarding shows once and its OK opens the converter
 * on the file.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionCheckTaskTest {

    @Test
    public void wifiOnlyWarningThenAnyNetworkThenOnboardingOpensTheConverter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Cellular transport with the internet and validated capabilities gives the active network
        // a working mobile connection, the case that the Wi-Fi-only setting warns about.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // The choice dialog below opens with networkWiFi checked, which matches this stored 0.
        // commit writes the value before convertFile reads it.
        app.getSharedPreferences("filebrowser_settings", 0).edit().putInt("convert_file_setting", 0).commit();

        File png = new File(app.getFilesDir(), "pic.png");
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        FileListEntry entry = new FileListEntry(png);
        // The host activity is fully set up so that dialogs and fragments can be shown on it.
        AppCompatHost host = Robolectric.buildActivity(AppCompatHost.class).setup().get();

        ConverterActivity.convertFile(entry, host, false);
        ShadowLooper.idleMainLooper();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.fc_network_warning_convert_files),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());

        // The warning's positive button opens the network choice rather than starting a
        // conversion.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        RadioGroup networks = choice.findViewById(R.id.networksRadioGroup);
        assertEquals(R.id.networkWiFi, networks.getCheckedRadioButtonId());
        networks.check(R.id.networkAny);
        // Picking networkAny and confirming must change the stored setting from 0 to 1.
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, app.getSharedPreferences("filebrowser_settings", 0).getInt("convert_file_setting", 0));

        ConverterOnboardingFragment onboarding = null;
        // The onboarding is found by its type among the host's fragments; if there were several,
        // the last match would win.
        for (Fragment f : host.getSupportFragmentManager().getFragments())
            if (f instanceof ConverterOnboardingFragment)
                onboarding = (ConverterOnboardingFragment) f;
        assertNotNull(onboarding);
        onboarding.getDialog().findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();
        // The OK's click starts the converter through the host, so the host's next started intent
        // is checked for the class and the file's uri.
        Intent converter = shadowOf(host).getNextStartedActivity();
        assertEquals(FcConverterActivity.class.getName(), converter.getComponent().getClassName());
        assertEquals(entry.getUri().toString(), converter.getStringExtra(FileBrowserActivity.convertedFileUriKey));
        // After the OK, shouldShowOnboarding is false, so a later conversion skips the onboarding.
        assertFalse(ConverterOnboardingFragment.shouldShowOnboarding());
    }
}
