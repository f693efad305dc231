package com.fenlerel.office.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenlerel.filemano.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.about.IntentFactory;
import app.core2.BaseApplication;
import app.core2.PlainActivity;
import app.overlay.api.OverlayConfig;

/**
 * The install offer for another product, as a bottom panel: the product's icon, title and
 * description, an install button that opens the product's download address (the intent's data),
 * and, when the intent asks for it, a button that opens the file with another app instead (the
 * chooser intent). IntentFactory.createInstallOfferIntent builds the starting intent.
 */
public class BottomOfferOtherActivity extends PlainActivity {

    /** Offers shown from the side drawer ("offer_app://N"). */
    public static final int OFFER_OFFICE_SUITE = 1;
    public static final int OFFER_AQUAMAIL = 2;
    public static final int OFFER_UBREADER = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_offer_other);

        final Intent intent = getIntent();
        final Uri downloadUri = intent.getData();
        final Intent chooserIntent = intent.getParcelableExtra("com.fenlerel.chooserIntent");
        boolean showChooser = intent.getBooleanExtra("com.fenlerel.showChooser", false);

        ((TextView) findViewById(R.id.offer_title)).setText(intent.getStringExtra("com.fenlerel.producttitle"));
        ((TextView) findViewById(R.id.offer_description)).setText(intent.getStringExtra("com.fenlerel.productdescription"));
        int icon = intent.getIntExtra("com.fenlerel.producticon", 0);
        ImageView iconView = findViewById(R.id.offer_icon);
        if (icon != 0)
            iconView.setImageResource(icon);
        else
            iconView.setVisibility(View.GONE);

        findViewById(R.id.offer_install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadUri != null) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, downloadUri));
                    } catch (ActivityNotFoundException e) {
                        BaseApplication.showLongToast(R.string.noApplications);
                    }
                }
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        View other = findViewById(R.id.offer_open_other);
        if (showChooser && chooserIntent != null) {
            other.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(Intent.createChooser(chooserIntent, null));
                    } catch (ActivityNotFoundException e) {
                        BaseApplication.showLongToast(R.string.noApplications);
                    }
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });
        } else {
            other.setVisibility(View.GONE);
        }

        // A tap outside the panel cancels.
        findViewById(R.id.offer_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    /** Shows the install offer for one of the drawer's products; an unknown id or an empty address shows nothing. */
    public static void start(int offerId, @NonNull Activity activity) {
        final String url;
        final String title;
        final int icon;
        switch (offerId) {
            case OFFER_OFFICE_SUITE:
                url = OverlayConfig.getOfficeAppUrl();
                title = activity.getString(R.string.office_suite_string);
                icon = R.drawable.ic_logo_os;
                break;
            case OFFER_AQUAMAIL:
                url = OverlayConfig.getAquaMailUrl();
                title = activity.getString(R.string.navigation_drawer_aquamail);
                icon = R.drawable.aquamail_drawer;
                break;
            case OFFER_UBREADER:
                url = OverlayConfig.getUbreaderAppUrl();
                title = activity.getString(R.string.navigation_drawer_ubreader);
                icon = R.drawable.ubreader_drawer;
                break;
            default:
                return;
        }
        if (TextUtils.isEmpty(url))
            return;
        activity.startActivity(IntentFactory.createInstallOfferIntent(Uri.parse(url), null, false, title, icon));
    }

    /** Closes the activity that hosts a bottom sheet once the sheet is swiped away. */
    public static class SheetCallback extends BottomSheetBehavior.BottomSheetCallback {
        public final Activity activity;

        public SheetCallback(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN && !activity.isFinishing())
                activity.finish();
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    }

    /** The same callback under the name the go-premium sheet uses. */
    public static class ActivityBottomSheetCallback extends SheetCallback {
        public ActivityBottomSheetCallback(Activity activity) {
            super(activity);
        }
    }

    /** The same callback under the name the trial sheet uses. */
    public static class SwipeCallback extends SheetCallback {
        public SwipeCallback(Activity activity) {
            super(activity);
        }
    }
}
