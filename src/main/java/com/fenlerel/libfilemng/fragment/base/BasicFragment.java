/*
 * Base fragment that gives null-free access to its arguments and typed access to the attached
 * activity.
 */
package com.fenlerel.libfilemng.fragment.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class BasicFragment extends Fragment {

    public final Bundle getArgumentsOrEmpty() {
        Bundle args = getArguments();
        return args == null ? Bundle.EMPTY : args;
    }

    /**
     * The activity this fragment is attached to, or null when detached.
     */
    public final FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    public final AppCompatActivity getAppCompatActivity() {
        // The cast is unchecked, so a host that is not an AppCompatActivity throws
        // ClassCastException; a detached fragment yields null.
        return (AppCompatActivity) getLifecycleActivity();
    }
}
