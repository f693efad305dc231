/*
 * A preferences fragment base that fills its container with the light chat background color before
 * the normal view is created, and leaves refresh and preference actions as no-ops for subclasses
 * to override.
 */
package com.fenlerel.libfilemng;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.filemano.R;

public abstract class OfficePreferencesBase extends PreferencesFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The color is set on the parent container, not on the fragment's own view, before the
        // superclass inflates it.
        container.setBackgroundColor(getResources().getColor(R.color.chat_background_light));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Left empty so subclasses that do not need a refresh or act on no preference actions do not
     * have to implement them.
     */
    @Override
    public void refreshState() {
    }

    @Override
    public void onPreferenceAction(int categoryId, int actionId) {
    }
}
