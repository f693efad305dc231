/*
 * Handles clicks on an action-bar showcase by resolving the target view from the provider and
 * handing it to the presenter's hit test.
 */
package ui.showcase;

import android.view.View;

public final class ActionBarClickListener implements View.OnClickListener {

    public final ShowcasePresenter presenter;
    public final ViewTarget.ViewProvider target;

    public ActionBarClickListener(ShowcasePresenter presenter, ViewTarget.ViewProvider target) {
        this.presenter = presenter;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        // The view is resolved at click time, so the provider can return a different view, or
        // null, on each click.
        presenter.onTargetClicked(target.getView());
    }
}
