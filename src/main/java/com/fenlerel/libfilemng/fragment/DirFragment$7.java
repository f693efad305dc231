/*
 * Runnable that shows the folder_does_not_exist toast in the fragment's activity each time it
 * runs.
 */
package com.fenlerel.libfilemng.fragment;

import android.widget.Toast;

import com.fenlerel.libfilemng.AppResources;

final class DirFragment$7 implements Runnable
{

    DirFragment$7(DirFragment dirfragment)
    {
        fragment = dirfragment;
    }

    public final void run()
    {
        Toast.makeText(fragment.getActivity(), AppResources.StringIds.folder_does_not_exist, 0).show();
    }

    final DirFragment fragment;
}
