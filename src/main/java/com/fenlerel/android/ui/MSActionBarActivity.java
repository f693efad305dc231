package com.fenlerel.android.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * Adds nothing to AppCompatActivity.
 */
public class MSActionBarActivity extends AppCompatActivity
{
}
