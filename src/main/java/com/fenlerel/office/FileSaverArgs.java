package com.fenlerel.office;

import android.content.ComponentName;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcelable;

import com.fenlerel.android.UriArrHolder;
import com.fenlerel.android.UriHolder;
import com.fenlerel.libfilemng.fragment.chooser.ChooserArgs;
import com.fenlerel.libfilemng.fragment.chooser.ChooserMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chooser arguments of a FileSaver, read from the intent that started it: "mode" (a
 * ChooserMode), "path" (initial folder), "title", "onlyLocalFiles", "scrollToUri", and for a
 * send or save the shared streams or text.
 */
public class FileSaverArgs extends ChooserArgs {

    /** ACTION_SEND or ACTION_SEND_MULTIPLE: the shared items are pasted into the picked folder (shared text into the named file). */
    public boolean isSendIntent;
    /** The shared streams of a send; empty when the send has none. */
    public final UriArrHolder sendUris = new UriArrHolder();
    /** Shared text of a send that has no stream. */
    public String sendText;
    /** A file to save into the picked place (see FileSaver.save). */
    public final UriHolder sourceUri = new UriHolder();

    public FileSaverArgs(Intent intent) {
        String action = intent.getAction();
        isSendIntent = FileSaver.isSaveIntent(intent);

        Serializable mode = intent.getSerializableExtra("mode");
        if (mode instanceof ChooserMode)
            setChooserMode((ChooserMode) mode);
        else if (isSendIntent)
            setChooserMode(ChooserMode.PickFolder);
        else if (Intent.ACTION_GET_CONTENT.equals(action) && intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
            setChooserMode(ChooserMode.PickMultipleFiles);
        else
            setChooserMode(ChooserMode.PickFile);

        initialDir.uri = intent.getParcelableExtra("path");
        scrollToUri = null;
        Uri scrollTo = intent.getParcelableExtra("scrollToUri");
        if (scrollTo != null) {
            scrollToUri = new UriHolder(scrollTo);
            highlightScrollTo = true;
        }
        title = intent.getStringExtra("title");
        onlyLocal = intent.getBooleanExtra("onlyLocalFiles", false);
        sourceUri.uri = intent.getParcelableExtra("sourceUri");
        if (RingtoneManager.ACTION_RINGTONE_PICKER.equals(action))
            title = intent.getStringExtra(RingtoneManager.EXTRA_RINGTONE_TITLE);

        ComponentName component = intent.getComponent();
        isSaveToDrive = component != null && "com.fenlerel.files.SaveToDriveHandlerActivity".equals(component.getClassName());

        if (isSendIntent) {
            List<Uri> uris = new ArrayList<>();
            if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                ArrayList<Parcelable> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (streams != null)
                    for (Parcelable p : streams)
                        if (p instanceof Uri)
                            uris.add((Uri) p);
            } else {
                Parcelable stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (stream instanceof Uri)
                    uris.add((Uri) stream);
                else if (intent.getCharSequenceExtra(Intent.EXTRA_TEXT) != null)
                    sendText = intent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
            }
            sendUris.arr = uris.isEmpty() ? Collections.<Uri>emptyList() : uris;
            // Shared text has no name: the user names the file it is saved as.
            if (sendText != null && !(mode instanceof ChooserMode))
                setChooserMode(ChooserMode.SaveAs);
        }
    }

    public ChooserMode getMode() {
        return getChooserMode();
    }
}
