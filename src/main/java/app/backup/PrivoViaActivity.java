/*
 * Ties a PrivoViaManager to a fragment's lifecycle: the manager is created on first use, paused
 * and resumed with the fragment, and detached and dropped when the fragment is destroyed.
 */
package app.backup;

import androidx.fragment.app.Fragment;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;

import app.paste.PasteOpListener;
import app.anon.ResumeAwareFragment;

/**
 * Fragment that builds one PrivoViaManager when first needed and pauses and resumes its tasks
 * with the fragment's own lifecycle.
 */
public class PrivoViaActivity extends ResumeAwareFragment {

    public PrivoViaManager privoViaManager;

    @Override
    public Object createRestoredState() {
        // The state to restore is the manager itself, which is created here if it does not exist
        // yet.
        return getTaskManager();
    }

    public PrivoViaManager getTaskManager() {
        if (privoViaManager == null) {
            // The owner is the fragment in the content container when it implements
            // PasteOpListener; otherwise the manager gets a null owner.
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_container);
            PasteOpListener owner= (f instanceof PasteOpListener) ? (PasteOpListener)f : null;
            privoViaManager = new PrivoViaManager(this, this, owner);
        }

        return privoViaManager;
    }

    @Override
    public void onDestroy() {
        // After detaching, the field is cleared, so any later getTaskManager call builds a fresh
        // manager.
        if (privoViaManager != null) {
            privoViaManager.detachCallbacks();
            privoViaManager = null;
        }
        super.onDestroy();
    }
    
    @Override
    public void onPause() {
        // Tasks are paused before the base pause runs. On resume they restart only after the base
        // resume.
        getTaskManager().pauseTasks();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getTaskManager().resumeTasks();
    }
}
