/*
 * Base class for dialogs that find and notify a host. findHost looks first at the parent fragment
 * and then at the activity for an object of the wanted type. On dismissal the dialog forwards the
 * event to whichever host implements the dismiss listener. Both show helpers use the tag from
 * getDialogTag.
 */
package com.fenlerel.libfilemng.fragment.dialog;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenlerel.android.ui.Debug;

public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * The activity this dialog is attached to, or null when detached.
     */
    public final FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    /**
     * Returns null after handing debugCheck to Debug.check when neither the parent fragment nor
     * the activity matches. The cast is unchecked, so T must be a supertype of targetClass.
     */
    public final <T> T findHost(Class<? extends T> targetClass, boolean debugCheck) {
        Fragment parent = getParentFragment();
        if (targetClass.isInstance(parent))
            return (T) parent;
        FragmentActivity a = getLifecycleActivity();
        if(targetClass.isInstance(a))
            return (T) a;
        Debug.check(debugCheck);
        return null;
    }

    /**
     * The default tag is null, so dialogs are added untagged unless a subclass overrides this.
     */
    public String getDialogTag() {
        return null;
    }

    public void showFromActivity(AppCompatActivity activity) {
        show(activity.getSupportFragmentManager(), getDialogTag());
    }

    public void showFromFragment(Fragment fragment) {
        show(fragment.getChildFragmentManager(), getDialogTag());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Passes true as the debug check, so the lookup is checked when no host implements the
        // listener.
        DialogInterface.OnDismissListener onDismissListener = findHost(DialogInterface.OnDismissListener.class, true);
        if(onDismissListener != null)
            onDismissListener.onDismiss(dialog);
    }
}
