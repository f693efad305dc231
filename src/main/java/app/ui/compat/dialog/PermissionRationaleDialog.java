/*
 * Rationale dialog with an optional title, message, image and button labels. A button click is
 * forwarded to the listener as positive or negative, and the dialog is then dismissed.
 * updateLayout inflates the content, first from onCreate and then again from refresh whenever the
 * screen height moves across 550 dp. It also registers the dialog as the configuration listener of
 * its container. Below that height the layout is marked compact, and the image is scaled down once
 * it has been measured.
 */
package app.ui.compat.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import app.share.Refreshable;

import com.fenlerel.filemano.R;
import com.fenlerel.office.ui.ConfigurationHandlingLinearLayout;

/**
 * PermissionRationaleDialog - a dialog with an image, a message and two buttons,
 * explaining why a permission is requested.
 */
public class PermissionRationaleDialog extends AppCompatDialog implements View.OnClickListener, Refreshable {

    /**
     * A resource id of zero or below is skipped, so the layout's own title, text, image or label
     * stays.
     */
    public int imageResId = 0;
    public int titleResId;
    public String message;
    public int positiveButtonResId, negativeButtonResId;
    public DialogInterface.OnClickListener listener;
    public View contentView;
    public boolean compactLayout;

    public PermissionRationaleDialog(Context context, int titleResId, String message, int pbResId, int nbResId) {
        super(context, R.style.Theme_PermissionRationaleDialog);
        this.titleResId = titleResId;
        this.message = message;
        this.positiveButtonResId = pbResId;
        this.negativeButtonResId = nbResId;
    }

    @Override
    public void refresh() {
        // For example, screenHeightDp 500 gives compact; if the last layout was not compact, the
        // whole content is rebuilt.
        boolean shouldUseCompact = getContext().getResources().getConfiguration().screenHeightDp < 550;
        if (shouldUseCompact != compactLayout) updateLayout();
    }

    public final void updateLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Each call inflates a new view and replaces the old one, so every listener below is
        // attached again.
        contentView = inflater.inflate(R.layout.permission_rationale_dialog_layout, null);
        setContentView(contentView);
        if (titleResId > 0) {
            setTitle(titleResId);
        }

        // description text
        if (message != null) {
            ((TextView) contentView.findViewById(com.fenlerel.filemano.R.id.message)).setText(message);
        }

        // if a image is set, use it - otherwise, don't.
        if (imageResId > 0) {
            ((ImageView) contentView.findViewById(R.id.graphic)).setImageResource(imageResId);
        }

        // handle buttons
        Button pb = contentView.findViewById(R.id.positive_button);
        Button nb = contentView.findViewById(R.id.negative_button);
        if (positiveButtonResId > 0) {
            pb.setText(positiveButtonResId);
        }
        if (negativeButtonResId > 0) {
            nb.setText(negativeButtonResId);
        }
        pb.setOnClickListener(this);
        nb.setOnClickListener(this);

        // re-layout on configuration changes
        ConfigurationHandlingLinearLayout container = (ConfigurationHandlingLinearLayout)
                contentView.findViewById(R.id.config_change_aware_container);
        container.setOnConfigurationChangedListener(this);

        // The result is stored in compactLayout so that refresh can tell whether the height has
        // crossed the threshold.
        final boolean shouldUseCompact = getContext().getResources().getConfiguration().screenHeightDp < 550;
        if (shouldUseCompact) {
            final ImageView image = contentView.findViewById(R.id.graphic);
            final ViewTreeObserver vto = image.getViewTreeObserver();

            // The image is scaled by this listener just before its first draw, after it has been
            // measured.
            vto.addOnPreDrawListener(new ImageScaleOnPreDrawListener(this, image));
            compactLayout = true;
        } else {
            compactLayout = false;
        }
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // The clicked view is compared with the buttons of the current content view; listener must
        // be set before any click.
        if (v == (Button) contentView.findViewById(R.id.positive_button)) {
            listener.onClick(this, DialogInterface.BUTTON_POSITIVE);
        } else if (v == (Button) contentView.findViewById(R.id.negative_button)) {
            listener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
        }
        // The dialog is dismissed after any click, even one on a view that matches neither button.
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content is built before super.onCreate runs.
        updateLayout();
        super.onCreate(savedInstanceState);
    }

}
