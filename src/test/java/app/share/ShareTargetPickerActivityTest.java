/*
 * Registers two fake mail apps that answer the mailto SENDTO intent the invite uses. An invite
 * callback then starts the share picker, and the test builds that picker from the captured intent.
 * The picker must list the apps by label, hand the invite text and link to the tapped one, set
 * RESULT_OK and finish.
 */
package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlerel.filemano.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.chat.EmailInviteCallback;

/**
 * The share chooser (job 17) as an e-mail invite opens it (job 6): the mail apps that take the
 * invite are listed by name, and the one tapped gets the invite with its link.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTargetPickerActivityTest {

    /**
     * Registers an activity named after the package plus ".Compose". It is keyed on the exact
     * SENDTO intent and data, so only an intent equal to it resolves to this app.
     */
    private static void mailApp(String pkg, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Compose";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        info.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:bob@example.com")), info);
    }

    /**
     * Builds the row for position with no recycled view and reads its label text.
     */
    private static String label(GridView items, int position) {
        android.view.View row = items.getAdapter().getView(position, null, items);
        return ((android.widget.TextView) row.findViewById(R.id.share_text)).getText().toString();
    }

    @Test
    public void inviteMailGoesToTheChosenMailApp() {
        // Zmail is registered first but listed second, so the picker orders apps by label, not by
        // registration.
        mailApp("org.zmail", "Zmail");
        mailApp("org.amail", "Amail");
        AppCompatActivity search = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        new EmailInviteCallback(search, "bob@example.com").onUriResult(Uri.parse("http://127.0.0.1:8080/invite/k1"));
        // The callback starts the picker from the given activity; the shadow records it as the
        // next started activity.
        Intent picker = shadowOf(search).getNextStartedActivity();
        assertEquals(ShareTargetPickerActivity.class.getName(), picker.getComponent().getClassName());
        ShareTargetPickerActivity chooser = Robolectric.buildActivity(ShareTargetPickerActivity.class, picker).setup().get();

        GridView items = chooser.findViewById(R.id.items);
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("Amail", label(items, 0));
        assertEquals("Zmail", label(items, 1));
        // Position 1 is Zmail, so its Compose activity must receive the intent.
        items.performItemClick(null, 1, 1);

        Intent sent = shadowOf(chooser).getNextStartedActivity();
        assertEquals("org.zmail.Compose", sent.getComponent().getClassName());
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("mailto:bob@example.com", sent.getDataString());
        // The text ends with a space and the link, so the link follows whatever text comes first.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(" http://127.0.0.1:8080/invite/k1"));
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertTrue(chooser.isFinishing());
    }
}
