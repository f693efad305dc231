/*
 * Click handler for one adapter row. It holds the adapter and the row's item, and on click it
 * forwards the item and the clicked view to the adapter's onItemClickListener.
 */
package app.chat.actions;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class ActionItemClickListener implements android.view.View.OnClickListener {
    public final ActionItemAdapter adapter;
    public final ActionItem item;

    public ActionItemClickListener(ActionItemAdapter adapter, ActionItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        Intrinsics.checkNotNullParameter(adapter, "this$0");
        Intrinsics.checkNotNullParameter(item, "$item");
        // The listener is read from the adapter at click time.
        Function2<ActionItem, View, Unit> onItemClickListener = adapter.onItemClickListener;
        Intrinsics.checkNotNullExpressionValue(view, "it");
        onItemClickListener.invoke(item, view);
    }
}
