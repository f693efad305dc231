/*
 * Shows one custom message-center message as a popup built from the serialized CustomMessage
 * stored under "message_tag" in the fragment arguments. onCreate may act on the message at once,
 * onCreateView fills the views and marks the message as shown, and onResume closes the popup once
 * the controller no longer has the message or reports it read. The immediate action and the
 * positive button both go through openMessage, and dismissals are relayed to an optional listener.
 */
package messagecenter.popup;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.fenlerel.filemano.R;
import com.fenlerel.office.fragment.msgcenter.BaseMessage;
import com.fenlerel.office.fragment.msgcenter.CustomMessage;
import com.fenlerel.office.fragment.msgcenter.IMessageCenterType;
import com.fenlerel.office.fragment.msgcenter.MessageCenterController;

import net.ixrino.NetworkUtils;

public class MessagePopupDialog extends DialogFragment {
    public DialogInterface.OnDismissListener onDismissListener;

    /**
     * Hands the message to the controller's click handling, with the popup as source and no view,
     * then dismisses. Allowing state loss lets this run even after the activity has saved its
     * state. The immediate action passes false for dismissCurrentMessage; the button passes true.
     */
    public final void openMessage(IMessageCenterType message, boolean dismissCurrentMessage) {
        Activity activity = getActivity();
        MessageCenterController.getInstance().handleMessageClick(message, activity, null, MessageCenterController.Source.MESSAGE_POPUP, dismissCurrentMessage);
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MSAlertDialogTheme_Light);

        // Arguments with a CustomMessage under "message_tag" are required here and in onCreateView
        // and onResume; without them these lines throw.
        Bundle args = getArguments();
        CustomMessage customMessage = (CustomMessage) args.getSerializable("message_tag");
        // A message that asks for immediate action is never really shown. With no strict network
        // (any transport, with the internet and validated checks), the popup is just dismissed;
        // otherwise the message is opened.
        if (customMessage.executeActionImmediately()) {
            if (!NetworkUtils.isStrictNetworkAvailable()) {
                dismissAllowingStateLoss();
            } else {
                openMessage(customMessage, false);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before the window gets its content, so it is done here, before
        // the view is created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_popup_dialog_layout, container);
        Bundle args = getArguments();
        final CustomMessage customMessage = (CustomMessage) args.getSerializable("message_tag");
        // The message is recorded as shown in a popup each time the view is built, before any user
        // choice.
        MessageCenterController.getInstance().setMessageAsShownInMessagePopup(customMessage, true);

        TextView title = view.findViewById(R.id.title);
        TextView subtitle = view.findViewById(R.id.subtitle);
        // The cast requires the layout's positive button to be an AppCompatButton.
        Button buttonPositive = (AppCompatButton) view.findViewById(R.id.positive_button);
        Button buttonNegative = view.findViewById(R.id.negative_button);
        ImageView imageView = view.findViewById(R.id.image);

        buttonNegative.setText(R.string.rate_dialog_5_stars_not_now_lowercase);
        buttonPositive.setText(R.string.learn_more);

        title.setText(customMessage.getTitle());
        subtitle.setText(customMessage.getSubtitle());
        imageView.setImageDrawable(customMessage.getIcon());

        // The special color tints the stripe, the text background and both button labels; the text
        // color applies only to title and subtitle.
        int specialColor = customMessage.getPopupSpecialColor();
        int textColor = customMessage.getPopupTextColor();
        title.setTextColor(textColor);
        subtitle.setTextColor(textColor);
        view.findViewById(R.id.stripe1).setBackgroundColor(specialColor);
        view.findViewById(R.id.text_container).setBackgroundColor(specialColor);
        buttonPositive.setTextColor(specialColor);
        buttonNegative.setTextColor(specialColor);

        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMessage(customMessage, true);
            }
        });

        buttonNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Not now" closes the popup without opening the message, and does not allow state
                // loss.
                MessagePopupDialog.this.dismiss();
            }
        });

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle args = getArguments();
        CustomMessage customMessage = (CustomMessage) args.getSerializable("message_tag");
        // The message is reloaded by id because the argument copy does not reflect later changes;
        // a missing or read message closes the popup.
        BaseMessage customMessageUpdated = MessageCenterController.getInstance().getCustomMessageByID(customMessage.getId());
        if (customMessageUpdated == null || customMessageUpdated.isRead()) {
            dismissAllowingStateLoss();
        }
    }
}
