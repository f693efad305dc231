/*
 * Empty AppCompatActivity subclass that activities can extend as a shared base.
 */
package com.fenlerel.android.ui;

import androidx.appcompat.app.AppCompatActivity;

public class MSActionBarActivity extends AppCompatActivity
{
}
