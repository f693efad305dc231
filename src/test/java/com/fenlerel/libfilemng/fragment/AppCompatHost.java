package com.fenlerel.libfilemng.fragment;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** A plain host activity with an AppCompat theme, for tests that show a dialog or fragment. */
public class AppCompatHost extends AppCompatActivity {
    @Override protected void onCreate(Bundle b) {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        super.onCreate(b);
    }
}
