/*
 * Click listener that forwards any click on its view to the fragment's onBackPressed, ignoring the
 * clicked view.
 */
package app.web;

import android.view.View;

import com.fenlerel.web.WebIapFragment;

public class BackClickListener implements View.OnClickListener {

    public final WebIapFragment fragment;

    public BackClickListener(WebIapFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onBackPressed();
    }
}
