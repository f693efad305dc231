/*
 * Fills a NameDialogFragment's name field from the fragment arguments: folder flag, initial name,
 * dialog type and parent Uri. A name from the saved-state bundle is used instead when that bundle
 * is present. For files with an extension, only the part before the extension is selected; other
 * names are selected whole. The field's label is replaced for folders and for group renames.
 */
package app.dialogs.prompt;

import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import app.files.FileUtils2;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.dialog.NameDialogFragment;

public final class NameDialogInitRunnable implements Runnable {
    public final NameDialogFragment fragment;
    public final Bundle args;

    public NameDialogInitRunnable(NameDialogFragment fragment, Bundle args) {
        this.fragment = fragment;
        this.args = args;
    }

    @Override
    public final void run() {
        NameDialogFragment frag = fragment;
        // The bundle passed in is the saved instance state, while the local args below are the
        // fragment's own arguments.
        Bundle savedInstanceState = args;
        Bundle args = frag.getArguments();
        boolean isFolder = args.getBoolean("is_folder");
        String name = args.getString("initial_name");

        NameDialogFragment.NameDlgType nameDlgType = (NameDialogFragment.NameDlgType) args.getSerializable("dlg-type");
        frag.parentUri = (Uri) args.getParcelable("uri");


        if (savedInstanceState != null) {
            name = savedInstanceState.getString("name");
        }

        // Folders never keep an extension, so a folder named "a.b" is selected whole.
        frag.originalExtension = isFolder ? "" : FileUtils2.getExtensionWithDot(name);
        frag.originalName = name;
        // The fragment becomes the field's text watcher before setText, so it also receives the
        // initial text.
        frag.nameField.addTextChangedListener(frag);

        frag.nameField.setText(frag.originalName);

        if (!frag.originalExtension.isEmpty()) {
            try {
                // If the extension is ".pdf" and the name "report.pdf", characters 0 to 6 are
                // selected, leaving ".pdf" unselected.
                frag.nameField.setSelection(0, frag.originalName.length() - frag.originalExtension.length());
            } catch (Throwable t) {
                // A failing selection is reported with its inputs joined by a separator, not
                // thrown.
                Debug.reportException(t, isFolder + " █ " + name + " █ " + nameDlgType + " █ " + frag.originalName + " █ " + frag.nameField.getText());
            }
        } else {
            frag.nameField.selectAll();
        }

        if (isFolder) {
            ((TextView) frag.dialogView.findViewById(R.id.new_name_label)).setText(R.string.enter_new_folder_name_v2);
        }

        // This runs after the folder case, so its label wins if both apply.
        if (nameDlgType == NameDialogFragment.NameDlgType.RenameGroupName) {
            ((TextView) frag.dialogView.findViewById(R.id.new_name_label)).setText(R.string.chat_group_name_change_subtitle);
        }
    }
}
