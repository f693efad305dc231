/*
 * Single-method contract for launching an Intent with a request code so that a result comes back.
 */
package e.k.navigation.open;

import android.content.Intent;

public interface ActivityStarter {
    void startActivityForResult(Intent intent, int requestCode);
}
