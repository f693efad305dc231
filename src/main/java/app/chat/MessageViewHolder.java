/*
 * Holds the views of one chat row, looked up by id in whichever of the three row layouts was
 * inflated, so a view missing from that layout stays null and most helpers check for it. The
 * adapter binds a MessageItem and then drives the visibility helpers. Once the adapter sets
 * hideContent and hideAttachment for a thumbnail row, they force the text and file icon to GONE
 * whatever later calls ask for. Taps, long presses and right-clicks go to the shared listener, and
 * the cancel area goes to itemListener.
 */
package app.chat;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.fenlerel.android.ui.CircleProgress;
import com.fenlerel.filemano.R;
import com.fenlerel.office.chat.AvatarView;
import com.fenlerel.office.chat.MediaPreviewContainer;
import com.fenlerel.office.chat.MessageItem;
import com.fenlerel.office.chat.OptimizedFlexLayout;

import app.core.base.ui.ItemActionListener;
import app.share.picker.ProgressAnimationListener;
import app.chat.contactsearch.ContactPhotoLoader;
import app.share.TouchInputUtils;
import com.fenlerel.office.util.DialogUtils;
import app.backup.ThemeHelper;

public class MessageViewHolder extends ItemViewHolder<MessageItem> implements View.OnTouchListener, View.OnClickListener, View.OnLongClickListener {
    /**
     * When true, setTextVisible always hides the text. The adapter clears it on each bind before
     * the holder is reused for another item.
     */
    public boolean hideContent;
    /**
     * When true, setAttachmentVisibility always hides the file icon container.
     */
    public boolean hideAttachment;

    public View itemView;
    public OptimizedFlexLayout messageBlock;
    public TextView textView;
    public TextView detailsView;
    public ImageView fileIcon;
    public AvatarView avatarView;
    public TextView removedFileView;
    public TextView statusView;
    public CircleProgress progressView;
    public View cancelButton;
    public View progressContainer;
    public TextView nameView;
    public View fileIconContainer;
    public MediaPreviewContainer previewsContainer;
    /**
     * Avatar load callback of the current bind. The adapter flags it cancelled when the holder is
     * recycled.
     */
    public ContactPhotoLoader.BitmapCallback contactCallback;
    /**
     * Set at the end of each bind and cleared on recycle, so the cancel area does nothing while
     * the holder is unbound.
     */
    public ItemActionListener itemListener;

    public boolean isDarkTheme;
    /**
     * Theme color read once in the constructor and multiplied into bubble backgrounds.
     */
    @ColorInt
    public int backgroundColor;
    /**
     * Width cap applied to the message block only while previews are visible.
     */
    public int previewMaxWidth;

    public boolean longPressed;

    public MessageViewHolder(Context context, View view) {
        super(context, view);

        itemView = view;
        textView = view.findViewById(R.id.text_view);
        detailsView = view.findViewById(R.id.details_view);
        fileIcon = view.findViewById(R.id.file_icon);
        avatarView = view.findViewById(R.id.avatar);
        messageBlock = view.findViewById(R.id.message_block);
        removedFileView = view.findViewById(R.id.removed_file_view);
        statusView = view.findViewById(R.id.status_text);
        progressView = (CircleProgress) view.findViewById(R.id.progress_bar);
        cancelButton = view.findViewById(R.id.cancel_upload);
        progressContainer = view.findViewById(R.id.progress_container);
        nameView = view.findViewById(R.id.name_view);
        previewsContainer = view.findViewById(R.id.media_previews_container);
        fileIconContainer = view.findViewById(R.id.file_icon_conteiner);

        // With resolveRefs true, a referenced color resolves to its final value, and
        // backgroundColor takes that value from data below.
        TypedValue colorAttribute = new TypedValue();
        this.context.getTheme().resolveAttribute(R.attr.message_background_color, colorAttribute, true);
        isDarkTheme = ThemeHelper.isLightTheme(this.context);

        backgroundColor = colorAttribute.data;
        previewMaxWidth = itemView.getResources().getDimensionPixelSize(R.dimen.preview_max_width);

        // The container may be absent from the inflated layout, so the cancel listener is attached
        // only when it is found.
        if (progressContainer != null) {
            progressContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancels the upload of this message
                    if (itemListener != null)
                        itemListener.onCancel(data.getItemId());
                }
            });
        }

        textView.setOnTouchListener(new LongPressTouchListener(this));
    }

    /**
     * Resets the attached preview before removing the container's children, and clears
     * currentPreview so a later bind never resets a preview that belonged to an earlier item.
     * Called both on bind and on recycle.
     */
    public void releasePreview() {
        if (previewsContainer != null) {
            Loadable preview = previewsContainer.currentPreview;
            if (preview != null) {
                preview.reset();
                previewsContainer.currentPreview = null;
            }

            previewsContainer.removeAllViews();
        }
    }

    /**
     * tail picks the bubble drawable with a tail, which is used for the first row of a run;
     * current picks the sent or received variant. Sent bubbles are always tinted with
     * backgroundColor by multiplying, received ones only when isDarkTheme is false.
     */
    public void setBackground(boolean current, boolean tail) {
        if (messageBlock == null) {
            return;
        }

        Drawable background = tail ?
                DialogUtils.getDrawable(current ? R.drawable.message_sent_light : R.drawable.message_received_light) :
                DialogUtils.getDrawable(current ? R.drawable.message_sent_def_light : R.drawable.message_received_def_light);

        if (current || !isDarkTheme) {
            background.setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY);
        }

        messageBlock.setBackground(background);
    }

    public void setAttachmentVisibility(int visibility) {
        // hideAttachment overrides the request, and setVisibility is skipped when the value would
        // not change.
        visibility = hideAttachment ? View.GONE : visibility;

        if (fileIconContainer != null && fileIconContainer.getVisibility() != visibility) {
            fileIconContainer.setVisibility(visibility);
        }
    }

    /**
     * The message block is capped at previewMaxWidth while previews show, and set to -1 otherwise.
     */
    public void setPreviewVisibility(int visibility) {
        if (previewsContainer != null) {
            previewsContainer.setVisibility(visibility);
        }

        if (messageBlock != null) {
            messageBlock.setMaxWidth(visibility == View.VISIBLE ? previewMaxWidth : -1);
        }
    }

    /**
     * Restarts the indeterminate spin. Any running animation is cancelled, and every update
     * listener is removed before one new ProgressAnimationListener is added, so repeated calls
     * from status updates never stack listeners. Infinite repeat over a very long duration keeps
     * the spin going until something cancels it.
     */
    public void startProgressAnimation() {
        CircleProgress progressView = this.progressView;
        if (progressView.animator.isRunning()) {
            progressView.animator.cancel();
        }
        progressView.animator.setRepeatCount(ValueAnimator.INFINITE);
        progressView.animator.setInterpolator(new LinearInterpolator());
        progressView.animator.setIntValues(0, 3000);
        progressView.animator.setDuration(Integer.MAX_VALUE);
        progressView.animator.removeAllUpdateListeners();
        progressView.animator.addUpdateListener(new ProgressAnimationListener(progressView));
        progressView.animator.start();
    }

    /**
     * The text shows only when visibility is true and hideContent is false.
     */
    public void setTextVisible(boolean visibility) {
        textView.setVisibility(visibility && !hideContent ? View.VISIBLE : View.GONE);
    }

    /**
     * A tap opens the message (its file); the tap that ends a long press does nothing.
     */
    @Override
    public void onClick(View view) {
        if (longPressed) {
            longPressed = false;
            return;
        }
        if (listener != null) {
            listener.onOpenMessage(data, view);
        }
    }

    /**
     * Returning true marks the long press as handled, so the view does not also deliver a click
     * when the finger lifts.
     */
    @Override
    public boolean onLongClick(View view) {
        if (listener != null) {
            listener.onPreview(data, view);
        }

        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean rightClick = TouchInputUtils.isRightClick(event);
        if (rightClick) {
            v.performLongClick();
            return true;
        }
        return false;
    }
}
