/*
 * Sits in front of the image viewer: it shows onboarding first when required and otherwise
 * forwards the incoming intent to ImageViewActivity at once. After onboarding returns with request
 * code 0, an OK result opens the viewer and a cancel result closes the activity. In both cases the
 * activity finishes, so it does not stay in the back stack.
 */
package com.fenlerel.files;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.fenlerel.fc_common.imageviewer.ImageViewActivity;
import com.fenlerel.filemano.R;
import com.fenlerel.files.onboarding.OnBoardingActivity;

import app.billing.purchase.LicenseManager;
import app.core2.SecureActivity;

public class ImageViewerProxyActivity extends SecureActivity {
    public final void openImageViewer()
    {
        Intent intent = getIntent();
        // clear FLAG_ACTIVITY_NEW_TASK before opening the viewer
        intent.setFlags(intent.getFlags() & 0xefffffff);
        // Only the target class changes; the data and extras of the intent are kept.
        intent.setClass(this, ImageViewActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            // Request code 0 is the onboarding launch from onCreate; any result code other than OK
            // or canceled leaves this activity open.
            case 0:
                if (RESULT_OK == resultCode) {
                    openImageViewer();
                } else if(RESULT_CANCELED == resultCode){
                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // super.onCreate may already have finished the activity, and in that case no layout or
        // navigation follows.
        if (isFinishing()) {
            return;
        }

        // make sure that the LicenseManager is initialized
        LicenseManager.getInstance();

        setContentView(R.layout.activity_image_viewer_proxy);

        // Onboarding is launched for a result so that onActivityResult can go on to the viewer
        // afterwards.
        if (OnBoardingActivity.shouldShowOnboarding()) {
            Intent intent = new Intent(this, OnBoardingActivity.class);
            startActivityForResult(intent, 0);
        } else {
            openImageViewer();
        }
    }
}
