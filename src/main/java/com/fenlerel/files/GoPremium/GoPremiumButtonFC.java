/*
 * Implements a premium-purchase button that shows a price or trial label, a struck-through
 * discounted price and a ribbon, and sizes itself to fit them. Callers update it through
 * setPriceWithAnimation, setPrice or setDiscount, and each path ends in adjustWidth so the width
 * follows the new text. minWidth is shared state that adjustWidth only raises, so later calls
 * never narrow the button unless minWidth is reset from outside. onLayout reads the margins and
 * height of btn_container and writes the ribbon's size and polygon fields directly, so the
 * ribbon's geometry follows each layout pass. The price TextView is looked up lazily through
 * getTxtPrice.
 */
package com.fenlerel.files.GoPremium;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.registration2.InAppPurchaseApi;

public class GoPremiumButtonFC extends RelativeLayout {
    @Deprecated
    public TextView txtPrice;
    /**
     * Holds the text from getPriceDiscountedAndFormatted(discount), drawn with a strike-through
     * line.
     */
    public TextView originalPrice;
    public GoPremiumRibbonFC ribbon;
    /**
     * The default of -1 means no discount: only a value above 0 makes updatePriceViews show this
     * price and the ribbon.
     */
    public float discount = -1;
    public InAppPurchaseApi.Price price;
    public ProgressBar markerProgress;
    /**
     * A width floor in pixels that adjustWidth raises to the largest width it has computed.
     */
    public int minWidth = 0;

    public GoPremiumButtonFC(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater =  (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.go_premium_button_fc, this, true);

        originalPrice = (TextView)findViewById(R.id.original_price);
        markerProgress = (ProgressBar)findViewById(R.id.marker_progress);
        ribbon = (GoPremiumRibbonFC)findViewById(R.id.ribbon);

        // The strike-through flag is OR-ed in so the other paint flags already set on the view are
        // kept.
        originalPrice.setPaintFlags(originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // SRC_IN keeps the spinner's shape and replaces its colour with go_premium_progressbar.
        markerProgress.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(getContext(), R.color.go_premium_progressbar), PorterDuff.Mode.SRC_IN);

        // ViewGroups skip drawing by default, so this flag has to be cleared for this layout's own
        // drawing to run.
        setWillNotDraw(false);

        // Gives the button its floor width before any price has been set.
        adjustWidth();
    }

    public final void updatePriceViews() {

        // A discount is shown only when a price exists and discount is positive, so both 0 and the
        // default -1 take the else branch.
        if (price != null && discount > 0) {
            originalPrice.setVisibility(VISIBLE);
            originalPrice.setText(price.getPriceDiscountedAndFormatted(discount));

            ribbon.setVisibility(VISIBLE);
        } else {
            // The text is cleared as well as hidden because adjustWidth measures this view
            // regardless of its visibility, and a stale string would still add to the width.
            originalPrice.setText("");
            originalPrice.setVisibility(GONE);

            // INVISIBLE rather than GONE keeps the ribbon's space in the layout.
            ribbon.setVisibility(INVISIBLE);
        }
    }

    public final void adjustWidth() {
        // UNSPECIFIED measuring gives each text view the width its full text needs, independent of
        // the current layout.
        originalPrice.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        getTxtPrice().measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        // Converts dp to pixels: at a density of 2.0, padding is 50 px and maxWidth is 300 px.
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, displayMetrics);
        final int maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, displayMetrics);

        // Example at density 2.0: a struck price of 80, padding 50, a price of 120, a ribbon of 40
        // and zero view paddings add up to 290, which the next step raises to 300.
        int newWidth = originalPrice.getMeasuredWidth() +
                padding +
                originalPrice.getPaddingLeft() +
                originalPrice.getPaddingRight() +
                getTxtPrice().getMeasuredWidth() +
                getTxtPrice().getPaddingLeft() +
                getTxtPrice().getPaddingRight() +
                ribbon.getRibbonWidth();


        // Despite its name, maxWidth works as a lower bound here, so the button is never narrower
        // than 150 dp.
        if (newWidth < maxWidth) {
            newWidth = maxWidth;
        }

        // Example: with minWidth 0, a result of 350 sets minWidth to 350, and a later result of
        // 300 is raised back to 350.
        if (newWidth < minWidth) {
            newWidth = minWidth;
        } else if (newWidth > minWidth) {
            minWidth = newWidth;
        }

        // The width goes to the inflated child with id root, not to this view's own layout params.
        View root = findViewById(R.id.root);
        ViewGroup.LayoutParams params = root.getLayoutParams();
        params.width = newWidth;
        root.setLayoutParams(params);

    }


    public static final int ZERO_INDEX = 0;
    /**
     * Stores the price and, when the price view is still empty, sets the text straight away;
     * otherwise it fades the text out and back in, swapping the text while it is invisible.
     */
    @SuppressWarnings("deprecation")
    public void setPriceWithAnimation(InAppPurchaseApi.Price price, final boolean showTrial, boolean showProgress) {

        this.price = price;

        // Empty text means there is nothing on screen yet to fade out.
        if (getTxtPrice().getText().length() == 0) {
            updatePriceText(showTrial);
        } else {

            // Fades from 1 to 0 in 200 ms and then reverses once, for 400 ms in all;
            // onAnimationRepeat fires at the fully transparent point, where the text is swapped.
            AlphaAnimation anim = new AlphaAnimation(1f, 0f);
            anim.setDuration(200);
            anim.setRepeatCount(1);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    updatePriceText(showTrial);
                }
            });
            // The same animation runs on both text views so that they fade together.
            getTxtPrice().startAnimation(anim);
            originalPrice.startAnimation(anim);
        }
    }

	public final void updatePriceText(boolean showFreeTrial) {
		if (Debug.warn(price == null))
			return;

		String newPrice;

		// A trial label takes precedence in this order: a free-trial period uses the trial string
		// with 7 as its format argument, in upper case; otherwise an introductory price selects
		// the v2 message; otherwise the plain action text is used.
		if (showFreeTrial) {
			if (price.getFreeTrialPeriod() != null) {
			    newPrice = getContext().getString(R.string.go_premium_X_day_trial_button, 7).toUpperCase();
			} else if (price.getIntroductoryPrice() != null) {
			    newPrice = getContext().getString(R.string.fc_go_premium_message_action_v2);
            } else {
                newPrice = getContext().getString(R.string.fc_go_premium_action);
            }
			// Removes line breaks from the string resources so the label stays on one line.
			newPrice = newPrice.replace("\n", "");
		} else {
			newPrice = price.getPriceFormatted();
		}
		getTxtPrice().setText(newPrice);

		// updatePriceViews runs first so the struck price's text is set or cleared before
		// adjustWidth measures it.
		updatePriceViews();
		adjustWidth();
	}

    @SuppressWarnings("deprecation")
    public TextView getTxtPrice() {
        // Looks the view up on first use and caches it in txtPrice.
        return txtPrice != null ? txtPrice : (txtPrice = (TextView)findViewById(R.id.price));
    }

    /**
     * The ribbon's geometry follows btn_container, which is looked up from the top of the view
     * tree: its leftMargin becomes textPadding, its topMargin becomes textOffsetX, and its height
     * sets the ribbon size.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        GoPremiumRibbonFC ribbon = this.ribbon;
        View btnContainer = ribbon.getRootView().findViewById(R.id.btn_container);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) btnContainer.getLayoutParams();
        ribbon.textPadding = lp.leftMargin;
        ribbon.textOffsetX = lp.topMargin;

        int ribbonWidth = ribbon.getWidth();
        int ribbonHeight = ribbon.getHeight();

        int btnContainerWidth = btnContainer.getWidth();
        int btnContainerHeight = btnContainer.getHeight();

        // The chained assignment sets both ribbonWidth and textOffsetY to the container height.
        // Example: with a height of 120, leftMargin 20 and topMargin 10, ribbonWidth becomes 130,
        // textOffsetY 120 and ribbonHeight 125.
        ribbon.ribbonWidth = ribbon.textOffsetY = btnContainerHeight;
        ribbon.ribbonWidth += ribbon.textPadding/2;

        ribbon.ribbonHeight = btnContainerHeight + ribbon.textOffsetX/2;


        // Integer division; with the example above, cornerRadius is 43 and shadowRadius is 41.
        ribbon.cornerRadius = ribbon.ribbonWidth / 3;
        ribbon.shadowRadius = ribbon.ribbonHeight / 3;
        // With the example values, the points are (43,0), (130,0), (0,125) and (0,41).
        ribbon.ribbonPoints = new Point[4];
        ribbon.ribbonPoints[0] = new Point(ribbon.cornerRadius, 0);
        ribbon.ribbonPoints[1] = new Point(ribbon.ribbonWidth, 0);
        ribbon.ribbonPoints[2] = new Point(0, ribbon.ribbonHeight);
        ribbon.ribbonPoints[3] = new Point(0, ribbon.shadowRadius);

        final Point P2 = ribbon.ribbonPoints[1];
        // With the example values, the points are (130,0), (130,10) and (110,10).
        ribbon.leftCorner = new Point[] {
                new Point(P2),// origin vertex
                new Point(P2.x, P2.y + ribbon.textOffsetX),
                new Point(P2.x - ribbon.textPadding, P2.y + ribbon.textOffsetX) // left vertex
        };

        final Point P3 = ribbon.ribbonPoints[2];
        // With the example values, the points are (20,115), (20,125) and (0,125).
        ribbon.rightCorner = new Point[] {
                new Point(P3.x + ribbon.textPadding, P3.y - ribbon.textOffsetX),
                new Point(P3.x + ribbon.textPadding, P3.y), // right vertex
                new Point(P3)  // origin vertex
        };
    }


    /**
     * Refreshes the discount views and the width straight away, so the struck price appears or
     * disappears together with the ribbon.
     */
    public void setDiscount(float discount) {
        this.discount = discount;
        updatePriceViews();
        adjustWidth();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Routes clicks to the inner btn view, so the listener fires for taps on that view rather
        // than on this outer layout.
        findViewById(R.id.btn).setOnClickListener(l);
    }

    @SuppressWarnings("deprecation")
    public void setPrice(String priceString) {
        getTxtPrice().setText(priceString);
        price = null;
        adjustWidth();
    }

    public void setRibbonText(String ribbonText) {
        // Passes the text on to the ribbon view.
        ribbon.setRibbonText(ribbonText);
    }
}
