/*
 * Declares one callback for processing a given non-null Intent.
 */
package app.files;

import android.content.Intent;

import androidx.annotation.NonNull;

public interface IntentHandler {
    void handleIntent(@NonNull Intent intent);
}
