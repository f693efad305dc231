package com.fenlerel.office;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.fenlerel.filemano.R;

import app.eula.EulaUtils;

/**
 * The licence agreement dialog: links to the EULA and the privacy policy, an "I accept" check box,
 * and an accept button that is enabled only while the box is ticked. Accepting records the
 * agreement through EulaUtils (which runs the post-accept tasks) and tells eulaListener.
 */
public class EulaDialog extends AlertDialog implements CompoundButton.OnCheckedChangeListener, DialogInterface.OnClickListener {

    /** Told when the user accepts the agreement with the accept button. */
    public interface Listener {
        default void onEulaAccepted(EulaDialog dialog) {
        }
    }

    @Nullable
    public Listener eulaListener;

    /** Who opened the dialog (e.g. "EULAPopup"). */
    public final String source;

    private final TextView eulaText;
    private final TextView privacyPolicyText;
    private final CheckBox acceptCheckBox;

    public EulaDialog(@NonNull Context context, String source) {
        super(context);
        this.source = source;

        setTitle(R.string.about_eula_link);
        setCancelable(false);

        int pad = Math.round(context.getResources().getDisplayMetrics().density * 20);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad / 2, pad, 0);

        eulaText = new TextView(context);
        eulaText.setText(link(context.getString(R.string.about_eula_link), EulaUtils.getEulaUri().toString()), TextView.BufferType.SPANNABLE);
        content.addView(eulaText);

        privacyPolicyText = new TextView(context);
        privacyPolicyText.setPadding(0, pad / 2, 0, 0);
        privacyPolicyText.setText(link(context.getString(R.string.about_privacy_link), EulaUtils.privacyUrl), TextView.BufferType.SPANNABLE);
        content.addView(privacyPolicyText);

        acceptCheckBox = new CheckBox(context);
        acceptCheckBox.setText(R.string.eula_dialog_accept_checkbox);
        acceptCheckBox.setOnCheckedChangeListener(this);
        content.addView(acceptCheckBox);

        setView(content);
        setButton(BUTTON_POSITIVE, context.getString(R.string.terms_conds_accept_button), this);
    }

    private static SpannableString link(String text, String url) {
        SpannableString s = new SpannableString(text);
        s.setSpan(new URLSpan(url), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Until the box is ticked the agreement cannot be accepted.
        getButton(BUTTON_POSITIVE).setEnabled(acceptCheckBox.isChecked());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Button accept = getButton(BUTTON_POSITIVE);
        if (accept != null)
            accept.setEnabled(isChecked);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which != BUTTON_POSITIVE || !acceptCheckBox.isChecked())
            return;
        EulaUtils.accept();
        EulaUtils.setEulaShown(true);
        Listener listener = eulaListener;
        if (listener != null)
            listener.onEulaAccepted(this);
    }

    public CheckBox getAcceptCheckBox() {
        return acceptCheckBox;
    }

    public TextView getEulaText() {
        return eulaText;
    }

    public TextView getPrivacyPolicyText() {
        return privacyPolicyText;
    }

    /**
     * A link that tells the user when no app can open it instead of letting the activity start
     * throw.
     */
    public static class DefensiveURLSpan extends URLSpan {
        public DefensiveURLSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            try {
                super.onClick(widget);
            } catch (ActivityNotFoundException | SecurityException e) {
                Toast.makeText(widget.getContext(), R.string.unable_to_open_url, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
