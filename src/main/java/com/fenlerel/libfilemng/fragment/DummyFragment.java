package com.fenlerel.libfilemng.fragment;

import android.support.v4.app.Fragment;

public class DummyFragment extends Fragment
{
}
