/*
 * Layout-change listener that sets up the fragment's actions grid the first time its view lays
 * out. It finds the actions_list RecyclerView and gives it a four-column GridLayoutManager. It
 * adds spacing from contact_list_item_padding and attaches the supplied adapter. It then posts a
 * PostLayoutRunnable to the main handler.
 */
package app.chat.search.listener;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.filemano.R;
import com.fenlerel.office.chat.fragment.ContactSearchFragment;

import app.core2.BaseApplication;
import app.share.picker.GridSpacingDecoration;
import app.chat.actions.ActionItemAdapter;

public final class ResultsLayoutListener implements View.OnLayoutChangeListener {
    public final ContactSearchFragment fragment;
    public final ActionItemAdapter adapter;

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int leftWas, int topWas, int rightWas, int bottomWas) {
        // Setup runs only while actionsList is still null, so later layout passes leave the grid
        // as first built and do not stack extra decorations.
        if (view.getMeasuredWidth() >= 0 && fragment.actionsList == null) {
            fragment.actionsList = (RecyclerView) view.findViewById(R.id.actions_list);
            // requireContext throws if the fragment is detached, so this listener must only fire
            // while the fragment is attached.
            fragment.actionsLayoutManager = new GridLayoutManager(fragment.requireContext(), 4);
            fragment.actionsList.addItemDecoration(new GridSpacingDecoration(BaseApplication.get().getResources().getDimensionPixelOffset(R.dimen.contact_list_item_padding), true, true));
            fragment.actionsList.setLayoutManager(fragment.actionsLayoutManager);
            fragment.actionsList.setAdapter(adapter);
            // Posting defers the runnable until the current layout pass has returned.
            BaseApplication.mainHandler.post(new PostLayoutRunnable(fragment));
        }
    }

    public ResultsLayoutListener(ContactSearchFragment fragment, ActionItemAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }
}
