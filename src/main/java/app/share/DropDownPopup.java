/*
 * Shows a focusable popup beside an anchor view that closes on outside touches, wraps the caller's
 * content in a height-governed container, and recomputes position and maximum height whenever the
 * anchor's root view lays out. showRelativeTo installs a root layout listener and shows the window
 * through updatePosition. updatePosition derives the offsets and maxHeight from the gravity bits,
 * window locations and background padding. Later layouts call updatePosition again, which updates
 * the window instead of showing it. updateHeight and setHeight pass the room left after padding to
 * the container. dismiss removes the listeners and tells a lifecycle-listening context.
 */
package app.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;

import app.share.picker.ViewUtils;
import app.util.DensityUtils;
import com.fenlerel.office.util.DialogUtils;

public class DropDownPopup extends PopupWindow implements HeightGoverned.ChildHeightChangeListener {
    /**
     * Placement and visibility checks are measured from this view, and its context supplies the
     * display metrics, the theme and the lifecycle callbacks.
     */
    public View anchorView = null;
    /**
     * Its window location and root size bound maxHeight and the right-aligned offsets.
     */
    public View parentView = null;
    /**
     * Set by setContentView to a MeasuredLinearLayout or a MeasuredScrollView; while it is null,
     * no height limits are pushed.
     */
    public HeightGoverned contentContainer;
    public View contentView;

    /**
     * Installed on the anchor's root view by showRelativeTo and cleared by dismiss; it is also
     * called directly with null arguments to force a reposition.
     */
    public View.OnLayoutChangeListener layoutListener;
    /**
     * Stays Integer.MAX_VALUE until updatePosition first sets it from the parent's root height.
     */
    public int maxHeight = Integer.MAX_VALUE;
    public final boolean wrapContent;
    public DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Filled from the background drawable, then subtracted from offsets and heights so the content
     * stays inside the drawn frame.
     */
    public Rect backgroundPadding = new Rect();
    /**
     * Set by the first tryShowOnce; before that, TOP gravity places the popup under the anchor,
     * and updateHeight may pin the height to maxHeight.
     */
    public boolean laidOut = false;
    /**
     * Only a positive value changes placement, and only after laidOut with TOP gravity.
     */
    public int verticalOffset = -2;
    public int gravity;
    public OnDismissListener dismissListener = null;
    public Configuration lastConfiguration;

    public DropDownPopup(View anchorView, View parentView, boolean wrapContent) {
        // Starts with no content and zero size; content and size are set later through the
        // overrides below.
        super(null, 0, 0, true);

        setTouchable(true);
        setOutsideTouchable(true);
        setFocusable(true);
        setInputMethodMode(INPUT_METHOD_NOT_NEEDED);

        this.wrapContent = wrapContent;
        this.anchorView = anchorView;
        this.parentView = parentView;

        ((WindowManager) anchorView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(this.displayMetrics);

        TypedValue pickerBackground = new TypedValue();
        Context ctx = this.anchorView != null ? this.anchorView.getContext() : null;
        // The theme's dropdown background is set here, so its padding is known before any
        // positioning.
        ctx.getTheme().resolveAttribute(R.attr.dropdown_bg, pickerBackground, true);
        setBackgroundDrawable(DialogUtils.getDrawable(pickerBackground.resourceId));

        final float elevDP = 10;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            setElevation(DensityUtils.dpToPx(elevDP));

        // The internal listener is the one the framework calls; the setOnDismissListener override
        // only stores the caller's listener, which this one forwards to.
        super.setOnDismissListener(internalDismissListener);
    }

    /**
     * Updates the height given the passed in constraints.
     */
    public void updateHeight() {
        // A rotation since the last call dismisses the popup before the height is worked out.
        checkOrientation(anchorView.getContext().getResources().getConfiguration());

        int backgroundHeight = 0;
        if (backgroundPadding != null)
            backgroundHeight = (backgroundPadding.top + backgroundPadding.bottom);

        View view = (View) contentContainer;
        int oldWidth = contentContainer.getLastMeasureSpecWidth();
        int oldHeight = contentContainer.getLastMeasureSpecHeight();

        // Measuring with unspecified specs gives the content's natural height; re-measuring with
        // the last specs then restores the container's layout.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int measuredHeight = view.getMeasuredHeight();

        view.measure(oldWidth, oldHeight);

        // Example: maxHeight 800 and padding of 20 on top and bottom give a limit of 760, so a
        // natural height of 770 pins the window at 800 before the first layout.
        if (!laidOut && measuredHeight >= maxHeight - backgroundHeight)
            setHeight(maxHeight);
        else
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Replays the layout listener at once, so a popup that is showing moves to the new offset.
     */
    public void setVerticalOffset(int verticalOffset) {
        this.verticalOffset = verticalOffset;

        if (this.layoutListener != null)
            this.layoutListener.onLayoutChange(null, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Returns true only on the first call for non-BOTTOM gravity, marking the popup laid out and
     * repositioning it; every later call returns false without change, and so does BOTTOM gravity.
     */
    public boolean tryShowOnce() {
        if ((this.gravity & Gravity.BOTTOM) == Gravity.BOTTOM)
            return false;

        if (!laidOut) {
            laidOut = true;
            if (this.layoutListener != null)
                this.layoutListener.onLayoutChange(null, 0, 0, 0, 0, 0, 0, 0, 0);
            return true;
        }

        return false;
    }

    public void checkOrientation(Configuration configuration) {
        if (lastConfiguration != null && lastConfiguration.orientation != configuration.orientation)
            dismiss();
        // The first call only records the configuration.
        lastConfiguration = new Configuration(configuration);
    }

    public interface PopupLifecycleListener {

        void onPopupShown(DropDownPopup popup);

        void onPopupDismissed(DropDownPopup popup);
    }

    @Override
    public void dismiss() {
        if (this.layoutListener != null) {
            // Removing the listener from the same root view stops later layouts from repositioning
            // a dismissed popup.
            this.anchorView.getRootView().removeOnLayoutChangeListener(layoutListener);
            this.layoutListener = null;
        }
        if (contentContainer != null)
            contentContainer.setChildHeightChangeListener(null);

        // The lifecycle callback runs before the window closes; the caller's dismiss listener runs
        // later, through internalDismissListener.
        Context ctx = anchorView.getContext();
        if (ctx instanceof PopupLifecycleListener)
            ((PopupLifecycleListener) ctx).onPopupDismissed(this);

        super.dismiss();
    }

    public void showRelativeTo(int gravity, final int xoff, final int yoff, final boolean showMethod) {
        final int gravityToPass = gravity;

        View.OnLayoutChangeListener olcl = new View.OnLayoutChangeListener() {
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int[] targetLoc = new int[2];
                anchorView.getLocationOnScreen(targetLoc);

                Rect anchorVisibleFrame = new Rect();
                anchorView.getWindowVisibleDisplayFrame(anchorVisibleFrame);

                int anchorWidth = anchorView.getWidth();
                int anchorHeight = anchorView.getHeight();

                Rect anchorNormalized = new Rect(0, 0, anchorWidth, anchorHeight);
                final boolean isAnchorVisible =
                        showMethod ? ViewUtils.isVisibleInHierarchy(anchorView) : ViewUtils.isEnabledInHierarchy(anchorView);
                Rect anchorRect = new Rect(targetLoc[0], targetLoc[1], targetLoc[0] + anchorView.getWidth(), targetLoc[1] + anchorView.getHeight());
                // A disabled or hidden anchor dismisses the popup. The popup follows the anchor
                // when the anchor lies horizontally inside the visible frame, when it can be
                // scrolled on screen, or when it covers the frame. Otherwise it dismisses.
                if (!anchorView.isEnabled() || !isAnchorVisible)
                    dismiss();
                else if ((anchorVisibleFrame.left <= anchorRect.left && anchorRect.right <= anchorVisibleFrame.right)
                        || anchorView.requestRectangleOnScreen(anchorNormalized, true)) {
                    updatePosition(gravityToPass, xoff, yoff, false);
                } else if (anchorRect.contains(anchorVisibleFrame)) {
                    updatePosition(gravityToPass, xoff, yoff, false);
                } else
                    dismiss();
            }
        };

        this.gravity = gravity;

        try {
            // The listener is stored before it is added, so the catch block can tell whether it
            // has to be removed again.
            this.layoutListener = olcl;
            this.anchorView.getRootView().addOnLayoutChangeListener(olcl);
            updatePosition(gravity, xoff, yoff, true);

            Context ctx = anchorView.getContext();
            if (ctx instanceof PopupLifecycleListener)
                ((PopupLifecycleListener) ctx).onPopupShown(this);

        } catch (Throwable err) {
            Debug.logException(err);
            // After a failure the listener is undone, so a popup that never appeared is not
            // repositioned on later layouts.
            if (this.layoutListener == olcl) {
                this.anchorView.getRootView().removeOnLayoutChangeListener(olcl);
                this.layoutListener = null;
            }
        }
    }

    public OnDismissListener internalDismissListener = new OnDismissListener() {
        public void onDismiss() {
            if (dismissListener != null)
                dismissListener.onDismiss();
        }
    };

    @NonNull
    public final DialogInterface dialogInterface = new DialogInterface() {
        public void cancel() {
            DropDownPopup.this.dismiss();
        }

        public void dismiss() {
            DropDownPopup.this.dismiss();
        }
    };

    /**
     * Applies each gravity bit in turn (BOTTOM, RIGHT, TOP, then LEFT) to build the x and y
     * offsets and narrow maxHeight. It then clamps x to the visible frame, adds the caller's
     * offsets, and either shows or updates the window.
     */
    public void updatePosition(int gravity, int xofsetOriginal, int yoffsetOriginal, boolean showMethod) {
        Rect anchorRect = new Rect();
        int[] locationWindows = new int[2];
        int[] locationParent = new int[2];
        int[] locationScreen = new int[2];
        anchorView.getLocationInWindow(locationWindows);
        anchorView.getLocationOnScreen(locationScreen);
        int windowsOffset = locationScreen[0] - locationWindows[0]; // horizontal shift between screen and window coordinates

        anchorRect.top = locationWindows[1];
        anchorRect.left = locationWindows[0];
        final int anchorHeight = anchorView.getHeight();
        final int anchorWidth = anchorView.getWidth();
        anchorRect.bottom = anchorRect.top + anchorHeight;
        anchorRect.right = anchorRect.left + anchorWidth;
        Rect screen = new Rect();
        anchorView.getWindowVisibleDisplayFrame(screen);

        // An anchor that covers the whole visible frame is treated as the frame itself.
        if(anchorRect.contains(screen))
            anchorRect = screen;

        Rect parentScreen = new Rect();
        Rect parentVisibleScreen = new Rect();
        parentView.getWindowVisibleDisplayFrame(parentVisibleScreen);

        parentView.getLocationInWindow(locationParent);
        parentScreen.left = locationParent[0];
        parentScreen.top = locationParent[1];
        parentScreen.bottom = parentScreen.top + parentView.getRootView().getHeight();
        parentScreen.right = parentScreen.left + parentView.getRootView().getWidth();
        int parentTopWindows = locationParent[1];
        int parentHeight = parentScreen.bottom - parentScreen.top;
        int parentWidth = parentScreen.right - parentScreen.left;
        int parentLeftWindows = parentScreen.left;

        // The shift is measured against the parent. A parent at window x zero adds its right edge;
        // otherwise the shift is the anchor's screen x minus the parent's window x.
        if (windowsOffset != 0)
            windowsOffset = locationParent[0] == 0 ? windowsOffset + parentScreen.right : locationScreen[0] - locationParent[0];

        int yoffset = 0;
        int xoffset = 0;

        this.maxHeight = parentHeight;

        if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            // The gap between the anchor's bottom and the parent's bottom, less the bottom
            // padding, lifts the popup from the bottom edge.
            yoffset += parentScreen.bottom - anchorRect.bottom;
            if (backgroundPadding != null)
                yoffset -= backgroundPadding.bottom;
            // The room above the popup's bottom. Example: root height 2000, visible top 80, y offset 10,
            // visible bottom 1900, anchor bottom 1500 leaves 2000 - 80 - 10 - 100 - 500 = 1310.
            this.maxHeight = parentHeight - parentVisibleScreen.top;
            this.maxHeight -= yoffsetOriginal;
            this.maxHeight -= parentScreen.bottom - parentVisibleScreen.bottom;
            this.maxHeight -= yoffset;
        }
        if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            // The gap from the anchor's right edge to the parent's right edge, less the right
            // padding and the window shift.
            xoffset += parentLeftWindows + parentWidth - (anchorRect.left + anchorWidth);
            if (backgroundPadding != null)
                xoffset -= backgroundPadding.right;

            xoffset -= windowsOffset;
        }
        boolean below = laidOut;
        if ((gravity & Gravity.TOP) == Gravity.TOP) {
            // Before layout the popup sits just under the anchor and loses that height from
            // maxHeight; after layout it starts at the visible frame's top.
            if (!below)
                yoffset += (anchorRect.top + anchorHeight);
            else {
                yoffset += parentVisibleScreen.top;
                int horizontalScrollBarHeight = parentVisibleScreen.top - (locationScreen[1] - locationParent[1]);
                this.maxHeight -= horizontalScrollBarHeight;
            }
            if (backgroundPadding != null)
                yoffset -= backgroundPadding.top;

            this.maxHeight -= yoffsetOriginal;
            this.maxHeight -= parentTopWindows;

            // Keeps 5 dp clear, which is 10 px at a density of 2.0.
            int margin = (int) (5 * this.displayMetrics.density);
            this.maxHeight -= margin;

            if (!below)
                this.maxHeight -= (anchorRect.top + anchorHeight);

            // Example: maxHeight 1000, verticalOffset 200 and a y offset of 0 give 400; an anchor
            // bottom of 600 with a visible top of 80 gives 520. So y grows by 400, and below
            // becomes true.
            if (verticalOffset > 0 && below) {
                int spaceToAddLeft = (maxHeight - verticalOffset) / 2 - yoffsetOriginal;
                int spaceToAddAtTop = anchorRect.top + anchorHeight - parentVisibleScreen.top;
                below = spaceToAddAtTop > spaceToAddLeft;
                yoffset += Math.min(spaceToAddAtTop, spaceToAddLeft);
            }
        }
        if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            // Starts at the anchor's left edge plus the parent's left, less the left padding; when
            // below is set, the popup moves past the anchor's width.
            xoffset += parentScreen.left;
            xoffset += anchorRect.left;
            if (backgroundPadding != null)
                xoffset -= backgroundPadding.left;

            if (below)
                xoffset += anchorRect.right - anchorRect.left;
        }

        if (contentContainer != null) {
            int backgroundHeight = 0;
            if (backgroundPadding != null)
                backgroundHeight = (backgroundPadding.top + backgroundPadding.bottom);

            contentContainer.setMaxGovernedHeight(maxHeight - backgroundHeight);
            int max2allow = screen.width() - contentContainer.getWidth();
            max2allow -= xofsetOriginal;
            max2allow -= backgroundPadding.left + backgroundPadding.right;
            // Example: a frame width of 1080, content 400 wide, an x offset of 16 and padding of 8
            // on each side cap x at 648, and x never goes below 0.
            xoffset = Math.max(0, Math.min(xoffset, max2allow));
        }

        xoffset = xoffset + xofsetOriginal;
        yoffset = yoffset + yoffsetOriginal;

        if (showMethod) {
            View anchor = this.anchorView;
            updateHeight();
            super.showAtLocation(anchor, gravity, xoffset, yoffset);
        } else
            update(xoffset, yoffset, -1, -1);
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public void setBackgroundDrawable(Drawable bkgDrawable) {
        super.setBackgroundDrawable(bkgDrawable);
        bkgDrawable.getPadding(backgroundPadding);
    }

    @Override
    public void setContentView(View contentView) {
        // The caller's view is kept for getContentView, while the window shows the container that
        // reports height changes back here.
        this.contentView = contentView;
        if (contentView != null) {
            if (wrapContent) {
                contentContainer = new MeasuredLinearLayout(contentView.getContext());
                contentContainer.setChildHeightChangeListener(this);
                ((View) contentContainer).setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                contentContainer.addView(contentView);
                super.setContentView((View) contentContainer);
            } else {
                MeasuredScrollView scrollView = new MeasuredScrollView(contentView.getContext());
                contentContainer = scrollView;
                scrollView.setChildHeightChangeListener(this);
                scrollView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                scrollView.addView(contentView);
                super.setContentView((View)scrollView);
            }
        } else {
            contentContainer = null;
            super.setContentView(null);
        }
    }

    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.dismissListener = onDismissListener;
    }

    @Override
    public void setWidth(int width) {
        // Positive widths grow by the side padding, so the content keeps the requested width: 300
        // with 12 per side becomes 324. Special negative values pass through unchanged.
        if (backgroundPadding != null && width > 0)
            super.setWidth(width + backgroundPadding.left + backgroundPadding.right);
        else
            super.setWidth(width);
    }

    @Override
    public void setHeight(int height) {
        // An unchanged height returns early and leaves the container alone.
        if (getHeight() == height)
            return;

        if (contentContainer != null) {

            int backgroundHeight = 0;
            if (backgroundPadding != null && height > 0)
                backgroundHeight = (backgroundPadding.top + backgroundPadding.bottom);

            // The container gets positive heights minus the vertical padding, and special negative
            // values unchanged.
            if (height > 0)
                contentContainer.setMaxGovernedHeight(height - backgroundHeight);
            else
                contentContainer.setMaxGovernedHeight(height);
        }

        super.setHeight(height);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        updateHeight();
        super.showAtLocation(parent, gravity, x, y);
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void update(int x, int y, int width, int height) {
        // Position updates go to the framework only when the API level is not N and the gravity
        // has no RIGHT bit.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N && (gravity & Gravity.RIGHT) != Gravity.RIGHT) {
            super.update(x, y, width, height);
        }
    }

    @Override
    public void update(int x, int y, int width, int height, boolean force) {
        // Recomputes the height first and passes the popup's current height instead of the given
        // one.
        updateHeight();
        super.update(x, y, width, getHeight(), force);
    }
}
