/*
 * Adapts a DialogFragment to the Popup interface. show adds the fragment under tag to the
 * activity's support FragmentManager, runs the pending transactions, and then listens to that
 * manager's fragment lifecycle. When the fragment's view is destroyed, the Callback hears that the
 * popup closed, and the listener unregisters itself.
 */
package app.about;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.backup.Popup;

import java.util.Objects;

public final class FragmentDialogHost extends FragmentManager.FragmentLifecycleCallbacks
        implements Popup {
    public final String tag;
    public final DialogFragment dialogFragment;
    public FragmentManager fragmentManager;
    public Callback listener;

    public FragmentDialogHost(DialogFragment dialogFragment, String tag) {
        this.dialogFragment = dialogFragment;
        this.tag = tag;
    }

    @Override
    public void show(Activity activity) {
        try {
            // A destroyed or finishing activity reports the popup as closed immediately. So does
            // an activity that is not a FragmentActivity, since the cast throws, or a failing
            // show.
            if (!activity.isDestroyed() && !activity.isFinishing()) {
                FragmentActivity fragmentActivity = (FragmentActivity) activity;
                FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
                this.fragmentManager = fragmentManager;
                DialogFragment fragment = this.dialogFragment;
                fragment.show(fragmentManager, this.tag);
                fragmentManager = this.fragmentManager;
                // Commits the show transaction synchronously, before the lifecycle callbacks are
                // registered.
                fragmentManager.executePendingTransactions();
                fragmentManager = this.fragmentManager;
                // false limits reports to fragments held directly by this manager, not nested
                // child fragments.
                fragmentManager.registerFragmentLifecycleCallbacks(this, false);
                return;
            }
        } catch (Exception e) {
        }
        Callback callback = this.listener;
        if (callback != null) {
            callback.onPopupClosed(this, false);
        }
    }

    @Override
    public void setCallback(Callback l) {
        this.listener = l;
    }

    @Override
    public void dismiss() {
        // Allowing state loss lets a dismiss after the activity saved its state go through without
        // throwing.
        this.dialogFragment.dismissAllowingStateLoss();
    }

    @Override
    public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
        // View destruction of any other fragment in the same manager is ignored.
        if (Objects.equals(f, this.dialogFragment)) {
            Callback callback = this.listener;
            if (callback != null) {
                callback.onPopupClosed(this, false);
            }

            this.listener = null;
            FragmentManager fragmentManager = this.fragmentManager;
            if (fragmentManager != null) {
                fragmentManager.unregisterFragmentLifecycleCallbacks(this);
            }
        }
    }

}
