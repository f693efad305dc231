/*
 * Builds the add or edit dialog for an FTP or FTPS server and turns the entered fields into an
 * FtpServer, which is saved through the inherited add and update methods. The inherited server
 * field decides the mode: when it is set, its type, modes, port and encoding are loaded into the
 * form. Switching the type radio toggles the encryption and anonymous rows, resets the port and
 * rewires keyboard focus. The OK handler reads every field back, applies the guest rules, and then
 * either updates the existing entry under its id or adds a new one.
 */
package com.fenlerel.libfilemng.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.core2.BaseApplication;
import prefs.sync.PrefsUtil;
import app.dialogs.prompt.NumericNameWatcher;
import app.errors.ErrorUtils;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.FtpServer;
import com.fenlerel.libfilemng.NetworkServer;
import com.fenlerel.office.ui.textenc.TextEncodingView;

import java.io.Serializable;

public class FtpServerDialog extends ServerDialog<FtpServer> {
    /**
     * Arguments are set only for a non-null object, under the key "server". With null, the
     * fragment gets no arguments at all.
     */
    public static FtpServerDialog newInstance(Serializable obj) {
        FtpServerDialog f = new FtpServerDialog();

        if(obj != null) {
            Bundle args = new Bundle();
            args.putSerializable("server", obj);
            f.setArguments(args);
        }

        return f;
    }

    /**
     * After the base behaviour runs, upward focus from each of the three buttons is pointed at the
     * display-name field, so moving up from any button lands there.
     */
    @Override
    public void disableOkIfHostEmpty(View v, DialogInterface d) {
        super.disableOkIfHostEmpty(v, d);

        final AlertDialog inputDlg = (AlertDialog)d;
        inputDlg.getButton(AlertDialog.BUTTON_POSITIVE).setNextFocusUpId(R.id.showas);
        inputDlg.getButton(AlertDialog.BUTTON_NEUTRAL).setNextFocusUpId(R.id.showas);
        inputDlg.getButton(AlertDialog.BUTTON_NEGATIVE).setNextFocusUpId(R.id.showas);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
        // A null server means a new entry, so the add title is shown.
        builder.setTitle(getString(server == null ? R.string.add_server_title : R.string.edit_server_title));

        final View content = LayoutInflater.from(builder.getContext()).inflate(R.layout.add_ftp_server, null);

        RadioGroup serverType = (RadioGroup)content.findViewById(R.id.serverType);
        // The listener is attached before the saved type is checked below. Loading an existing
        // server therefore runs it too and writes the default port, which the later setText of
        // server.port then replaces.
        serverType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Plain FTP hides the encryption choices, shows anonymous login and defaults to
                // port 21. Focus after the password goes to the guest box.
                if(checkedId == R.id.typeFTP){
                    content.findViewById(R.id.encryptionModeRow).setVisibility(View.GONE);
                    content.findViewById(R.id.anonymousRow).setVisibility(View.VISIBLE);
                    ((EditText)content.findViewById(R.id.serverPort)).setText("21");

                    content.findViewById(R.id.pass).setNextFocusForwardId(R.id.isGuest);
                    content.findViewById(R.id.pass).setNextFocusDownId(R.id.isGuest);
                    content.findViewById(R.id.encoding).setNextFocusUpId(R.id.isGuest);
                }else{
                    // FTPS shows the encryption choices, then hides and unchecks anonymous login,
                    // so guest is true only when both credentials are empty. The port defaults to
                    // 990.
                    content.findViewById(R.id.encryptionModeRow).setVisibility(View.VISIBLE);
                    content.findViewById(R.id.anonymousRow).setVisibility(View.GONE);
                    ((CheckBox)content.findViewById(R.id.isGuest)).setChecked(false);
                    ((EditText)content.findViewById(R.id.serverPort)).setText("990");

                    content.findViewById(R.id.pass).setNextFocusForwardId(R.id.modeImplicit);
                    content.findViewById(R.id.pass).setNextFocusDownId(R.id.modeImplicit);
                    content.findViewById(R.id.encoding).setNextFocusUpId(R.id.modeImplicit);
                }
            }
        });

        if(server != null) {
            ((RadioButton) content.findViewById(server.type == NetworkServer.Type.FTP ? R.id.typeFTP : R.id.typeFTPS)).setChecked(true);
            ((RadioButton) content.findViewById(server.conn == FtpServer.ConnectionMode.Active ? R.id.modeActive : R.id.modePassive)).setChecked(true);
            ((RadioButton) content.findViewById(server.crypt == FtpServer.EncryptionMode.Implicit ? R.id.modeImplicit : R.id.modeExplicit)).setChecked(true);

            ((EditText) content.findViewById(R.id.serverPort)).setText("" + server.port);

            TextEncodingView encodingView = (TextEncodingView)content.findViewById(R.id.encoding);
            String enc = server.encoding;

            // index 0 is selected when the server's encoding is not listed
            int selection = 0;
            // Scanning starts at 1, so the entry at index 0 is never compared by name.
            for(int i = 1; i < encodingView.encodings.size(); i++) {
                if(encodingView.encodings.get(i).encodingName.equals(enc)) {
                    selection = i;
                    break;
                }
            }
            encodingView.setSelection(selection);
        }
           
        ((RadioButton) content.findViewById(R.id.modeActive)).setText(getLifecycleActivity().getString(R.string.ftp_server_active));
        ((RadioButton) content.findViewById(R.id.modePassive)).setText(getLifecycleActivity().getString(R.string.ftp_server_passive));

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NetworkServer.Type t = ((RadioGroup)content.findViewById(R.id.serverType)).getCheckedRadioButtonId() == R.id.typeFTP ? NetworkServer.Type.FTP : NetworkServer.Type.FTPS;
                String host = ((EditText)content.findViewById(R.id.host)).getText().toString();

                //magic timeout test hack
                if(ErrorUtils.isIapTestMode()) {
                    // Any error in this block is swallowed, so the save below still runs.
                    try {
                        String arr[] = host != null ? host.split("=") : null;
                        // Only a host of the exact form test=ms_timeout flips the ms_timeout flag.
                        // The host is still saved exactly as typed.
                        if (arr != null && arr.length == 2 && "test".equals(arr[0])) {
                            String feature = "ms_timeout".equals(arr[1]) ? "ms_timeout" : null;
                            if (feature != null) {
                                final SharedPreferences settings = PrefsUtil.getPrefs("filebrowser_settings");
                                boolean isEnabled = !settings.getBoolean(feature, false);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putBoolean(feature, isEnabled);
                                editor.apply();
                                Toast.makeText(BaseApplication.get(), "set " + feature + "=" + isEnabled, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Throwable e1) {
                    }
                }

                // parseInt throws NumberFormatException on an empty or non-numeric port.
                int port = Integer.parseInt(((EditText)content.findViewById(R.id.serverPort)).getText().toString());
                String user = ((EditText)content.findViewById(R.id.user)).getText().toString();
                String pwd = ((EditText)content.findViewById(R.id.pass)).getText().toString();

                boolean guest = ((CheckBox)content.findViewById(R.id.isGuest)).isChecked();

                // Guest login discards any typed credentials.
                if(guest){
                    user = "";
                    pwd = "";
                }

                // Empty user and password also count as guest; for example, an unchecked box with
                // both fields blank still yields guest true.
                guest = guest || (TextUtils.isEmpty(user) && TextUtils.isEmpty(pwd));

                String encoding = ((TextEncodingView)content.findViewById(R.id.encoding)).getSelectedEncoding();
                String showas = ((EditText)content.findViewById(R.id.showas)).getText().toString();

                // Both mode groups are read even when their row is hidden, so plain FTP entries
                // still carry an encryption mode.
                FtpServer.ConnectionMode conn = ((RadioGroup)content.findViewById(R.id.serverMode)).getCheckedRadioButtonId() == R.id.modeActive ? FtpServer.ConnectionMode.Active : FtpServer.ConnectionMode.Passive;
                FtpServer.EncryptionMode cryptMode = ((RadioGroup)content.findViewById(R.id.encryptionMode)).getCheckedRadioButtonId() == R.id.modeImplicit ? FtpServer.EncryptionMode.Implicit : FtpServer.EncryptionMode.Explicit;

                FtpServer serverToAdd = new FtpServer(t, host, port, user, pwd, guest, encoding, showas, conn, cryptMode);

                // Only an existing server with a non-negative id is updated. Otherwise a new entry
                // is added, including when the edited server's id is negative.
                if(server != null && server.getId() >= 0){
                    serverToAdd.setId(server.getId());

                    updateServer(serverToAdd);
                }else{
                    addServer(serverToAdd);
                }
            }
        });

        // The port watcher is attached after the dialog is built because it is given the dialog.
        Dialog r = buildServerDialog(server, builder, content);
        ((EditText)content.findViewById(R.id.serverPort)).addTextChangedListener(new NumericNameWatcher(r));
        return r;
    }
}
