/*
 * Adds an action-button label and a view-binding hook to an agitation bar entry.
 */
package agitation;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

public interface AgitationBarView extends AgitationBar {
    String getActionButtonText();

    void onBindView(@NonNull ViewGroup root);
}
