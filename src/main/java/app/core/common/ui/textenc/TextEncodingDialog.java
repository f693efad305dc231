package app.core.common.ui.textenc;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.filemano.R;
import com.fenlerel.office.ui.textenc.TextEncodingPreview;

/**
 * Asks for a text encoding with a live preview (view id tep). OK hands the selected encoding to
 * listener.setEncoding; cancel leaves the listener untouched. The preview exists once the dialog
 * has been created (created).
 */
public class TextEncodingDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public TextEncodingPreview.Provider listener;
    public boolean created;

    public TextEncodingDialog(Context context, String title) {
        super(context);
        setTitle(title);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TextEncodingPreview preview = new TextEncodingPreview(getContext());
        preview.setId(R.id.tep);
        setView(preview);
        super.onCreate(savedInstanceState);
        created = true;
        preview.setListener(listener);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && listener != null) {
            TextEncodingPreview preview = findViewById(R.id.tep);
            if (preview != null) {
                listener.setEncoding(preview.getSelectedEncoding());
            }
        }
    }
}
