/*
 * Shows a rating prompt with rate and cancel buttons. Rate sends an analytics event, calls
 * openMarket on the app.ratedialog RateDialog class and dismisses; cancel only dismisses. Any
 * dismissal clears the star image and tells the callback whether the user chose to rate. It also
 * forwards to any dismiss listener that was set, resets the rate stats unless the user rated, and
 * clears the shared isShown flag. After a successful show, the shows_counter preference is
 * increased by one.
 */
package app.ui.compat.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import prefs.sync.PrefsUtil;
import app.about.BooleanCallback;
import app.analytics.events.Analytics;
import app.logging.Logger2;

import com.fenlerel.filemano.R;

/**
 * 5 stars rate dialog.
 *
 */
public class RateDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener
{

    /**
     * Shared by all instances. It is set after a successful show(), and cleared on
     * dismiss.
     */
    public static boolean isShown = false;
    /**
     * Stays true until rate is tapped; the callback receives its opposite.
     */
    public boolean remindLater = true;
    public DialogInterface.OnDismissListener dismissListener;
    public BooleanCallback callback;
    public ImageView starImage;
    public Activity activity;

    /**
     * A null activity returns early, leaving no content or listeners.
     */
    public RateDialog(Activity aActivity, BooleanCallback aCallback)
    {
        super(aActivity, R.style.RateDialog5Theme);
        if (aActivity == null)
            return;
        this.activity = aActivity;
        this.callback = aCallback;
        // Registers with super directly because the override below only stores an extra listener
        // and does not replace this one.
        super.setOnDismissListener(this);

        Context context = aActivity;
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.rate_dialog_5_stars, null, false);
        setOwnerActivity(aActivity);
        Button buttonRate = contentView.findViewById(R.id.rateDialog5ButtonRate);
        Button buttonCancel = contentView.findViewById(R.id.rateDialog5ButtonCancel);
        starImage =  (ImageView) contentView.findViewById(R.id.rateDialog5Image);
        buttonRate.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);
        setContentView(contentView);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.rateDialog5ButtonCancel)
        {
            dismiss();
        }
        else if (id == R.id.rateDialog5ButtonRate)
        {
            Analytics.newEvent("rate_5_stars").send();
            // Set before dismiss so that onDismiss sees the user rated and skips the reset.
            remindLater = false;
            app.ratedialog.RateDialog.openMarket(activity);
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        if (starImage != null)
        {
            // Releases the image's bitmap when the dialog closes.
            starImage.setImageBitmap(null);
        }
        if (callback != null)
            callback.onResult(!remindLater);
        if (dismissListener != null)
            dismissListener.onDismiss(dialog);
        // Cancel, or any dismissal without rating, resets the rate stats.
        if (remindLater) {
            app.ratedialog.RateDialog.resetStats(true, true);
        }
        isShown = false;
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener)
    {
        // Stores the caller's listener, which onDismiss calls after its own work.
        this.dismissListener = listener;
    }

    @Override
    public void show()
    {
        try
        {
            // If showing fails, the failure is logged and the method returns, so the counter and
            // isShown stay unchanged.
            super.show();
        }
        catch (Throwable ignored)
        {
            Logger2.log(3, "RateDialog", "show failed: " + ignored);
            return;
        }
        Analytics.newEvent("rate_dialog_displayed").send();
        Logger2.log(3, "RateDialog", "incrementShowsCounter");
        // Loads the shared preferences on first use and keeps them in the other class's static
        // field.
        if (app.ratedialog.RateDialog.prefs == null)
            app.ratedialog.RateDialog.prefs = PrefsUtil.getPrefs("rate_dialog_prefs");
        try
        {
            // For example, a stored count of 4 becomes 5; any error here is ignored and isShown is
            // still set.
            int usages = app.ratedialog.RateDialog.prefs.getInt("shows_counter", 0) + 1;
            PrefsUtil.putInt3(app.ratedialog.RateDialog.prefs, "shows_counter", usages);
        }
        catch (Throwable t)
        {
        }
        isShown = true;
    }
}
