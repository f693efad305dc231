/*
 * Click listener that forwards every click to its WebIapFragment's back handling.
 */
package com.fenlerel.web;

import android.view.View;

final class WebIapFragment$1 implements View.OnClickListener
{
	final WebIapFragment this$0;
	
	WebIapFragment$1(final WebIapFragment this$0) {
        this.this$0 = this$0;
    }
	
	@Override
    public final void onClick(final View view) {
        this.this$0.handleBack();
    }
}
