/*
 * A non-persistent switch preference with its own layout. When bound, it colors the title and
 * summary by enabled state, can send taps on the title and summary area to a listener, sets the
 * divider flags and hides the icon frame. The colors are read once in the constructor, and the
 * listener and divider flag are public fields that callers set before binding.
 */
package com.fenlerel.libfilemng;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreferenceCompat;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;

import app.core2.BaseApplication;
import app.share.picker.ViewUtils;

public class MySwitchButtonPreference extends SwitchPreferenceCompat implements PreferencesFragment.Changeable {

    public int headlineColor;

    public int disabledColor;

    public int subtitleColor;

    /**
     * When set, receives taps on the title and summary area and makes the summary use the primary
     * color.
     */
    public View.OnClickListener clickListener;

    /**
     * Applied to the holder on each bind. The divider below is always turned off.
     */
    public boolean dividerAllowedAbove;

    public MySwitchButtonPreference(Context context, AttributeSet attrs) {
        // The XML-inflation path, with no click listener.
        this(context, null, attrs);
    }

    public MySwitchButtonPreference(Context context, View.OnClickListener clickListener, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.switch_preference_layout);
        this.clickListener = clickListener;
        dividerAllowedAbove = false;
        // Colors are resolved once here, so they do not follow resource changes made after
        // construction.
        headlineColor = getContext().getResources().getColor(R.color.ms_headline_color_selector);
        disabledColor = BaseApplication.get().getResources().getColor(R.color.ms_disabledItemTextColor);
        subtitleColor = ContextCompat.getColor(context, R.color.ms_subtitle_color_selector);
    }

    @Override
    public boolean isPersistent() {
        // The checked value is never written to shared preferences; whoever owns this preference
        // must set and keep its state.
        return false;
    }

    @Override
    public void notifyChanged() {
        // Only widens the method to public; it does the same as the superclass.
        super.notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        if (isEnabled()) {
            PreferencesFragment.setTitleSummaryColors(headlineColor, subtitleColor, holder);
        } else {
            // A disabled row uses one color for both title and summary.
            PreferencesFragment.setTitleSummaryColors(disabledColor, disabledColor, holder);
        }

        if (clickListener != null) {
            View titAndSumWrapper = holder.findViewById(R.id.title_and_summary_wrapper);
            // Without this wrapper view in the layout, the listener is never attached and the
            // summary keeps its normal color.
            if (titAndSumWrapper != null) {
                titAndSumWrapper.setOnClickListener(clickListener);
                TextView summary = (TextView) holder.findViewById(android.R.id.summary);
                // Replaces the summary color chosen above with the primary color.
                summary.setTextColor((getContext()).getResources().getColor(R.color.ms_primaryColor));
            }
        }

        holder.setDividerAllowedAbove(dividerAllowedAbove);
        holder.setDividerAllowedBelow(false);
        boolean disableItems = !PreferencesFragment.signedIn;
        holder.itemView.setBackgroundResource(R.drawable.preference_background);
        // Before Lollipop, top and bottom padding are set to a quarter of the icon size
        // (ICON_SIZE_HALF / 2), and the left and right padding are kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            holder.itemView.setPadding(
                    holder.itemView.getPaddingLeft(), BasicDirFragment.ICON_SIZE_HALF / 2,
                    holder.itemView.getPaddingRight(), BasicDirFragment.ICON_SIZE_HALF / 2);
        }
        View iconFrame = holder.itemView.findViewById(R.id.icon_frame);
        ViewUtils.hideGone(iconFrame);
    }
}
