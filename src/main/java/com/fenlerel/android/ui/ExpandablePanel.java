/*
 * Shows a panel whose content area grows and shrinks with an animation when a handle child is
 * clicked. The constructor reads child ids from XML attributes, and onFinishInflate resolves them
 * to views and hooks the click listener to the handle. A later onMeasure pass records the
 * collapsed and expanded heights and shrinks the content to its collapsed height. Each click
 * builds an ExpandAnimation between those stored sizes, notifies the OnExpandListener and flips
 * the expanded flag. An optional line view is widened and narrowed alongside the content, but its
 * widths are only captured when both the line and its anchor exist.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.fenlerel.libfilemng.AppResources;

public class ExpandablePanel extends LinearLayout
{
    
    /**
     * Animates the expanded content's layout height, and the optional line's width, linearly from
     * a start value to a target. The deltas are stored so that each frame is start plus delta
     * times the interpolated time.
     */
    private final class ExpandAnimation extends Animation {

        private final int startHeight;
        private final int heightDelta;

        private final int startWidth;
        private final int widthDelta;

        public ExpandAnimation(int startHeight, int targetHeight,
                int startWidth, int targetWidth)
        {
            this.startHeight = startHeight;
            this.heightDelta = targetHeight - startHeight;
            
            this.startWidth = startWidth;
            this.widthDelta = targetWidth - startWidth;
        }

        @Override
        protected final void applyTransformation(float interpolatedTime,
                Transformation t)
        {
            // calculate new height and apply
            ViewGroup.LayoutParams lp = expandedContent.getLayoutParams();
            // Example: start 120 and target 340 give a delta of 220, so at interpolated time 0.5
            // the height is 120 + 110 = 230. Setting the params again is what makes the new height
            // take effect in layout.
            lp.height = (int) (startHeight + heightDelta * interpolatedTime);
            expandedContent.setLayoutParams(lp);

            // the expandable line is optional
            if (expandableLine != null)
            {
                lp = expandableLine.getLayoutParams();
                lp.width = (int) (startWidth + widthDelta * interpolatedTime);
                expandableLine.setLayoutParams(lp);
            }
        }

        /**
         * Returning true tells the animation framework that this animation changes the view's
         * bounds rather than only how it is drawn.
         */
        @Override
        public final boolean willChangeBounds()
        {
            return true;
        }
    }

    /**
     * Collapsing animates from the expanded height back to collapsedHeight and from the full line
     * width to the reduced one; expanding runs the same values the other way. The listener is
     * notified when the animation starts, not when it ends.
     */
    private final class ToggleClickListener implements View.OnClickListener
    {
        public final void onClick(View view)
        {
            Animation a;
            if (expanded)
            {
                a = new ExpandAnimation(expandedHeightDelta, collapsedHeight,
                        lineWidth, lineExtraWidth);
                onExpandListener.onCollapse();
            }
            else
            {
                a = new ExpandAnimation(collapsedHeight, expandedHeightDelta,
                        lineExtraWidth, lineWidth);
                onExpandListener.onExpand();
            }

            a.setDuration(animationDuration);

            expandedContent.startAnimation(a);
            // The flag flips as soon as the animation starts, so a click during a running
            // animation starts the opposite animation from its stored start values rather than
            // from the current height.
            expanded = !expanded;
        }
    }

    /**
     * No-op default, so the click handler can call the listener before one has been set.
     */
    private final class EmptyExpandListener implements OnExpandListener
    {
        public final void onCollapse()
        {
        }

        public final void onExpand()
        {
        }
    }

    /**
     * Resource ids read from XML. The first three are required and checked in the constructor,
     * while the two line ids may be 0.
     */
    private final int handleId;
    private final int expandedContentId;
    private final int collapsedContentId;

    private final int expandableLineId;
    private final int expandableLineAnchorId;

    /**
     * Views resolved from the ids in onFinishInflate; the line and its anchor may be null.
     */
    private View handleView;
    private View expandedContent;
    private View collapsedContent;

    private View expandableLine;
    private View expandableLineAnchor;

    private int anchorWidth;

    /**
     * Full measured width of the line, and that width minus the anchor's width. The line sits at
     * the reduced width while collapsed and is animated to the full width on expand. Both stay 0
     * until onMeasure sets them.
     */
    private int lineWidth;
    private int lineExtraWidth;

    private boolean expanded = false;
    /**
     * Measured height of the collapsed content, used as the expanded content's height while
     * collapsed.
     */
    private int collapsedHeight = 0;
    /**
     * Target height of the expanded content when expanded: the panel's measured height minus the
     * handle's. A value of 0 or less means onMeasure has not yet captured the sizes.
     */
    private int expandedHeightDelta = 0;
    private int animationDuration = 0;
    private OnExpandListener onExpandListener = new EmptyExpandListener();

    public ExpandablePanel(Context context)
    {
        this(context, null);
    }

    public ExpandablePanel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // A resource id of 0 means the attribute is absent, which is an error for the handle, the
        // expanded content and the collapsed content. The duration defaults to 500 ms when it is
        // not given.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                AppResources.Styleable.ExpandablePanel, 0, 0);

        animationDuration = typedArray
                .getInteger(
                        AppResources.Styleable.ExpandablePanel_ep_animationDuration,
                        500);

        int handleId = typedArray.getResourceId(
                AppResources.Styleable.ExpandablePanel_ep_handle, 0);
        if (handleId == 0)
        {
            throw new IllegalArgumentException(
                    "The handle attribute is required and must refer "
                            + "to a valid child.");
        }

        int contentId = typedArray.getResourceId(
                AppResources.Styleable.ExpandablePanel_ep_expanded_content, 0);
        if (contentId == 0)
        {
            throw new IllegalArgumentException(
                    "The expanded content attribute is required and must refer "
                            + "to a valid child.");
        }

        int collapsedId = typedArray.getResourceId(
                AppResources.Styleable.ExpandablePanel_ep_collapsed_content, 0);
        if (collapsedId == 0)
        {
            throw new IllegalArgumentException(
                    "The collapsed content attribute is required and must refer "
                            + "to a valid child.");
        }

        int lineId = typedArray.getResourceId(
                AppResources.Styleable.ExpandablePanel_ep_expandable_line, 0);
        int lineAnchorId = typedArray
                .getResourceId(
                        AppResources.Styleable.ExpandablePanel_ep_expandable_line_anchor,
                        0);

        this.handleId = handleId;
        this.expandedContentId = contentId;
        this.collapsedContentId = collapsedId;
        this.expandableLineId = lineId;
        this.expandableLineAnchorId = lineAnchorId;

        // Recycled only after every attribute has been read; the TypedArray must not be used
        // afterwards.
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Children can only be looked up once inflation has finished, so the ids are resolved here
        // rather than in the constructor.
        handleView = findViewById(handleId);
        if (handleView == null)
        {
            throw new IllegalArgumentException(
                    "The handle attribute is "
                            + "must refer to an existing child.");
        }

        expandedContent = findViewById(expandedContentId);
        if (expandedContent == null)
        {
            throw new IllegalArgumentException(
                    "The Expanded Content  attribute must refer to an "
                            + "existing child.");
        }

        collapsedContent = findViewById(collapsedContentId);
        if (collapsedContent == null)
        {
            throw new IllegalArgumentException(
                    "The Collapsed Content  attribute must refer to an "
                            + "existing child.");
        }

        // Either lookup may return null. Later code checks for null before touching these views.
        expandableLine = findViewById(expandableLineId);
        expandableLineAnchor = findViewById(expandableLineAnchorId);

        handleView.setOnClickListener(new ToggleClickListener());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // getMeasuredHeight still holds the previous pass's result, which is 0 on the first pass.
        // The sizes are therefore captured on a later pass, once the panel has a height, and only
        // once, because expandedHeightDelta then becomes positive.
        int measuredHeight = getMeasuredHeight();

        if (measuredHeight > 0 && expandedHeightDelta <= 0)
        {
            collapsedContent.measure(widthMeasureSpec,
                    View.MeasureSpec.UNSPECIFIED);

            this.collapsedHeight = collapsedContent.getMeasuredHeight();
            handleView.measure(widthMeasureSpec,
                    View.MeasureSpec.UNSPECIFIED);
            // Example: a panel measured at 400 with a 60-pixel handle gives an expanded target of
            // 340.
            this.expandedHeightDelta = measuredHeight
                    - handleView.getMeasuredHeight();

            ViewGroup.LayoutParams lp = expandedContent.getLayoutParams();
            // Starts the content in the collapsed state, matching expanded = false.
            lp.height = collapsedHeight;
            expandedContent.setLayoutParams(lp);

            if (this.expandableLine != null && this.expandableLineAnchor != null)
            {
                expandableLine.measure(widthMeasureSpec, heightMeasureSpec);
                lineWidth = expandableLine.getMeasuredWidth();

                expandableLineAnchor.measure(View.MeasureSpec.UNSPECIFIED,
                        heightMeasureSpec);
                anchorWidth = expandableLineAnchor.getMeasuredWidth();

                // Example: a 300-pixel line with an 80-pixel anchor gives 220, the width used
                // while collapsed.
                lineExtraWidth = lineWidth - anchorWidth;
                lp = expandableLine.getLayoutParams();
                lp.width = lineExtraWidth;

                expandableLine.setLayoutParams(lp);
            }
        }

        // Runs after the sizes are fixed, so the LinearLayout measures its children with the
        // adjusted layout params.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sets the animation duration for expanding and collapsing.
     * 
     * @param duration
     *            the duration in milliseconds.
     */
    public void setAnimationDuration(int duration)
    {
        this.animationDuration = duration;
    }

    /**
     * Sets the height of the widget when collapsed.
     * 
     * @param height
     *            the collapsed height of the widget.
     */
    public void setCollapsedHeight(int height)
    {
        // Overwritten by onMeasure the first time it captures sizes, so a value set before that
        // pass is replaced. A value set later is used by the next toggle animation.
        this.collapsedHeight = height;
    }

    /**
     * Sets callback which will be invoked on expand or collapse events.
     * 
     * @param listener
     *            the listener which will receive callbacks.
     */
    public void setOnExpandListener(OnExpandListener listener)
    {
        this.onExpandListener = listener;
    }

    /**
     * An interface which will receive callbacks when the widget expands or
     * collapses.
     */
    public static interface OnExpandListener
    {

        /**
         * Called when the widget has been collapsed.
         */
        void onCollapse();

        /**
         * Called when the widget has been expanded.
         */
        void onExpand();
    }
}
