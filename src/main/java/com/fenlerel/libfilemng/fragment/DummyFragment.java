/*
 * An empty fragment with no views or behavior of its own.
 */
package com.fenlerel.libfilemng.fragment;

import androidx.fragment.app.Fragment;

public class DummyFragment extends Fragment
{
}
