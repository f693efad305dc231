/*
 * Presents sign-in as a bottom sheet with its own wrapper and content layouts. The constructor
 * slides the sheet in, treats taps outside the content as a back press and watches for the sheet
 * reaching the hidden state. dismiss plays a slide-out animation and closes the dialog only when
 * that animation ends, unless animateDismiss is false. The hidden-state callback sets it to false
 * before backing out, because a sheet that has been swiped away is already off screen.
 */
package account.settings.dialogs;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.fenlerel.filemano.R;
import com.fenlerel.login.ILogin;

import connect.login.ConnectManager;
import app.login.VoidCallback;

/**
 * Sign in dialog shown as a bottom sheet.
 */
public class SignInBottomSheetDialog extends SignInDialog {

    public View viewGroupLayout;
    public View viewGroupWrapper;

    /**
     * Starts true; only the hidden-state callback sets it false, and nothing sets it back.
     */
    public boolean animateDismiss = true;

    /**
     * Constructor of the class.
     */
    public SignInBottomSheetDialog(ConnectManager manager, boolean isContentVisible, int requestId, boolean requestSaveSync, String accountHint, String notice, String infoNotice, ILogin.ActionHandler specialServiceAction, VoidCallback successCallback) {
        super(manager, isContentVisible, requestId, requestSaveSync, accountHint, notice, infoNotice, specialServiceAction, successCallback);

        viewGroupLayout = findViewById(R.id.view_group_layout);
        viewGroupWrapper = findViewById(R.id.view_group_wrapper);

        findViewById(R.id.out_content_view).setOnClickListener(new DialogBackClickListener(this));
        // Even with a null listener the inner view becomes clickable, so taps on the content are
        // handled there and are not treated as outside taps.
        findViewById(R.id.in_content_view).setOnClickListener(null);

        BottomSheetBehavior.from(viewGroupWrapper).addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int newState) {
                // The hidden state is reached when the user swipes the sheet away; it is handled
                // like a back press, but without the slide-out animation.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    animateDismiss = false;
                    onBackPressed();
                }
            }

            @Override
            public void onSlide(@NonNull View view, float f) {
            }
        });

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fly_in_bottom);
        // The animation runs on the inner layout, not on the wrapper that the bottom-sheet
        // behaviour controls.
        viewGroupLayout.startAnimation(animation);
    }

    @Override
    public void dismiss() {
        if (animateDismiss) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fly_out_bottom);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Called only after the slide-out has finished, so the window stays open while
                    // the sheet moves off screen.
                    SignInBottomSheetDialog.super.dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            viewGroupLayout.startAnimation(animation);
        } else {
            super.dismiss();
        }
    }

    /**
     * Supplies the bottom-sheet wrapper layout in place of the base dialog's wrapper; getLayoutId
     * below supplies the inner content.
     */
    @Override
    public int getLayoutResId() {
        return R.layout.connect_dialog_wrapper_sign_in_bottom_sheet;
    }

    /**
     * @return The layout used for the dialog's content
     */
    @Override
    public int getLayoutId() {
        return R.layout.connect_dialog_signin_bottom_sheet;
    }
}
