/*
 * Offers a one-time choice of a remote file source on television devices and returns that choice
 * to the onboarding host. shouldShowRemoteResources decides whether the screen is due, and
 * onCreateView clears the stored flag so it appears once. Each option finishes onboarding with an
 * intent whose data is the chosen location's URI, or with no data for not_now. After the first
 * layout pass, the title and the two option rows are resized to fit the screen.
 */
package com.fenlerel.files.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;

import com.fenlerel.filemano.R;

import app.share.picker.DeviceUtils;
import app.overlay.api.OverlayConfig;
import prefs.sync.PrefsUtil;
import app.accounts.files.FileEntry;

public class RemoteResourcesFragment extends OnBoardingFragment {

    /**
     * Shared by all four options. Every path, not_now included, finishes with RESULT_OK, so the
     * caller can tell the choice apart only by the intent's data.
     */
    public View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.cloud:
                    intent.setData(FileEntry.remoteFilesUri);
                    break;
                case R.id.local:
                    intent.setData(FileEntry.smbUri);
                    break;
                case R.id.ftp:
                    intent.setData(FileEntry.ftpUri);
                    break;
                case R.id.not_now:
                    break;
            }
            finishOnboarding(Activity.RESULT_OK, intent);
        }
    };

    public static void setShouldShow(boolean shouldShow) {
        PrefsUtil.putBoolean2("com.fenlerel.files.onboarding.RemoteResourcesFragment", "RemoteResourcesShouldShow", shouldShow);
    }

    /**
     * True only in television mode while the stored flag is still true; the flag reads as true
     * when it was never written. Any other device gets false.
     */
    public static boolean shouldShowRemoteResources() {
        boolean shouldShow = true;
        if (DeviceUtils.isTelevisionMode() && PrefsUtil.getPrefs("com.fenlerel.files.onboarding.RemoteResourcesFragment").
                getBoolean("RemoteResourcesShouldShow", true)) {
            OverlayConfig.isSubscriptionActive();
        } else {
            shouldShow = false;
        }
        return shouldShow;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Cleared as soon as the view is created, so the screen is not offered again even if the
        // user leaves without choosing.
        setShouldShow(false);

        return inflater.inflate(R.layout.fragment_remote_resources, container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        v.findViewById(R.id.cloud).setOnClickListener(optionClickListener);
        v.findViewById(R.id.ftp).setOnClickListener(optionClickListener);
        v.findViewById(R.id.local).setOnClickListener(optionClickListener);
        v.findViewById(R.id.not_now).setOnClickListener(optionClickListener);

        final View root = v.findViewById(R.id.root);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on its first call, because the layout param changes below cause another
                // layout pass that would otherwise rerun this sizing.
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int width = root.getMeasuredWidth();
                int height = root.getMeasuredHeight();

                ViewGroup.LayoutParams titleParams = root.findViewById(R.id.title).getLayoutParams();
                ViewGroup.LayoutParams row1Params = root.findViewById(R.id.row1).getLayoutParams();
                ViewGroup.LayoutParams row2Params = root.findViewById(R.id.row2).getLayoutParams();

                // Compute row heights from half of the width, at most a third of the height, so
                // both rows and the title fit the height.
                int proportionatedWidth = Math.min(width / 2, height / 3);
                // For example, at 1920 by 1080, min(960, 360) gives 360 per row, which leaves the
                // title 1080 - 720 = 360.
                row1Params.height = proportionatedWidth;
                row1Params.width = width;
                row2Params.height = proportionatedWidth;
                row2Params.width = width;

                // Title should occupy space not used by the two rows.
                titleParams.height = height - row1Params.height - row2Params.height;

                root.findViewById(R.id.title).setLayoutParams(titleParams);
                root.findViewById(R.id.row1).setLayoutParams(row1Params);
                root.findViewById(R.id.row2).setLayoutParams(row2Params);
            }
        });
    }
}
