/*
 * A card layout that, once inflated, fills itself with a secondary view supplied by its hosting
 * activity, or hides itself when there is none. It also forwards window focus changes to the
 * activity's promo banner and moves focus between itself and its parent when selection changes.
 */
package com.fenlerel.files.GoPremium;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.share.picker.ViewUtils;
import com.fenlerel.filemano.R;
import app.backup.FileBrowserActivity;
import com.fenlerel.office.monetization.promo.banner.PromoBanners;

public class GoPremiumCardLayoutFC extends RelativeLayout
{
    /**
     * Set only in onFinishInflate, so window focus handling needs the view to have been inflated
     * first.
     */
    private FileBrowserActivity activity = null;

    public GoPremiumCardLayoutFC(Context context)
    {
        super(context);
    }

    public GoPremiumCardLayoutFC(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GoPremiumCardLayoutFC(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        getContext();
        // The hosting context must be a FileBrowserActivity; any other context makes this cast
        // throw.
        activity = (FileBrowserActivity) getContext();

        //add secondary view to layout, or hide this card if there is none
        View secondaryView = activity.getSecondaryView();
        if (secondaryView != null)
        {
            // The inflated layout must contain a child with the go_premium_card id to receive the
            // secondary view.
            ViewGroup secondaryParent = (ViewGroup) findViewById(R.id.go_premium_card);
            secondaryParent.addView(secondaryView);
        }
        else
        {
            ViewUtils.hideView(this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        PromoBanners.PromoBanner promoBanner = this.activity.getPromoBanner();
        // The activity may have no banner, in which case the event stops here.
        if (null != promoBanner)
            promoBanner.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void setSelected(boolean selected)
    {
        super.setSelected(selected);
        // When the parent has focus, move it to this view on selection and back to the parent otherwise
        if (this.getParent() != null)
        {
            View parent = (View) this.getParent();
            if (parent.hasFocus())
            {
                if (selected)
                {
                    this.requestFocus();
                }
                else
                    parent.requestFocus();
            }
        }
    }
}
