/*
 * Follows an image VIEW intent through the proxy activity. The package manager must resolve the
 * intent to the proxy. The proxy must first start onboarding for a result and stay open. An OK
 * result must then make it start the image viewer with the same URI and type, and finish.
 */
package com.fenlerel.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.fenlerel.fc_common.imageviewer.ImageViewActivity;
import com.fenlerel.files.onboarding.OnBoardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Image viewer proxy (job 4): an image VIEW intent passes the onboarding, then opens the viewer. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerProxyActivityTest {

    @Test
    public void imageIntentShowsOnboardingFirstThenOpensTheViewerOnTheImage() {
        Application app = RuntimeEnvironment.getApplication();
        Uri image = Uri.parse("content://org.example.photos/1.jpg");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(image, "image/jpeg").setPackage(app.getPackageName());
        // setPackage limits resolution to this app, so the check exercises this app's own manifest
        // filter rather than another installed viewer.
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(ImageViewerProxyActivity.class.getName(), target.activityInfo.name);

        ImageViewerProxyActivity a = Robolectric.buildActivity(ImageViewerProxyActivity.class, view).setup().get();
        ShadowActivity.IntentForResult onboarding = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(OnBoardingActivity.class.getName(), onboarding.intent.getComponent().getClassName());
        assertFalse(a.isFinishing());

        // The OK result carries no data; the viewer must still get the image, so the proxy takes
        // it from its own intent.
        shadowOf(a).receiveResult(onboarding.intent, Activity.RESULT_OK, null);
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(image, viewer.getData());
        assertEquals("image/jpeg", viewer.getType());
        assertTrue(a.isFinishing());
    }
}
