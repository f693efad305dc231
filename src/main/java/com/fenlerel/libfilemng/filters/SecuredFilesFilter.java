package com.fenlerel.libfilemng.filters;

import android.annotation.SuppressLint;

import com.fenlerel.filemano.R;

import java.util.Collections;
import java.util.Set;

/**
 * Files kept encrypted in the vault (stored under an encoded name ending in ".dat").
 */
@SuppressLint("ParcelCreator")
public class SecuredFilesFilter extends FileExtFilter {
    public static final Set<String> securedExtensions = setOf(new String[]{"dat"});

    @Override
    public Set<String> getAllowedExts() {
        return securedExtensions;
    }

    @Override
    public Set<String> getAllowedMimes() {
        return Collections.emptySet();
    }

    @Override
    public int getEmptyMessageRes() {
        return R.string.no_secured_files_found_ext;
    }
}
