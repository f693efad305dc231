/*
 * Builds the add/edit dialog for an SMB server entry. The static factory puts an optional server
 * object into the fragment arguments under the "server" key. onCreateDialog inflates the SMB
 * layout, fills in the domain when a server is being edited, and installs an OK handler. That
 * handler reads every form field into a new SmbServer and saves it as an update or as a new entry,
 * and the builder is then passed to the parent's buildServerDialog. The focus override sends
 * upward focus from the dialog buttons to the display-name field.
 */
package com.fenlerel.libfilemng.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.SmbServer;

import java.io.Serializable;

public class SmbServerDialog extends ServerDialog<SmbServer> {
    /**
     * A null argument leaves the fragment with no arguments at all; only a non-null object is
     * stored, under the "server" key.
     */
    public static SmbServerDialog newInstance(Serializable serializable) {
        SmbServerDialog smbAddDialog = new SmbServerDialog();
        if (serializable != null) {
            Bundle args = new Bundle();
            args.putSerializable("server", serializable);
            smbAddDialog.setArguments(args);
        }
        return smbAddDialog;
    }

    @Override
    public void disableOkIfHostEmpty(final View view, DialogInterface dialog) {
        super.disableOkIfHostEmpty(view, dialog);
        AlertDialog ad = (AlertDialog) dialog;
        (ad.getButton(DialogInterface.BUTTON_POSITIVE)).setNextFocusUpId(R.id.showas);
        (ad.getButton(DialogInterface.BUTTON_NEGATIVE)).setNextFocusUpId(R.id.showas);
        (ad.getButton(DialogInterface.BUTTON_NEUTRAL)).setNextFocusUpId(R.id.showas);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getLifecycleActivity());
        // The inherited server field picks the title: null means adding, non-null means editing.
        builder.setTitle(getString(server == null ? R.string.add_server_title : R.string.edit_server_title));
        final View view = LayoutInflater.from(builder.getContext()).
                inflate(R.layout.add_smb_server, null);

        if (server != null) {
            ((EditText) view.findViewById(R.id.domain)).setText(server.domain);
        }
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        String host = ((EditText) view.findViewById(R.id.host)).getText().toString();
                        String domain = ((EditText) view.findViewById(R.id.domain)).getText().toString();
                        String username = ((EditText) view.findViewById(R.id.user)).getText().toString();
                        String password = ((EditText) view.findViewById(R.id.pass)).getText().toString();
                        boolean isGuest = ((CheckBox) view.findViewById(R.id.isGuest)).isChecked();
                        String displayedFileName= ((EditText) view.findViewById(R.id.showas)).getText().toString();

                        // The object is built before the host check, so an empty host throws away
                        // all the typed values and the click saves nothing.
                        SmbServer server = new SmbServer(domain, host, username, password, isGuest, displayedFileName);
                        if (TextUtils.isEmpty(server.host)) {
                            return;
                        }
                        // The local variable hides the field, which is why the edited entry is
                        // reached as SmbServerDialog.this.server. An id of 0 or more makes the new
                        // object take over that id and update the stored entry. With no edited
                        // server, or a negative id, the object is added as a new entry.
                        if (SmbServerDialog.this.server != null && SmbServerDialog.this.server.getId() >= 0) {
                            server.setId(SmbServerDialog.this.server.getId());
                            updateServer(server);
                        } else {
                            addServer(server);
                        }
                    }
                });

        return buildServerDialog(server, builder, view);
    }
}
