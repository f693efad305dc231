package app.chat;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Lets a message's text report touches to its row, so a right click on the text opens the
 * row's menu like a long press does.
 */
public class LongPressTouchListener implements View.OnTouchListener {
    public final MessageViewHolder holder;

    public LongPressTouchListener(MessageViewHolder holder) {
        this.holder = holder;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return holder.onTouch(v, event);
    }
}
