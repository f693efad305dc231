/*
 * Pairs each sign-in screen variant with a drawable resource and a flag for showing a learn-more
 * option, which are read through getAnimationDrawable and shouldShowLearnMore.
 */
package com.fenlerel.connect.client.ui;

import androidx.annotation.DrawableRes;

import com.fenlerel.filemano.R;

public enum SignInAnimationType {
    /**
     * Several constants share one drawable, for example DEVICES, CHATS and EDIT_DOCUMENTS all use
     * ic_illustration_device, so the drawable alone does not tell the constants apart.
     */
    DEVICES(R.drawable.ic_illustration_device),
    DRIVE(R.drawable.ic_illustration_drive),
    CHATS(R.drawable.ic_illustration_device),
    FC_DEVICES(R.drawable.ic_fc_sign_in_generic, true),
    FC_DRIVE(R.drawable.ic_fc_illustration_mobidrive, true),
    FC_CHATS(R.drawable.ic_fc_sign_in_generic, true),
    MD_DEVICES(R.drawable.ic_md_logo, false),
    SUBSCRIPTION_KEY(R.drawable.ic_receipt_circle, true),
    WELCOME_PREMIUM(R.drawable.ic_illustration_premium, false),
    BACK_UP_MEDIA(R.drawable.ic_fc_sign_in_generic, true),
    EDIT_DOCUMENTS(R.drawable.ic_illustration_device, true);
    
    @DrawableRes
    private int _staticAnimationDrawable;
    /**
     * Starts as true, so DEVICES, DRIVE and CHATS, built with the one-argument constructor, show
     * learn-more.
     */
    private boolean _showLearnMore = true;

    @DrawableRes
    public int getAnimationDrawable() {
        return _staticAnimationDrawable;
    }

    public boolean shouldShowLearnMore() {
        return _showLearnMore;
    }

    private SignInAnimationType(int staticAnimationDrawable, boolean showLearnMore) {
        _staticAnimationDrawable = staticAnimationDrawable;
        _showLearnMore = showLearnMore;
    }

    private SignInAnimationType(int staticAnimationDrawable) {
        _staticAnimationDrawable = staticAnimationDrawable;
    }
}
