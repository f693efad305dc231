/*
 * Checks whether a file with the given name exists directly inside dir. For a folder that
 * VaultState treats as a vault, the name is first passed through VaultUtils.encryptName, so the
 * existence check uses the transformed name.
 */
package app.paste;

import android.net.Uri;

import app.vault.crypto.VaultState;
import app.vault.crypto.VaultUtils;

import java.io.File;

public class LocalNameChecker implements NameMatcher {

    public final File dir;

    public LocalNameChecker(File dir) {
        this.dir = dir;
    }

    public LocalNameChecker(String dir) {
        this.dir = new File(dir);
    }

    @Override
    public boolean matchesName(String name) {
        if (VaultState.isVaultUri(Uri.fromFile(dir))) {
            name = VaultUtils.encryptName(name);
        }

        File f = new File(dir, name);
        return f.exists();
    }
}
