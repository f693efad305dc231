package com.fenlerel.showcase;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ui.showcase.AccelerateTransition;
import ui.showcase.Dismissible;
import ui.showcase.FadeInAnimatorListener;
import ui.showcase.FadeInHolder;
import ui.showcase.FadeOutAnimatorListener;
import ui.showcase.FadeOutHolder;
import ui.showcase.HintBox;
import ui.showcase.ShowcaseListener;
import ui.showcase.ShowcasePaintConfig;
import ui.showcase.ShowcaseStore;
import ui.showcase.ShowcaseTarget;
import ui.showcase.Transition;

/**
 * Feature-hint overlay written from its callers in ui.showcase: a dimmed layer over the activity
 * content with a cut-out around the target (a circle for {@link CircleType}, a rounded rect for
 * {@link RectType}) and the hint box placed next to it.
 */
public class ShowcaseView extends RelativeLayout implements Dismissible {

    public enum CircleType {
        ACTION_BAR(28);

        private final int radiusDp;

        CircleType(int radiusDp) {
            this.radiusDp = radiusDp;
        }

        public int getRadius() {
            return Math.round(radiusDp * android.content.res.Resources.getSystem().getDisplayMetrics().density);
        }
    }

    public enum RectType {
        HOME_TILE;

        private int width;
        private int height;
        private boolean inverted;
        private int cornerRadius;
        private int margin = Math.round(4 * android.content.res.Resources.getSystem().getDisplayMetrics().density);

        public void setWidth(int width) { this.width = width; }
        public void setHeight(int height) { this.height = height; }
        public void setInverted(boolean inverted) { this.inverted = inverted; }
        public void setCornerRadius(int cornerRadius) { this.cornerRadius = cornerRadius; }
        public void setMargin(int margin) { this.margin = margin; }
        public boolean isInverted() { return inverted; }
        public int getCornerRadius() { return cornerRadius; }
        /** Width of the cut-out: the target's width plus the margin on both sides. */
        public int getTargetSize() { return width + 2 * margin; }
        /** Half the height of the cut-out: the target's half height plus the margin. */
        public int getTargetRadius() { return height / 2 + margin; }
        /** Passed to the hint box as its shape: the half height of the cut-out. */
        public int getShapeType() { return getTargetRadius(); }
    }

    public ShowcaseTarget target = ShowcaseTarget.NONE;
    public ShowcaseListener eventListener = ShowcaseListener.EMPTY_LISTENER;
    public final ShowcaseStore showcaseStore = new ShowcaseStore();
    public Transition transition = new AccelerateTransition();
    public long fadeInMillis = 300;
    public long fadeOutMillis = 300;
    public boolean showing;
    public Bitmap bitmapBuffer;

    public HintBox hintView;
    public ViewGroup container;
    public int showcaseType;
    public boolean fullscreen;
    public boolean blocksTouches;
    public boolean hideOnTouchOutside;

    private ShowcasePaintConfig paintConfig = new ShowcasePaintConfig();
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint();
    private final RectF cutOut = new RectF();
    private int backgroundColor = Color.argb(0xB0, 0, 0, 0);
    private int clickX = -1;
    private int clickY = -1;

    public ShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setVisibility(View.GONE);
    }

    public static void applyPaintConfig(ShowcaseView view, ShowcasePaintConfig config) {
        view.paintConfig = config;
        view.backgroundColor = config.inverted ? Color.argb(0xB0, 0xFF, 0xFF, 0xFF) : Color.argb(0xB0, 0, 0, 0);
        view.invalidate();
    }

    public static void setShowcaseType(ShowcaseView view, int type) {
        view.showcaseType = type;
    }

    public static void setFullscreen(ShowcaseView view, boolean fullscreen) {
        view.fullscreen = fullscreen;
        if (fullscreen) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setTarget(ShowcaseTarget target) {
        this.target = target != null ? target : ShowcaseTarget.NONE;
        if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) measureContent();
        invalidate();
    }

    public void setOnShowcaseEventListener(ShowcaseListener listener) {
        this.eventListener = listener != null ? listener : ShowcaseListener.EMPTY_LISTENER;
    }

    public void setHintView(HintBox hint) {
        this.hintView = hint;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void setBlocksTouches(boolean blocksTouches) {
        this.blocksTouches = blocksTouches;
    }

    public void setHideOnTouchOutside(boolean hideOnTouchOutside) {
        this.hideOnTouchOutside = hideOnTouchOutside;
    }

    /** X of the last touch, in window coordinates. */
    public int getClickX() {
        return clickX;
    }

    /** Y of the last touch, in window coordinates. */
    public int getClickY() {
        return clickY;
    }

    /**
     * Works out the cut-out around the target's centre and places the hint box below it, or above
     * it when there is no room below.
     */
    public void measureContent() {
        Point p = target.getPosition();
        if (p == null) {
            cutOut.setEmpty();
            return;
        }
        int[] own = new int[2];
        getLocationInWindow(own);
        float cx = p.x - own[0];
        float cy = p.y - own[1];
        float halfW;
        float halfH;
        if (paintConfig.offsetRight > 0 || paintConfig.offsetTop > 0) {
            halfW = paintConfig.offsetRight / 2f;
            halfH = paintConfig.offsetTop;
        } else {
            halfW = halfH = paintConfig.cornerRadius;
        }
        cutOut.set(cx - halfW, cy - halfH, cx + halfW, cy + halfH);

        if (hintView != null && hintView.view != null) {
            HintBox hint = hintView;
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            int x = Math.round(cx - hint.bubbleWidth / 2f);
            x = Math.max(0, Math.min(x, width - hint.bubbleWidth));
            int below = Math.round(cutOut.bottom) + hint.elevationPadding;
            int above = Math.round(cutOut.top) - hint.elevationPadding - hint.measuredHeight;
            hint.flipped = below + hint.measuredHeight > height && above >= 0;
            hint.bubbleX = x;
            hint.bubbleY = hint.flipped ? above : below;
            hint.view.setX(hint.bubbleX);
            hint.view.setY(hint.bubbleY);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) measureContent();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width > 0 && height > 0) {
            if (bitmapBuffer == null || bitmapBuffer.getWidth() != width || bitmapBuffer.getHeight() != height) {
                if (bitmapBuffer != null) bitmapBuffer.recycle();
                bitmapBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            bitmapBuffer.eraseColor(backgroundColor);
            if (!cutOut.isEmpty()) {
                Canvas buffer = new Canvas(bitmapBuffer);
                if (paintConfig.offsetRight > 0 || paintConfig.offsetTop > 0) {
                    buffer.drawRoundRect(cutOut, paintConfig.cornerRadius, paintConfig.cornerRadius, erasePaint);
                } else {
                    buffer.drawCircle(cutOut.centerX(), cutOut.centerY(), cutOut.width() / 2f, erasePaint);
                }
            }
            canvas.drawBitmap(bitmapBuffer, 0, 0, bitmapPaint);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int[] own = new int[2];
        getLocationInWindow(own);
        clickX = own[0] + (int) event.getX();
        clickY = own[1] + (int) event.getY();
        eventListener.onTouch(event, this);
        if (hideOnTouchOutside && event.getAction() == MotionEvent.ACTION_DOWN
                && !cutOut.contains(event.getX(), event.getY())) {
            hide(true);
            return true;
        }
        boolean handled = super.onTouchEvent(event);
        return handled || blocksTouches;
    }

    /** Shows the showcase, fading it in when animated. */
    public void display(boolean animated) {
        if (target != null) target.onShow(this);
        showing = true;
        if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) measureContent();
        eventListener.onShow(this);
        if (animated) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 0.0F, 1.0F);
            animator.setDuration(fadeInMillis).addListener(new FadeInAnimatorListener((AccelerateTransition) transition, new FadeInHolder(this)));
            animator.start();
        } else {
            setAlpha(1.0F);
            setVisibility(View.VISIBLE);
        }
    }

    /** Hides with a fade; the listener hears onHide now and onDismiss when the fade ends. */
    @Override
    public void dismiss() {
        target.onHide();
        eventListener.onHide(this);
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", getAlpha(), 0.0F);
        animator.setDuration(fadeOutMillis).addListener(new FadeOutAnimatorListener((AccelerateTransition) transition, new FadeOutHolder(this)));
        animator.start();
    }

    public void hide(boolean animated) {
        if (animated) {
            dismiss();
            return;
        }
        target.onHide();
        eventListener.onHide(this);
        setVisibility(View.GONE);
        if (bitmapBuffer != null && !bitmapBuffer.isRecycled()) {
            bitmapBuffer.recycle();
            bitmapBuffer = null;
        }
        showing = false;
        eventListener.onDismiss(this);
    }

    public boolean isShowing() {
        return showing;
    }
}
