/*
 * Shows message-center messages in two places: one message on the agitation bar and one as a popup
 * dialog. init loads candidate messages on DialogUtils.ThreadPool, picks the first popup message
 * and the first bar message, marks conditions ready, notifies the listener and tries to show the
 * popup. The bar hooks report show, dismiss and click events for the chosen bar message back to
 * MessageCenterController. onBindView styles the bar with that message's colors and icon. Both
 * paths get the activity from the controller, so the controller must be an AgitationBarController.
 */
package agitation;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.fenlerel.filemano.R;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.fragment.msgcenter.IMessageCenterType;
import com.fenlerel.office.fragment.msgcenter.MessageCenterController;

import app.backup.PopupManager;
import app.core2.BaseApplication;
import messagecenter.popup.MessagePopupDialog;
import messagecenter.popup.MessagePopupPresenter;
import e.k.x0.notification.ConditionsProvider;
import app.util.DensityUtils;
import com.fenlerel.office.util.DialogUtils;
import app.msgcenter.RuntimeCheck;
import app.overlay.api.OverlayConfig;
import app.prinevan.FileHelpers;
import app.tags.TagManager;
import app.tasks.ResultTask;

import java.util.List;

public class MessageCenterAgitation implements AgitationBar, AgitationBarView {
    public ConditionsProvider.ConditionsReadyListener conditionsListener = null;
    public IMessageCenterType barMessage = null;
    public AgitationBar.Controller controller = null;
    public boolean conditionsReady = false;
    public ViewGroup imageContainer = null;
    public TextView messageText = null;
    public ImageView closeImage = null;
    public TextView actionText = null;
    public Drawable closeDrawable = null;
    public FrameLayout textContainer = null;
    /**
     * This is set together with conditionsReady once loading finishes; showDialog needs both this
     * and started.
     */
    public boolean ready = false;
    public IMessageCenterType popupMessage;
    public boolean started = false;

    public MessageCenterAgitation(Context context) {
    }

    @Override
    public void init() {
        new ResultTask() {
            @Override
            public Object compute() {
                // The result comes back as an Object and is cast to a message list in
                // onPostExecute.
                return MessageCenterController.getInstance().getAllMessagesForAgitationBarAndPopup();
            }

            @Override
            public void onPostExecute(Object result) {
                final List<IMessageCenterType> messages = (List<IMessageCenterType>) result;
                IMessageCenterType BarIMessage = null;
                IMessageCenterType PopupIMessage = null;
                // A popup-eligible message is claimed for the popup first, and the continue keeps
                // it from also becoming the bar message. Example: [A popup+bar, B bar, C popup]
                // gives popup A and bar B, then breaks. A list holding only one bar-only message
                // leaves the popup null.
                for (IMessageCenterType message : messages) {
                    if (PopupIMessage == null && message.shouldShowInPopup()) {
                        PopupIMessage = message;
                        continue;
                    }
                    if (BarIMessage == null && message.shouldShowInAgitationBar()) {
                        BarIMessage = message;
                    }
                    if (BarIMessage != null && PopupIMessage != null) {
                        break;
                    }
                }
                // Results are stored before the listener call, so areConditionsReady and
                // isRunningNow already reflect them inside the callback.
                barMessage = BarIMessage;
                popupMessage = PopupIMessage;
                conditionsReady = true;
                ready = true;
                if (conditionsListener != null) {
                    conditionsListener.onConditionsReady(MessageCenterAgitation.this);
                }
                showDialog();
            }
        }.executeOnExecutor(DialogUtils.ThreadPool);
    }

    public final void showDialog() {
        // Returns unless loading has finished and started is set; a null popup message also ends
        // it.
        if (!ready || !started)
            return;
        final IMessageCenterType message = popupMessage;

        if (message == null) {
            return;
        }

        final Activity activity = ((AgitationBarController) this.controller).activity;
        MessagePopupDialog dialog = new MessagePopupDialog();
        Bundle args = new Bundle();
        // The message reaches the dialog as a Serializable argument under message_tag.
        args.putSerializable("message_tag", message);
        dialog.setArguments(args);

        PopupManager popupManager = FileHelpers.toMediaItem(activity);
        // When the activity yields a popup manager the dialog is queued there. Otherwise it is
        // added directly, and commitAllowingStateLoss lets the commit go through even after the
        // activity state has been saved.
        if (popupManager != null) {
            popupManager.enqueue(new MessagePopupPresenter(dialog));
        } else {
            FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
            ft.add(dialog, "dialogMessagePopup");
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean isRunningNow() {
        // The entry counts as running whenever a bar message was chosen, whatever the enable
        // checks in isValidForAgitationBar say.
        return barMessage != null;
    }

    @Override
    public String getActionButtonText() {
        if (barMessage != null) {
            return barMessage.getBanderolCTA();
        } else {
            // Without a bar message the label falls back to the go-premium action string.
            return BaseApplication.get().getString(R.string.fc_go_premium_message_action_smallcaps);
        }
    }

    @Override
    public void onShow() {
        if (barMessage != null) {
            MessageCenterController.getInstance().trackMessageShownInAgitationBar(barMessage);
        }
    }

    @Override
    public void onDismiss() {
        if (barMessage != null) {
            MessageCenterController.getInstance().handleMessageDismissAgitationBar(barMessage);
        }
    }

    @Override
    public boolean isValidForAgitationBar() {
        // Validity needs agitation enabled, the hideCustomMessagesFromBanderol tag off, a bar
        // message and a controller. A message that implements RuntimeCheck must also pass its
        // runtime check.
        if (!OverlayConfig.isAgitateEnabled()) {
            return false;
        }

        if (TagManager.getBooleanOrDefault("hideCustomMessagesFromBanderol", false)) {
            return false;
        }

        boolean valid = true;
        if (barMessage instanceof RuntimeCheck) {
            valid = ((RuntimeCheck) barMessage).isValidInRuntime();
        }

        return barMessage != null && controller != null && valid;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onClick() {
        if (barMessage != null) {
            MessageCenterController.getInstance().handleMessageClick(barMessage, ((AgitationBarController) this.controller).activity,
                    null, MessageCenterController.Source.AGITATION_BAR);
        }
        if (this.controller != null) {
            ((AgitationBarController) this.controller).dismiss();
        }
    }

    @Override
    public CharSequence getMessage() {
        if (barMessage != null) {
            return MonetizationUtils.buildTitledMessage(barMessage.getTitle(), barMessage.getAgitationBarMessage(), false);
        }
        return null;
    }

    @Override
    public void setAgitationBarController(AgitationBar.Controller controller) {
        this.controller = controller;
    }

    @Override
    public void setOnConditionsReadyListener(ConditionsProvider.ConditionsReadyListener listener) {
        // This only stores the listener. The callback fires when init's load completes, so a
        // listener set after that is not called.
        conditionsListener = listener;
    }

    @Override
    public boolean areConditionsReady() {
        // With agitation disabled, conditions count as ready at once so nothing waits on the load;
        // isValidForAgitationBar rejects the entry in that case anyway.
        if (!OverlayConfig.isAgitateEnabled()) {
            return true;
        }
        return conditionsReady;
    }

    @Override
    public void onBindView(@NonNull ViewGroup root) {
        imageContainer = root.findViewById(R.id.go_premium_image_container);
        messageText = (TextView) root.findViewById(R.id.go_premium_text);
        closeImage = root.findViewById(R.id.buttonCloseImage);
        actionText = root.findViewById(R.id.go_premium_action);
        closeDrawable = closeImage.getDrawable();
        textContainer = root.findViewById(R.id.go_premium_text_container);

        // The colors come from barMessage, so init must already have chosen a bar message when the
        // bar is bound.
        String bannerColor = barMessage.getBanderolBackgroundColor();
        String textColor = barMessage.getBanderolTextColor();
        int bannerColorInt = parseColor(bannerColor);
        int textColorInt = parseColor(textColor);
        // A color is applied only when its string parses, so opaque white (also -1) is kept.
        if (isParsableColor(bannerColor)) {
            try {
                root.setBackgroundColor(bannerColorInt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (isParsableColor(textColor)) {
            try {
                this.closeDrawable.setColorFilter(textColorInt, PorterDuff.Mode.MULTIPLY);
                messageText.setTextColor(textColorInt);
                actionText.setTextColor(textColorInt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The icon layout is inflated into imageContainer using the controller's activity.
        View view = LayoutInflater.from(((AgitationBarController) controller).activity).inflate(R.layout.fb_go_premium_card_image_message, imageContainer);
        ImageView imageView = view.findViewById(R.id.go_premium_image);
        if (barMessage != null) {
            imageView.setImageDrawable(barMessage.getIcon());
        }

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) textContainer.getLayoutParams();
        // The top margin is converted from 10 dp to pixels for the current screen density.
        params.setMargins(0, DensityUtils.dpToPx(10), 0, 0);
        messageText.setMaxLines(5);
    }

    /**
     * Parses a hex RGB string and forces it opaque by masking it to the low 24 bits and setting
     * alpha to FF. Example: "1A2B3C" gives 0xFF1A2B3C, and "7F1A2B3C" gives the same value because
     * its alpha byte is replaced. Null or non-hex input, or hex above 7FFFFFFF such as "FF000000",
     * throws inside and yields -1, which is opaque white.
     */
    @ColorInt
    public final int parseColor(String color) {
        int colorInt;
        try {
            colorInt = Integer.valueOf(color, 16);
            colorInt = colorInt & 0x00_FF_FF_FF;
            colorInt |= 0xFF_00_00_00;
        } catch (Exception e) {
            e.printStackTrace();
            colorInt = -1;
        }
        return colorInt;
    }

    /**
     * Uses the same parse as parseColor without the masking, so it is false exactly when
     * parseColor falls back to -1.
     */
    private boolean isParsableColor(String color) {
        try {
            Integer.valueOf(color, 16);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
