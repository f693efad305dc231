/*
 * A secure-mode dialog whose body is the inflated info layout; it never sets dismissResult, so
 * dismissing it notifies no listener.
 */
package com.fenlerel.libfilemng.fragment.secure;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlerel.libfilemng.AppResources;

public class SecureModeInfoDialog extends SecureModeBaseDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.secure_mode_info_layout, container, false);
    }
}
