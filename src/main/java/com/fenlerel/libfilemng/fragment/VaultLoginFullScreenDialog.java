/*
 * Full-screen dialog fragment for creating the vault, unlocking it or changing its password, with
 * a PIN keypad or the system keyboard. onCreateDialog reads the arguments (entries to move,
 * analytics source, change request) and the vault's presence. onCreateView then builds the views,
 * picks the input mode from the saved digits flag and, for an unlock, starts a fingerprint prompt
 * whose success goes to AuthCallback. Each valid text change during unlock, and the continue
 * button otherwise, lead to unlockOrCreateVault. Its background task changes, opens or creates the
 * vault and then either opens the vault Uri or moves the pending entries into it. The digits flag
 * and per-vault fingerprint key suffix live in PREFS and are shared with resetVault and
 * DecryptTask.
 */
package com.fenlerel.libfilemng.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.copypaste.PasteArgs;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.dialog.BaseDialogFragment;
import com.fenlerel.libfilemng.vault.VAsyncKeygen;
import com.fenlerel.ui.PasswordEditText;

import app.core2.BaseApplication;
import app.core2.SecureActivity;
import app.analytics.events.Analytics;
import app.share.FullscreenDialog;
import app.accounts.files.FileEntry;
import com.fenlerel.office.util.DialogUtils;
import connect.login.ConnectConfig;
import app.backup.ThemeHelper;
import app.files.saf.SafFiles;
import e.k.navigation.open.BackspaceClickListener;
import e.k.navigation.open.ClearTextLongClickListener;
import e.k.navigation.open.FileBrowserHost;
import e.k.navigation.open.PinKeypadClickListener;
import e.k.navigation.open.ShowKeyboardRunnable;
import e.k.navigation.open.ShowKeyboardRunnable2;
import e.k.navigation.open.ShowVaultOptionsListener;
import e.k.navigation.open.VaultAnimationPreloader;
import e.k.navigation.open.VaultCreationRunnable;
import e.k.navigation.open.VaultKeyboardIconRunnable;
import e.k.navigation.open.VaultLoginResultListener;
import e.k.navigation.open.VaultPasswordConfirmListener;
import app.vault.crypto.KeyPairWaiter;
import app.vault.crypto.VaultCipher;
import app.vault.crypto.VaultFiles;
import app.vault.crypto.VaultFormatErrorReporter2;
import app.vault.crypto.VaultKeyWriter;
import app.vault.crypto.VaultKeys;
import app.vault.crypto.VaultState;
import app.vault.crypto.VaultUtils;
import app.ratedialog.RateDialog;
import app.overlay.api.OverlayConfig;
import app.tasks.ResultTask;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;

public class VaultLoginFullScreenDialog extends BaseDialogFragment {

    /**
     * Holds "vault_password_consists_of_digits", which picks PIN or password mode on the next
     * open, and "fpKey-suffix-" plus the vault path, whose presence enables fingerprint unlock for
     * that vault.
     */
    public static final SharedPreferences PREFS = BaseApplication.get().getSharedPreferences("vault_password_method_pref", Context.MODE_PRIVATE);
    /** The same preferences under the name the login result listener uses. */
    public static final SharedPreferences vaultPrefs = PREFS;

    /**
     * Returned from the password field's touch listener, so below API 21 touches are consumed.
     * From API 21 on they pass through, and setShowSoftInputOnFocus in switchKeyboard governs the
     * system keyboard.
     */
    public static final boolean BELOW_LOLLIPOP = Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP;
    public View rootView;
    public PasswordEditText passwordField;
    public Button continueButton;
    /**
     * True while the digit keypad is shown. switchKeyboard sets it; setErrorState reads it for the
     * wrong PIN or password text, and the touch listener reads it.
     */
    public boolean isPinMode;
    public ImageView backspaceButton;
    /**
     * Reset to empty when the input mode is switched from the menu.
     */
    public String enteredPassword;
    public TextView hintView;
    public TextView wrongPasswordHint;
    public boolean isProcessing;
    public TextView forgotPasswordLink;
    /**
     * Uris from the "vault_entries_to_be_moved" argument. When non-null, a successful unlock or
     * creation cuts them from the current folder and pastes them into the vault instead of opening
     * it. Vault creation also skips moving media content in that case.
     */
    public Uri[] entriesToMove;
    /**
     * Copied into PasteArgs.vaultAddAnalyticsSource when entries are pasted into the vault.
     */
    public String analyticsSource;
    /**
     * Unchecked whenever updateCheckboxLayout hides its row.
     */
    public AppCompatCheckBox fingerprintCheckbox;

    /**
     * Read only for vault creation, where its state becomes VaultState's SD-card preference.
     */
    public AppCompatCheckBox sdCheckbox;
    /**
     * Set from VaultUtils.isVaultAvailable in onCreateDialog and again after resetVault. Together
     * with isChangingPassword, it selects the change, open or create path of unlockOrCreateVault.
     */
    public boolean vaultExists;
    // Indicates that the vault login dialog was opened to change the password
    public boolean isChangingPassword;
    /**
     * Mirrors the fc_vault_checkbox state while a new password is confirmed; set by
     * PinCheckedChangeListener and read by VaultPasswordConfirmListener.
     */
    public boolean keyboardShown;


    /** The unlock/creation task of unlockOrCreateVault; VaultCreationRunnable reaches the dialog through it. */
    public abstract class VaultCreationTask extends ResultTask<Uri> {
        public final VaultLoginFullScreenDialog dialog = VaultLoginFullScreenDialog.this;
    }

    /** Touch listener of the password field; ShowKeyboardRunnable reaches the dialog through it. */
    public abstract class KeyboardTouchListener implements View.OnTouchListener {
        public final VaultLoginFullScreenDialog dialog = VaultLoginFullScreenDialog.this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request code 1 with RESULT_OK resets the vault; every other result goes to the base
        // class.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            resetVault();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Clears password for vault and request new password creation
     * also resets all the UI text to first use of vault default texts
     */
    public void resetVault() {
        // Records whether a vault was present before the reset. If it was, the host navigates to
        // the file root and the dialog is not turned into a creation form.
        boolean b = VaultState.isVaultPresent();
        BaseApplication.showShortToast(R.string.fc_vault_reset_toast);

        // The path is read before the reset so the fingerprint suffix stored under the old path
        // can be removed.
        String oldVaultPath = VaultUtils.getVaultPath();
        VaultUtils.resetVault(true);
        // Without the digits flag, the next onCreateView falls back to PIN mode (the flag defaults
        // to true). Without the suffix, no fingerprint prompt is offered.
        PREFS.edit()
                .remove("fpKey-suffix-" + oldVaultPath)
                .remove("vault_password_consists_of_digits")
                .apply();

        if (b) {
            ((FileBrowserHost)getLifecycleActivity()).openUri(FileEntry.rootUri, null, null);
            return;
        }

        // Otherwise the dialog becomes a creation form: the input is cleared, the error look
        // removed and the PIN keypad shown via switchKeyboard(false). The first-time texts are
        // then set for the current mode.
        passwordField.getText().clear();
        forgotPasswordLink.setVisibility(View.GONE);
        setErrorState(false);
        switchKeyboard(false);
        if (isPinMode) {
            wrongPasswordHint.setText(BaseApplication.get().getResources().getString(R.string.fc_vault_pin_hint_length));
            hintView.setText(BaseApplication.get().getResources().getString(R.string.fc_vault_pin_hint_first_time));
            getDialog().setTitle(BaseApplication.get().getResources().getString(R.string.fc_vault_creation_dialog_title_pin));
        } else {
            wrongPasswordHint.setText(BaseApplication.get().getResources().getString(R.string.fc_vault_password_hint_length));
            hintView.setText(BaseApplication.get().getResources().getString(R.string.fc_vault_password_hint_first_time));
            getDialog().setTitle(BaseApplication.get().getResources().getString(R.string.fc_vault_creation_dialog_title_password));
        }
        wrongPasswordHint.setVisibility(View.VISIBLE);
        wrongPasswordHint.setTextColor(ContextCompat.getColor(getLifecycleActivity(), R.color.native_ad_dialog_type_rating_text_color));
        // Refreshed so the next unlockOrCreateVault takes the creation branch.
        vaultExists = VaultUtils.isVaultAvailable();
    }

    /**
     * Accepts four or more characters; for example "123" fails and "1234" passes.
     * TextUtils.isEmpty also covers null, so null is rejected rather than dereferenced.
     */
    public final boolean isValidPassword(String password) {
        return !TextUtils.isEmpty(password) && password.length() >= 4;
    }

    /**
     * Changes the password, opens the vault or creates it, in the background.
     *
     * @param password the entered password or PIN
     * @param showWrongPasswordHint whether to update the wrong password hint with the result
     */
    public final void unlockOrCreateVault(final String password, final boolean showWrongPasswordHint) {

        // compute runs on a worker thread and reads isChangingPassword and vaultExists at that
        // moment to choose between change, open and create. It returns the vault data Uri on
        // success and null on any failure. onPostExecute runs on the main thread.
        final ResultTask<Uri> task = new VaultCreationTask() {
            @Override
            @androidx.annotation.WorkerThread
            public Uri compute() {
                // Saved to PREFS on success so the next open starts in the matching mode. For
                // example "0815" gives true and "08a5" gives false; an empty string leaves it true
                // because the loop never runs.
                boolean isDigitOnly = true;

                for (int i = 0; i < password.length(); i++) {
                    if (!Character.isDigit(password.charAt(i))) {
                        isDigitOnly = false;
                        break;
                    }
                }

                Uri ret = null;
                if (isChangingPassword) { // change password
                    VaultCipher session = VaultState.getSession();
                    if (session != null) {
                        boolean ok = false;

                        // While kph.store is set, the new password is handed to it under kph's lock
                        // and counts as success; no files are written in that case.
                        KeyPairWaiter kph = session.pending;
                        if (kph != null) {
                            boolean wasWaiting;
                            // The store is checked and its password set under kph's monitor. Any
                            // thread using the same lock therefore sees either no store or one
                            // that already holds the new password.
                            synchronized (kph) {
                                VaultKeyWriter vh = kph.store;
                                wasWaiting = vh != null;
                                if (wasWaiting) {
                                    vh.password = password;
                                }
                            }
                            if (wasWaiting) {
                                ok = true;
                            }
                        }
                        if (!ok) {
                            // Otherwise the in-memory private key is rewrapped with a key derived
                            // from the new password and the existing salt. The salt file is
                            // reused, so only the hash file and wrapped key file change.
                            PrivateKey privateKey = session.getPrivateKey();
                            if (!Debug.checkSilently(privateKey == null)) {
                                VaultFiles paths = session.paths;
                                try {
                                    byte[] pwSalt = VaultFiles.readBase64(paths.pwSaltFile);
                                    VaultKeys.PasswordKey pk = new VaultKeys.PasswordKey(password, pwSalt);
                                    VaultFiles.writeBase64(paths.newPrivateKeyFile, pk.wrapPrivateKey(privateKey));
                                    VaultFiles.writeBase64(paths.newPwHashFile, pk.hashKey());
                                    // Replace the old files only once the new ones have been written
                                    if (paths.newPwHashFile.exists()) {

                                            if (paths.newPrivateKeyFile.exists()) {
                                                // The wrapped key is renamed over privateKeyFile
                                                // first and the hash over pwHashFile second. ok
                                                // becomes true only if the last rename succeeds.
                                                // When no new key file exists, only the hash is
                                                // replaced.
                                                if (Debug.check(SafFiles.renameFile(paths.newPrivateKeyFile, paths.privateKeyFile.getName()))) {
                                                    ok = Debug.check(SafFiles.renameFile(paths.newPwHashFile, paths.pwHashFile.getName()));
                                                }
                                            } else {
                                                ok = Debug.check(SafFiles.renameFile(paths.newPwHashFile, paths.pwHashFile.getName()));
                                            }

                                    }
                                } catch (IOException e) {
                                    Debug.logException(e);
                                }
                            }
                        }
                        if (ok) {
                            ret = session.paths.dataUri;
                        }
                    }
                    if (ret != null) {
                        // commit writes synchronously, which is acceptable here because compute
                        // runs on a worker thread.
                        PREFS.edit().putBoolean("vault_password_consists_of_digits", isDigitOnly).commit();
                    }
                    // Sent whether or not the change succeeded.
                    Analytics.sendEvent("vault_change_password", "lock_type", isDigitOnly ? "pin" : "password");

                } else if (vaultExists) { // open vault
                    VaultCipher session = VaultState.getSession();
                    if (!Debug.checkSilently(session == null)) {
                        boolean ok = false;

                        if (session.isReady) {
                            // The password is checked only while session.privateKey is null, so an
                            // already loaded key is never replaced here.
                            if (!Debug.checkSilently(session.privateKey != null)) {
                                // While kph.store is set, the entered password is compared with the
                                // one held there instead of the files. A match sets kph.generated;
                                // a mismatch is a definite failure and skips the file check.
                                KeyPairWaiter kph = session.pending;
                                boolean okQueue = false;
                                if (kph != null) {
                                    Boolean ok_ = null; // true if same password, false if different password, null if not waited
                                    synchronized (kph) {
                                        VaultKeyWriter vh = kph.store;
                                        if (vh != null) {
                                            if (vh.password.equals(password)) {
                                                ok_ = true;
                                                kph.generated = true;
                                            } else {
                                                ok_ = false;
                                            }
                                        }
                                    }
                                    if (ok_ != null) {
                                        ok = ok_;
                                        okQueue = true;
                                    }
                                }
                                // File check: a key is derived from the entered password and the
                                // stored salt, hashed, and compared byte for byte with the stored
                                // hash. Only on a match is the wrapped key decrypted with
                                // VaultKeys.aesCtrCipher and parsed as a PKCS#8 RSA key.
                                if (!okQueue) {
                                    try {
                                        byte[] pwSalt = VaultFiles.readBase64(session.paths.pwSaltFile);
                                        VaultKeys.PasswordKey pk = new VaultKeys.PasswordKey(password, pwSalt);
                                        byte[] hashPassword = pk.hashKey();
                                        byte[] pwHash = VaultFiles.readBase64(session.paths.pwHashFile);
                                        if (Arrays.equals(pwHash, hashPassword)) {
                                            byte[] wrappedPrivateKey = VaultFiles.readBase64(session.paths.privateKeyFile);

                                            PrivateKey privateKey;
                                            try {
                                                Cipher cipherEC = VaultKeys.aesCtrCipher(pk.key, false);
                                                byte[] rawPrivateKey = cipherEC.doFinal(wrappedPrivateKey);

                                                PKCS8EncodedKeySpec rsaPrivSpec = new PKCS8EncodedKeySpec(rawPrivateKey);
                                                KeyFactory rsaKeyFactory = KeyFactory.getInstance("RSA");
                                                privateKey = rsaKeyFactory.generatePrivate(rsaPrivSpec);
                                            } catch (NoSuchAlgorithmException | InvalidKeySpecException | BadPaddingException | IllegalBlockSizeException e) {
                                                // Once the hash has matched, a decryption or parse
                                                // failure becomes an AssertionError. The surrounding
                                                // catch of Throwable swallows it and ok stays false,
                                                // as does any read failure.
                                                throw Debug.newAssertionError(e);
                                            }
                                            // The key is stored as newPrivateKey, where
                                            // VaultUtils.restorePrivateKey can pick it up in
                                            // onPostExecute.
                                            session.newPrivateKey = privateKey;
                                            ok = true;
                                        }
                                    } catch (Throwable t) {
                                        // ignore
                                    }
                                }
                            }
                        } else if (session.version != 5) {
                            // A session that is not ready and whose version is not 5 has the
                            // format error reporter posted to the main thread, and null is
                            // returned.
                            BaseApplication.mainHandler.post(VaultFormatErrorReporter2.INSTANCE);
                        }
                        if (ok) {
                            ret = session.paths.dataUri;
                        }
                    }
                    if (ret != null) {
                        PREFS.edit().putBoolean("vault_password_consists_of_digits", isDigitOnly).commit();
                    }
                } else { // create vault
                    VAsyncKeygen.setBlockTime(true);
                    // VaultCreationRunnable receives this task and reaches the dialog through
                    // VaultCreationTask.dialog. It is posted before the slow session setup starts.
                    BaseApplication.mainHandler.post(new VaultCreationRunnable(this));

                    long startTime = System.currentTimeMillis();

                    String pw = password;
                    // Media content is moved into a new vault only when no explicit entries are
                    // being moved.
                    boolean moveMediaContent = entriesToMove == null;
                    File privDir = VaultState.internalVaultDir;
                    // Creation is serialised on VaultState.class and proceeds only while no
                    // activeSession exists, so two tasks cannot both install one. The new session
                    // becomes active only if it reports isReady.
                    synchronized (VaultState.class) {
                        if (!Debug.checkSilently(VaultState.activeSession != null)) {
                            VaultCipher session = new VaultCipher(VaultState.getActiveDir(), "0", pw, moveMediaContent);
                            if (session.isReady) {
                                VaultState.activeSession = session;
                                ret = session.paths.dataUri;
                            }
                        }
                    }

                    long elapsed = System.currentTimeMillis() - startTime;
                    if (ret != null) {
                        PREFS.edit().putBoolean("vault_password_consists_of_digits", isDigitOnly).commit();
                        Analytics.sendNamedEventPair("vault_creation", "storage", VaultUtils.getStorageLabel(false), "lock_type", isDigitOnly ? "pin" : "password");
                        // Successful creation takes at least 2000 ms. For example, if setup took
                        // 700 ms the thread sleeps 1300 ms; after 2000 ms or more there is no
                        // sleep. Failures return at once.
                        if (elapsed < 2000) // force delay
                        {
                            try {
                                Thread.sleep(2000 - elapsed);
                            } catch (InterruptedException e) {
                                // ignore
                            }
                        }
                    }
                }
                return ret;
            }

            @Override
            public void onPostExecute(Uri ret) {
                // Ignore the result if the input has changed or the dialog is detached
                if (!password.equals(passwordField.getText().toString()) || getLifecycleActivity() ==null) {
                    // Each valid keystroke during unlock starts a new check, so results for text
                    // that is no longer in the field are dropped, as are results arriving after
                    // detachment. Caches are cleared in both cases.
                    VaultUtils.clearCaches();
                    return;
                }

                // After the activity state is saved, a normal transaction would throw, so the
                // dialog is only dismissed with state loss.
                if (getLifecycleActivity ().getSupportFragmentManager().isStateSaved()) {
                    VaultUtils.clearCaches();
                    dismissAllowingStateLoss();
                    return;
                }

                // For a plain unlock, a null result only marks the input as wrong (when the hint
                // is requested) and keeps the dialog open. For creation or a password change, the
                // dialog is closed and a generic error toast shown.
                if (ret == null) {
                    if (showWrongPasswordHint) {
                        setErrorState(true);
                    }
                    if (vaultExists && !isChangingPassword) {
                        return;
                    } else {
                        dismissAllowingStateLoss();
                    }
                    Toast.makeText(getContext(), BaseApplication.get().getResources().getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                    Debug.fail();
                } else {
                    if (showWrongPasswordHint) {
                        setErrorState(false);
                    }
                    // Pending entries are cut from the current DirFragment's folder and pasted
                    // into the returned vault Uri; a password change never moves entries. If the
                    // current fragment is not a DirFragment, nothing happens and the dialog stays
                    // open.
                    if (entriesToMove != null && !isChangingPassword)
                    {
                        Fragment fragment = ((FileBrowserHost)getLifecycleActivity()).getCurrentFragment();
                        if (fragment instanceof DirFragment) {
                            ((FileBrowserHost)getLifecycleActivity()).getTaskManager().cutSilently(entriesToMove, ((DirFragment)fragment).getUri2());
                            PasteArgs pasteArgs = new PasteArgs();
                            pasteArgs.targetFolder.uri = ret;
                            pasteArgs.vaultAddAnalyticsSource = analyticsSource;
                            ((FileBrowserHost)getLifecycleActivity()).getTaskManager().pasteFromClipboard(pasteArgs, (DirFragment)fragment);
                            dismissAllowingStateLoss();
                        }
                    } else {
                        // Otherwise the loaded key is restored and the vault is opened at the data
                        // Uri, with the two boolean extras passed to openUri.
                        VaultUtils.restorePrivateKey();
                        Bundle args = new Bundle();
                        args.putBoolean("xargs-shortcut", true);
                        args.putBoolean("xargs-dialogs-dismissmed-later", true);
                        ((FileBrowserHost) getLifecycleActivity()).openUri(ret, null, args);

                        if (isChangingPassword) {
                            // After a password change, the toast says whether fingerprint unlock
                            // stays set up, judged by a stored key suffix for the current vault
                            // path.
                            boolean isFingerprintPersist = PREFS.getString("fpKey-suffix-" + VaultUtils.getVaultPath(), null) != null;
                            String str = isFingerprintPersist ? BaseApplication.get().getString(R.string.fc_vault_password_change_fingerprint_persist) : BaseApplication.get().getString(R.string.fc_vault_password_change_successful);
                            Toast.makeText(getContext(), str, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        };

        // Creation first passes the task to VaultUtils.showLoginDialog through a
        // VaultLoginResultListener, after saving the SD-card choice; change and unlock run the
        // task directly.
        if (!isChangingPassword && !vaultExists) {
            VaultState.setPreferSdCard(sdCheckbox.isChecked());

            VaultUtils.showLoginDialog(getLifecycleActivity(), new VaultLoginResultListener(task));
        }
        else{
            task.execute();
        }
    }

    /**
     * true shows the system keyboard for a password and clears isPinMode; false shows the digit
     * keypad and sets isPinMode. Texts are chosen by vaultExists and isChangingPassword.
     */
    public final void switchKeyboard(boolean isToChangeToPin) {
        if (isToChangeToPin) {

            View keyboardLayout = rootView.findViewById(R.id.vault_keyboard_layout);
            InputMethodManager imm = (InputMethodManager) BaseApplication.get().getSystemService(Context.INPUT_METHOD_SERVICE);
            isPinMode = false;
            // Clearing FLAG_ALT_FOCUSABLE_IM, which onCreateView set, lets the system keyboard
            // show for this window.
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            keyboardLayout.setVisibility(View.GONE);

            if (vaultExists) {
                if (isChangingPassword) {
                    hintView.setText(BaseApplication.get().getResources().getString(R.string.fc_vault_password_change_hint));
                    getDialog().setTitle(BaseApplication.get().getResources().getString(R.string.fc_vault_password_change_dialog_title));
                } else {
                    hintView.setText(BaseApplication.get().getResources().getString(R.string.fc_vault_password_hint));
                }
            } else {
                getDialog().setTitle(BaseApplication.get().getResources().getString(R.string.fc_vault_creation_dialog_title_password));
                hintView.setText(BaseApplication.get().getResources().getString(R.string.fc_vault_password_hint_first_time));
            }
            // With an empty field, continue is disabled and backspace hidden; with text already
            // entered, both keep their current state.
            if (TextUtils.isEmpty(passwordField.getText().toString())) {
                continueButton.setEnabled(false);
                backspaceButton.setVisibility(View.GONE);
            }


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                // setShowSoftInputOnFocus exists from API 21. Enabling it lets focusing the field
                // bring up the system keyboard.
                passwordField.setShowSoftInputOnFocus(true);
            }

            wrongPasswordHint.setText(BaseApplication.get().getResources().getString(R.string.fc_vault_password_hint_length));

            // we request focus for password field and open soft keyboard for password input.
            BaseApplication.mainHandler.postDelayed(new VaultKeyboardIconRunnable(this, imm), 100);


        } else {
            View keyboardLayout = rootView.findViewById(R.id.vault_keyboard_layout);
            InputMethodManager imm = (InputMethodManager) BaseApplication.get().getSystemService(Context.INPUT_METHOD_SERVICE);
            // PIN mode shows the in-layout keypad and, from API 21, stops focus from opening the
            // system keyboard.
            isPinMode = true;
            keyboardLayout.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                passwordField.setShowSoftInputOnFocus(false);
            }
            if (vaultExists) {
                if (isChangingPassword) {
                    hintView.setText(BaseApplication.get().getResources().getString(R.string.fc_vault_pin_change_hint));
                    getDialog().setTitle(BaseApplication.get().getResources().getString(R.string.fc_vault_pin_change_dialog_title));

                } else {
                    hintView.setText(BaseApplication.get().getResources().getString(R.string.fc_vault_pin_hint));
                }
            } else {
                hintView.setText(BaseApplication.get().getResources().getString(R.string.fc_vault_pin_hint_first_time));
                getDialog().setTitle(BaseApplication.get().getResources().getString(R.string.fc_vault_creation_dialog_title_pin));
            }
            if (TextUtils.isEmpty(passwordField.getText().toString())) {
                continueButton.setEnabled(false);
                backspaceButton.setVisibility(View.GONE);
            }
            // The length hint switches to its PIN wording. The field's text is kept, so switching
            // modes mid-entry does not clear it.
            wrongPasswordHint.setText(BaseApplication.get().getResources().getString(R.string.fc_vault_pin_hint_length));

            // we request focus for password field and open soft keyboard for password input.
            BaseApplication.mainHandler.postDelayed(new ShowKeyboardRunnable2(this, imm), 100);
        }
    }

    /**
     * shows or hides the checkbox layout and the vaultSD layout
     *
     * @param show
     * @param error true to show the checkbox text in the error color
     */
    public final void updateCheckboxLayout(boolean show, boolean error) {
        View storageCheckBox = rootView.findViewById(R.id.vaultsd_layout);
        View fingerprintCheckBoxLayout = rootView.findViewById(R.id.fc_vault_checkbox_layout);
        TextView textView = rootView.findViewById(R.id.fc_vault_checkbox_text);

        // Hiding also unchecks the fingerprint checkbox, so the hidden option is never left
        // checked.
        if (show) {
            fingerprintCheckBoxLayout.setVisibility(View.VISIBLE);
            storageCheckBox.setVisibility(View.VISIBLE);
        } else {
            fingerprintCheckbox.setChecked(false);
            fingerprintCheckBoxLayout.setVisibility(View.GONE);
            storageCheckBox.setVisibility(View.GONE);
        }

        if (error) {
            textView.setTextColor(ContextCompat.getColor(getLifecycleActivity(), R.color.ms_errorColor));

        }
        else{
            // The normal color comes from the theme attribute vault_login_keyboard_buttons_color,
            // the same one tintCursor uses for its normal state.
            TypedValue typedValue = new TypedValue();
            getLifecycleActivity().getTheme().resolveAttribute(R.attr.vault_login_keyboard_buttons_color, typedValue, true);
            textView.setTextColor(typedValue.data);
        }
    }

    public final void tintCursor(boolean isError) {
        Drawable drawable;
        // Only API 29 and later expose the cursor drawable, so on older versions this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            drawable = passwordField.getTextCursorDrawable();

            if (isError) {
                drawable.setColorFilter(ContextCompat.getColor(getLifecycleActivity(), R.color.ms_errorColor), PorterDuff.Mode.SRC_IN);

            } else {
                TypedValue typedValue = new TypedValue();
                getLifecycleActivity().getTheme().resolveAttribute(R.attr.vault_login_keyboard_buttons_color, typedValue, true);
                drawable.setColorFilter(typedValue.data, PorterDuff.Mode.SRC_IN);
            }
            // The tinted drawable is set back on the field for the change to take effect.
            passwordField.setTextCursorDrawable(drawable);
        }
    }

    public final void setErrorState(boolean isWrongPassword) {
        int colorError;
        // A wrong input gets the PIN or password wording from isPinMode. It also gets the error
        // color on both texts, the underline and the cursor; the field is cleared, continue
        // disabled and backspace hidden.
        if (isWrongPassword) {
            if (isPinMode) {
                wrongPasswordHint.setText(BaseApplication.get().getResources().getString(R.string.fc_vault_wrong_pin));
            } else {
                wrongPasswordHint.setText(BaseApplication.get().getResources().getString(R.string.fc_vault_wrong_password));
            }
            wrongPasswordHint.setVisibility(View.VISIBLE);
            colorError = ContextCompat.getColor(BaseApplication.get(), R.color.ms_errorColor);
            hintView.setTextColor(colorError);
            wrongPasswordHint.setTextColor(colorError);
            passwordField.getText().clear();
            continueButton.setEnabled(false);
            passwordField.setSelection(0);

            passwordField.getBackground().setColorFilter(colorError, PorterDuff.Mode.SRC_IN);

            tintCursor(true);
            backspaceButton.setVisibility(View.GONE);

        } else {
            // The normal state restores theme colors only. The wrong-password hint keeps its text
            // and visibility, and the field and button are left as they are.
            TypedValue typedValue = new TypedValue();
            getLifecycleActivity().getTheme().resolveAttribute(R.attr.vault_login_password_edittext_color, typedValue, true);
            colorError = typedValue.data;
            hintView.setTextColor(colorError);
            passwordField.getBackground().setColorFilter(colorError, PorterDuff.Mode.SRC_IN);

            typedValue = new TypedValue();
            getLifecycleActivity().getTheme().resolveAttribute(R.attr.vault_login_keyboard_buttons_color, typedValue, true);
            colorError = typedValue.data;
            wrongPasswordHint.setTextColor(colorError);

            tintCursor(false);

        }
    }

    /**
     * Changes color according to {@code enable} param
     */
    public static void tintCheckBox(boolean enable, Context context, AppCompatCheckBox mCheckBox) {
        TypedValue typedValue = new TypedValue();
        // A null context, such as a detached fragment, leaves the checkbox untouched.
        if (context == null)
            return;

        int colorCheckbox;

        if (enable) {
            context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorAccent, typedValue, true);
            colorCheckbox = typedValue.data;
        } else {
            // API 21 and 22 use a fixed color resource instead of the fc_vault_checkbox_inactive
            // theme attribute.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                colorCheckbox =  ContextCompat.getColor(context, com.fenlerel.filemano.R.color.ms_headlineColor);
            } else {
                context.getTheme().resolveAttribute(com.fenlerel.filemano.R.attr.fc_vault_checkbox_inactive, typedValue, true);
                colorCheckbox = typedValue.data;
            }
        }
        // Both the checked and unchecked states get the same color, so the tint shows enabled
        // versus disabled, not the check state.
        mCheckBox.setSupportButtonTintList(new ColorStateList(new int[][]{
                {-android.R.attr.state_checked}, // unchecked
                {android.R.attr.state_checked}  // checked
        }, new int[]{
                colorCheckbox, colorCheckbox
        }));
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The animation preloader is posted only when the host is a SecureActivity.
        if (getLifecycleActivity() instanceof SecureActivity) {
            ((SecureActivity)getLifecycleActivity()).postFragmentSafe(VaultAnimationPreloader.INSTANCE);
        }

        FullscreenDialog dialog = new FullscreenDialog(getLifecycleActivity());

        Bundle args = getArguments();
        // Read before the arguments because a change request is only honoured when a vault exists;
        // without one, the dialog creates a vault instead.
        vaultExists = VaultUtils.isVaultAvailable();
        if (args != null) {
            entriesToMove = (Uri[]) args.getParcelableArray("vault_entries_to_be_moved");
            analyticsSource = args.getString("vault_move_analytics_src");
            isChangingPassword = args.getBoolean("vault_change_password") && vaultExists;
        }

        String dialogTitle = vaultExists ?
                BaseApplication.get().getResources().getString(R.string.fc_vault_title) :
                BaseApplication.get().getResources().getString(R.string.fc_vault_creation_dialog_title_pin);

        if (isChangingPassword) {
            dialogTitle = BaseApplication.get().getString(R.string.fc_vault_pin_change_dialog_title);
        }

        dialog.setTitle(dialogTitle);
        setHasOptionsMenu(true);
        // Starts in PIN mode; the switchKeyboard call in onCreateView may change this.
        isPinMode = true;

        Toolbar.OnMenuItemClickListener menuListener = new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // switchKeyboard(isPinMode) toggles the mode: while the keypad shows it passes
                // true and switches to the system keyboard, and the reverse. Error state,
                // enteredPassword and the checkbox layout are reset first.
                if (item.getItemId() == R.id.menu_keyboard_pin) {
                    setErrorState(false);
                    enteredPassword = "";
                    updateCheckboxLayout(false, false);
                    switchKeyboard(isPinMode);

                    return true;

                } else if (item.getItemId() == R.id.menu_info) {
                    // Opens the help page for the vault.
                    RateDialog.showHelp(getLifecycleActivity(), "Vault.html");

                    return true;
                }
                return false;
            }
        };

        dialog.toolbar.inflateMenu(R.menu.vault_login_menu);
        dialog.toolbar.setOnMenuItemClickListener(menuListener);

        Menu menu = dialog.getMenu();

        OverlayConfig.isOfficeEnabled();


        // Keeps the info item visible in the toolbar menu.
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_info, true);


        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vault_login_dialog_layout, container, false);

        // The dialog's container view, when present, is stretched to fill the dialog in both
        // directions.
        View view = getDialog().findViewById(R.id.container);
        if (view != null) {
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        // Finding pass hint text
        forgotPasswordLink = rootView.findViewById(R.id.vault_forgotten_password);

        wrongPasswordHint = rootView.findViewById(R.id.vault_wrong_password_hint);

        fingerprintCheckbox = rootView.findViewById(R.id.fc_vault_checkbox);
        sdCheckbox = rootView.findViewById(R.id.vaultsd_checkbox);

        //to make it underlined

        SpannableString spannableString = new SpannableString(forgotPasswordLink.getText());
        // The whole link text is underlined by one span from 0 to its length.
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);

        forgotPasswordLink.setText(spannableString);
        forgotPasswordLink.setOnClickListener(new ShowVaultOptionsListener(this));
        // The forgot-password link is shown only for a plain unlock. Creation and password change
        // show the length hint instead.
        if (vaultExists && !isChangingPassword)
            forgotPasswordLink.setVisibility(View.VISIBLE);
        else
            wrongPasswordHint.setVisibility(View.VISIBLE);

        // Password field
        passwordField = rootView.findViewById(R.id.vault_password_field);
        passwordField.requestFocus();
        passwordField.setFocusableInTouchMode(true);
        // In password mode, a touch clears FLAG_ALT_FOCUSABLE_IM and posts ShowKeyboardRunnable
        // after 100 ms. In PIN mode, the touch adds nothing.
        passwordField.setOnTouchListener(new KeyboardTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (!isPinMode) {
                    InputMethodManager imm = (InputMethodManager) BaseApplication.get().getSystemService(Context.INPUT_METHOD_SERVICE);
                    getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    BaseApplication.mainHandler.postDelayed(new ShowKeyboardRunnable(this, imm), 100);
                }
                return BELOW_LOLLIPOP;
            }
        });
        passwordField.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Nothing to do
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Nothing to do
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Skips changes where as many characters were removed as inserted; typing one
                // digit gives before 0 and count 1 and is handled.
                if (before == count)
                    return;
                // Below four characters, continue is disabled and both checkboxes are tinted
                // inactive. From four on they are tinted active. During a plain unlock, each such
                // change runs unlockOrCreateVault without the wrong-password hint, so the vault
                // opens as soon as the right secret is typed.
                if (!isValidPassword(s.toString())) {
                    continueButton.setEnabled(false);
                    tintCheckBox(false, getLifecycleActivity(), sdCheckbox);
                    tintCheckBox(false, getLifecycleActivity(), fingerprintCheckbox);
                } else {
                    tintCheckBox(true, getLifecycleActivity(), sdCheckbox);
                    tintCheckBox(true, getLifecycleActivity(), fingerprintCheckbox);
                    continueButton.setEnabled(true);
                    if (vaultExists && !isChangingPassword) {
                        unlockOrCreateVault(s.toString(), false); // Perform asynchronous password checking
                    }
                }
            }
        });
        TypedValue typedValue = new TypedValue();
        // Both the hidden and visible password icons get the color from
        // vault_login_icon_hide_password.
        getLifecycleActivity().getTheme().resolveAttribute(R.attr.vault_login_icon_hide_password, typedValue, true);
        int colorFilter = typedValue.data;
        passwordField.getIconHidden().setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
        passwordField.getIconVisible().setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);

        typedValue = new TypedValue();
        getLifecycleActivity().getTheme().resolveAttribute(R.attr.vault_login_password_edittext_color, typedValue, true);
        colorFilter = typedValue.data;
        // The underline starts in the same normal color that setErrorState(false) restores.
        passwordField.getBackground().setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
        tintCursor(false);

        // Continue button
        continueButton = rootView.findViewById(R.id.vault_continue_button);
        // Stays disabled until the text watcher sees a valid password.
        continueButton.setEnabled(false);
        hintView = rootView.findViewById((R.id.vault_pin_password_hint));
        if (vaultExists) {
            if (isChangingPassword) {
                hintView.setText(BaseApplication.get().getResources().getString(R.string.fc_vault_pin_change_hint));
            } else {
                hintView.setText(BaseApplication.get().getResources().getString(R.string.fc_vault_pin_hint));
            }
        } else {
            hintView.setText(BaseApplication.get().getResources().getString(R.string.fc_vault_pin_hint_first_time));
        }
        // On non-tablets the requested orientation is fixed to portrait (1); onDestroy releases it
        // with -1. Failures are ignored.
        if (!DialogUtils.isTablet(getLifecycleActivity(), false) ) {
            Activity activity = getLifecycleActivity();
            try {
                activity.setRequestedOrientation(1);
            } catch (Throwable e) {
                // ignore
            }
        }
        // Keeps the system keyboard away while the keypad is used; switchKeyboard(true) and the
        // touch listener clear this flag.
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        final PasswordEditText mPassword = passwordField;

        if (rootView != null){

            ArrayList<TextView> buttonsNumbersTextViews = new ArrayList<>();

            buttonsNumbersTextViews.add(rootView.findViewById(R.id.vault_key1));
            buttonsNumbersTextViews.add(rootView.findViewById(R.id.vault_key2));
            buttonsNumbersTextViews.add(rootView.findViewById(R.id.vault_key3));
            buttonsNumbersTextViews.add(rootView.findViewById(R.id.vault_key4));
            buttonsNumbersTextViews.add(rootView.findViewById(R.id.vault_key5));
            buttonsNumbersTextViews.add(rootView.findViewById(R.id.vault_key6));
            buttonsNumbersTextViews.add(rootView.findViewById(R.id.vault_key7));
            buttonsNumbersTextViews.add(rootView.findViewById(R.id.vault_key8));
            buttonsNumbersTextViews.add(rootView.findViewById(R.id.vault_key9));
            buttonsNumbersTextViews.add(rootView.findViewById(R.id.vault_key0));
            //handling the buttons click for key pad

            for (final TextView buttonsNumbersTextView : buttonsNumbersTextViews) {
                // Each of the ten digit views gets a listener that works on the shared password
                // field.
                buttonsNumbersTextView.setOnClickListener(new PinKeypadClickListener(this,mPassword,buttonsNumbersTextView));
            }

            backspaceButton = rootView.findViewById(R.id.vault_key_delete);

            if(ThemeHelper.isLightTheme(getLifecycleActivity())){
                backspaceButton.setColorFilter(ContextCompat.getColor(getLifecycleActivity(), com.fenlerel.filemano.R.color.color_424242), android.graphics.PorterDuff.Mode.SRC_IN);
            }
            else{
                // On dark themes the backspace icon is tinted opaque white (-1 as an ARGB int).
                backspaceButton.setColorFilter(-1);
            }

            backspaceButton.setOnClickListener(new BackspaceClickListener(this ,mPassword));

            backspaceButton.setOnLongClickListener(new ClearTextLongClickListener(mPassword));

            // Continue hands the typed text to VaultPasswordConfirmListener, which covers creation
            // and password change, as unlock also runs from the text watcher.
            continueButton.setOnClickListener(new VaultPasswordConfirmListener(this,mPassword));
        }
        //keyboard should be PIN by default if no options set and vault is not available
        boolean toChangeToPin = VaultUtils.isVaultAvailable() && !PREFS.getBoolean("vault_password_consists_of_digits", true) && !isChangingPassword;
        switchKeyboard(toChangeToPin);


        // Block screenshots unless they are allowed
        if (!ConnectConfig.screenshotsAllowed) {
            // FLAG_SECURE keeps the dialog out of screenshots and the recent-apps preview unless
            // screenshots are allowed.
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Fingerprint unlock is offered only for a plain unlock on API 23 and later.
        if (vaultExists && !isChangingPassword) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                BiometricManager biometricManager = BiometricManager.from(getLifecycleActivity());
                int canAuthenticate = biometricManager.canAuthenticate();
                final String keySuffix = PREFS.getString("fpKey-suffix-" + VaultUtils.getVaultPath(), null);
                switch (canAuthenticate) {
                    case BiometricManager.BIOMETRIC_SUCCESS: {
                        // No stored suffix means no prompt. canAuthenticate results other than
                        // success also show none.
                        if (keySuffix != null) {
                            BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                                    .setTitle(BaseApplication.get().getResources().getString(R.string.vault_unlock_with_fingerprint))
                                    .setNegativeButtonText(
                                            BaseApplication.get().getResources().getString(R.string.cancel))
                                    .build();

                            final SecretKey key;
                            try {
                                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                                keyStore.load(null);
                                // The AES key is loaded from the Android keystore under "fpKey-"
                                // plus the suffix. Any failure is reported and break leaves the
                                // switch without a prompt.
                                key = (SecretKey) keyStore.getKey("fpKey-" + keySuffix, null);
                            } catch (Exception e) {
                                Debug.reportException(e);
                                break;
                            }

                            Cipher cipher = null;
                            try {
                                cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                            } catch (Exception e) {
                                Debug.logException(e);
                            }
                            if (cipher != null && key != null) {

                                try {
                                    // The cipher is initialised only so it can be wrapped in the
                                    // CryptoObject. DecryptTask later re-initialises it for
                                    // decryption with the IV read from the key file.
                                    cipher.init(Cipher.ENCRYPT_MODE, key);
                                } catch (InvalidKeyException e) {
                                    Debug.reportException(e);
                                    break;
                                }

                                BiometricPrompt.CryptoObject cryptoObject = new BiometricPrompt.CryptoObject(cipher);
                                // On success AuthCallback starts DecryptTask. The prompt delivers
                                // its callbacks on DialogUtils.ThreadPool.
                                BiometricPrompt biometricPrompt = new BiometricPrompt((Fragment) this, DialogUtils.ThreadPool, //Executor based on shared ThreadPool
                                        new AuthCallback(this, key, keySuffix));
                                biometricPrompt.authenticate(promptInfo, cryptoObject);
                            }
                        }
                        break;
                    }
                }
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!DialogUtils.isTablet(getLifecycleActivity(), false) ) {
            Activity activity = getLifecycleActivity();
            try {
                // Releases the portrait lock set in onCreateView on non-tablets; failures are
                // ignored.
                activity.setRequestedOrientation(-1);
            } catch (Throwable e) {
                // ignore
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skips when no view has been created yet; otherwise focus returns to the password field.
        if (passwordField == null)
            return;

        passwordField.requestFocus();
    }
}
