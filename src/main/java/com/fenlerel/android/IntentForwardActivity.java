package com.fenlerel.android;

import android.os.Bundle;

/**
 * Adds no state; subclasses reach AppCompatActivity.onCreate through baseOnCreate.
 */
public class IntentForwardActivity extends DestroyableActivity
{
	// calls the base onCreate directly, bypassing onCreate overrides of subclasses
	protected final void baseOnCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
}
