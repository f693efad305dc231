/*
 * Creates, shows and dismisses a single showcase overlay and reacts to its lifecycle events. show
 * builds either a circular action-bar showcase or a rectangular home-tile showcase, adds it on top
 * of the activity content and fades it in. It registers itself as the listener, so onShow darkens
 * the status bar and onHide restores it. The showcase field tracks the current overlay, and click
 * listeners route taps through onTargetClicked, which forwards a tap inside the target to the real
 * view and dismisses.
 */
package ui.showcase;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;

import app.about.utils.ActivityUtils;
import app.core2.BaseApplication;

import com.fenlerel.filemano.R;
import com.fenlerel.showcase.ShowcaseView;

/**
 *  Holds the current {@link ShowcaseView} and listens for its show/hide events.
 */
public class ShowcasePresenter implements ShowcaseListener {
    
    /**
     * A non-null value is what isShowing reports, so this field must be cleared when the overlay
     * goes away.
     */
    public ShowcaseView showcase;
    /**
     * Status bar colour saved in onShow and restored in onHide; onShow overwrites it on every
     * call.
     */
    @ColorInt
    public int highlightColor;
    
    @Override
    public void onShow(ShowcaseView showcaseView) {
        // The showcase's context must be an Activity, or this cast throws.
        final Activity mContext = (Activity) showcaseView.getContext();
        highlightColor = ActivityUtils.getStatusBarColor(mContext);
        
        float[] hsvColor = new float[3];
        Color.colorToHSV(highlightColor, hsvColor);
        // Only the HSV value is scaled, which darkens the colour and keeps its hue; a value of 1.0
        // becomes 0.6, and 0.5 becomes 0.3.
        hsvColor[2] *= 0.6f;
        
        final int statusColor = Color.HSVToColor(hsvColor);
        ActivityUtils.setStatusBarColor(statusColor,mContext);
    }
    
    @Override
    public void onTouch(MotionEvent event, ShowcaseView showcaseView) {
    }
    
    @Override
    public void onDismiss(ShowcaseView showcaseView) {
    }
    
    @Override
    public void onHide(ShowcaseView showcaseView) {
        // Cleared first, so isShowing is false before the status bar is restored. Only the current
        // showcase clears the reference.
        if (showcase == showcaseView) showcase = null;
    
        // Restores the colour saved by the last onShow, even when the hidden showcase is not the
        // current one.
        final Activity mContext = (Activity) showcaseView.getContext();
        ActivityUtils.setStatusBarColor(highlightColor,mContext);
    }
    
    /**
     * Forwards a click to the real target view only when the tap recorded by the showcase lies
     * inside that view's bounds in window coordinates.
     */
    public final void onTargetClicked(final View targetView) {
        // Nothing happens when the target view or the current showcase is missing.
        if (targetView != null && showcase != null) {
            final int[] pos = new int[2];
            targetView.getLocationInWindow(pos);
            
            final int left = pos[0];
            final int right = left + targetView.getWidth();
            
            final int top = pos[1];
            final int bottom = top + targetView.getHeight();
            
            //check if click was over target
            if (showcase.getClickX() >= pos[0] && showcase.getClickX() <= right &&
                    showcase.getClickY() >= pos[1] && showcase.getClickY() <= bottom) {
                // The real view gets the click first, then the overlay is dismissed with
                // animation.
                targetView.callOnClick();
                dismissShowcase(true);
            }
        }
    }
    
    /**
     * Does nothing when no showcase is held; an animated dismissal calls dismiss, otherwise the
     * showcase is hidden without animation.
     */
    public void dismissShowcase(boolean animated) {
        if(!isShowing()) return;

        if (animated) {
            showcase.dismiss();
        } else {
            showcase.hide(false);
        }
    }
    
    public boolean isShowing() {
        return showcase != null;
    }
    
    /**
     * Builds and shows a showcase for the target. Any current showcase is dismissed first; types
     * 2, 4 and 5 build the circular action-bar variant and every other type builds the home-tile
     * variant.
     */
    public void show(final ViewTarget.ViewProvider target,
                     Activity activity,
                     @StringRes int message,
                     @StringRes int actionBtnText,
                     int showcaseType
    ) {
        final String messageText = BaseApplication.getStringRes(message);
    
        // The old overlay is dismissed, but the field keeps pointing at it until a new showcase is
        // stored below.
        if(showcase != null) showcase.dismiss();
        
        ViewTarget targetHelper = new ViewTarget(target);
    
        // For types 2, 4 and 5 the radius comes from the ACTION_BAR circle type, and the branch
        // returns before the home-tile code.
        if(showcaseType == 2 || showcaseType == 4 || showcaseType == 5) {

            final ShowcaseView.CircleType circleType = ShowcaseView.CircleType.ACTION_BAR;
            
            ShowcaseView mShowcaseHolder = new ShowcaseView(activity);
            // A placeholder target is set before the paint config is applied; the real target
            // replaces it after.
            mShowcaseHolder.setTarget(ShowcaseTarget.NONE);
            
            ViewGroup vContent = activity.findViewById(android.R.id.content);
            // Using the current child count as the index puts the overlay after every existing
            // content child, so it draws on top.
            int index = vContent.getChildCount();
            activity.getResources();
            
            ShowcasePaintConfig mBaseTransparentPoint = new ShowcasePaintConfig();
            int cRadius =  circleType.getRadius();
            mBaseTransparentPoint.cornerRadius = cRadius;
            mBaseTransparentPoint.inverted = false;

            ShowcaseView.applyPaintConfig(mShowcaseHolder,mBaseTransparentPoint);
            mShowcaseHolder.setTarget(targetHelper);
            mShowcaseHolder.setOnShowcaseEventListener(this);

            HintBox mHintHolder = new HintBox(circleType.getRadius(),activity);
            mHintHolder.gravity = 1;

            TextView showcaseMessage = mHintHolder.view.findViewById(R.id.hint_message);
            showcaseMessage.setText(messageText);
            // Measured again after the message is set, so the bubble height matches the new text.
            mHintHolder.measureHintView();
            Button showcaseButton = mHintHolder.view.findViewById(R.id.hint_action_button);
            showcaseButton.setText(actionBtnText);

            // The bubble keeps the fixed hint width and wraps its content vertically.
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mHintHolder.bubbleWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            mShowcaseHolder.addView(mHintHolder.view, params);
            mShowcaseHolder.setHintView(mHintHolder);
            mShowcaseHolder.setContainer(null);
            ShowcaseView.setShowcaseType(mShowcaseHolder,showcaseType);
            ShowcaseView.setFullscreen(mShowcaseHolder,true);

            mShowcaseHolder.setClickable(true);

            vContent.addView(mShowcaseHolder,index);

            // A showcase already recorded as shown is added but left gone and not showing; it is
            // still stored in the field, so isShowing returns true.
            if(!mShowcaseHolder.showcaseStore.hasBeenShown()){
                if (mShowcaseHolder.target != null) mShowcaseHolder.target.onShow(mShowcaseHolder);
                mShowcaseHolder.showing = true;
                // Content is measured only when the overlay already has a positive width and
                // height.
                if (  (mShowcaseHolder.getMeasuredHeight() > 0) && (mShowcaseHolder.getMeasuredWidth() > 0)  ) mShowcaseHolder.measureContent();
                mShowcaseHolder.eventListener.onShow(mShowcaseHolder);
                // fade the showcase in
                Transition transition = mShowcaseHolder.transition;
                long duration = mShowcaseHolder.fadeInMillis;
                FadeInHolder fadeInHolder = new FadeInHolder(mShowcaseHolder);
                // The showcase's transition must be an AccelerateTransition, or this cast throws.
                AccelerateTransition accelerateTransition = (AccelerateTransition) transition;
                // Alpha runs from 0 to 1 over fadeInMillis, and the listener makes the view
                // visible when the animation starts.
                ObjectAnimator animator = ObjectAnimator.ofFloat(mShowcaseHolder, "alpha", new float[]{0.0F, 1.0F});
                animator.setDuration(duration).addListener(new FadeInAnimatorListener(accelerateTransition, fadeInHolder));
                animator.start();
            } else {
                mShowcaseHolder.showing = false;
                mShowcaseHolder.setVisibility(View.GONE);
            }
            this.showcase =  mShowcaseHolder;
            // Every click on the overlay goes through onTargetClicked, which ignores taps outside
            // the target.
            mShowcaseHolder.setOnClickListener(new ActionBarClickListener(this,target));
            
            return;
        }
        
        // Type 6 is passed to the showcase as -1 and every other type is passed unchanged, so type
        // 3 stays 3.
        final int hintType = showcaseType == 6 ? -1 : showcaseType;
    
        final View targetView = target.getView();
        // If the target has no view, no showcase is built and the dismissed one stays in the
        // field.
        if(targetView != null) {

            // The same HOME_TILE constant is reconfigured on every call; size, inversion and
            // corner radius are overwritten each time.
            final ShowcaseView.RectType homeTileType = ShowcaseView.RectType.HOME_TILE;
            homeTileType.setHeight(targetView.getHeight());
            homeTileType.setWidth(targetView.getWidth());
            // The cutout is inverted only for types 3 and 6.
            homeTileType.setInverted(showcaseType == 3 || showcaseType == 6);
            homeTileType.setCornerRadius(BaseApplication.get().getResources().getDimensionPixelSize(R.dimen.corner_radius));
            // Only type 6 forces a zero margin; other types keep whatever margin the constant
            // already holds.
            if (showcaseType == 6) {
                homeTileType.setMargin(0);
            }
            
            ShowcaseView mShowcaseHolder = new ShowcaseView(activity);
            mShowcaseHolder.setTarget(ShowcaseTarget.NONE);
            
            ViewGroup vContent = activity.findViewById(android.R.id.content);
            int index = vContent.getChildCount();
            activity.getResources();
            
            ShowcasePaintConfig mBaseTransparentPoint = new ShowcasePaintConfig();
            // The right offset carries the target size and the top offset carries the target
            // radius, both read from the configured tile.
            mBaseTransparentPoint.offsetRight = homeTileType.getTargetSize();
            mBaseTransparentPoint.offsetTop = homeTileType.getTargetRadius();
            mBaseTransparentPoint.inverted = homeTileType.isInverted();
            mBaseTransparentPoint.cornerRadius = homeTileType.getCornerRadius();

            ShowcaseView.applyPaintConfig(mShowcaseHolder,mBaseTransparentPoint);
            mShowcaseHolder.setTarget(targetHelper);
            mShowcaseHolder.setOnShowcaseEventListener(this);
            HintBox mHintHolder = new HintBox(homeTileType.getShapeType(),activity);
            mHintHolder.gravity = 2;
            mHintHolder.targetRadius = homeTileType.getTargetRadius();
            mHintHolder.targetSize = homeTileType.getTargetSize();
            TextView showcaseMessage = mHintHolder.view.findViewById(R.id.hint_message);
            showcaseMessage.setText(messageText);
            mHintHolder.measureHintView();
            Button showcaseButton = mHintHolder.view.findViewById(R.id.hint_action_button);
            showcaseButton.setText(actionBtnText);
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mHintHolder.bubbleWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            mShowcaseHolder.addView(mHintHolder.view,params);
            mShowcaseHolder.setHintView(mHintHolder);
            mShowcaseHolder.setContainer(null);
            ShowcaseView.setShowcaseType(mShowcaseHolder,hintType);
            ShowcaseView.setFullscreen(mShowcaseHolder,true);
            mShowcaseHolder.setClickable(true);

            // Type 6 alone blocks touches to the views underneath and hides when the user touches
            // outside.
            if(showcaseType == 6) {
                mShowcaseHolder.setBlocksTouches(true);
                mShowcaseHolder.setHideOnTouchOutside(true);
            }

            vContent.addView(mShowcaseHolder,index);

            // Same rule as the action-bar branch: a showcase already recorded as shown is kept
            // gone but still stored below.
            if(!mShowcaseHolder.showcaseStore.hasBeenShown()){
                if (mShowcaseHolder.target != null) mShowcaseHolder.target.onShow(mShowcaseHolder);
                mShowcaseHolder.showing = true;

                boolean hasSize = (mShowcaseHolder.getMeasuredHeight() > 0) && (mShowcaseHolder.getMeasuredWidth() > 0);
                if (hasSize) mShowcaseHolder.measureContent();

                mShowcaseHolder.eventListener.onShow(mShowcaseHolder);
                // fade the showcase in
                Transition transition = mShowcaseHolder.transition;
                long duration = mShowcaseHolder.fadeInMillis;
                FadeInHolder fadeInHolder = new FadeInHolder(mShowcaseHolder);
                AccelerateTransition accelerateTransition = (AccelerateTransition) transition;
                ObjectAnimator animator = ObjectAnimator.ofFloat(mShowcaseHolder, "alpha", new float[]{0.0F, 1.0F});
                animator.setDuration(duration).addListener(new FadeInAnimatorListener(accelerateTransition, fadeInHolder));
                animator.start();
            } else {
                mShowcaseHolder.showing = false;
                mShowcaseHolder.setVisibility(View.GONE);
            }
            this.showcase = mShowcaseHolder;
            // Taps on the tile overlay are hit-tested against the target view by onTargetClicked.
            mShowcaseHolder.setOnClickListener(new HomeTileClickListener(this, target));
        }
    }
}
