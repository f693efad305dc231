/*
 * Builds the intents that open one chat and, on the first creation only, puts a
 * MessagesListFragment for that chat into the layout's container, passing on the chat id and
 * invite flag from the intent. The static showSnackbar helper is independent of that flow: it
 * finds a host view, adds the optional action and callback, and anchors the bar above another view
 * when one is found.
 */
package com.fenlerel.office.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.fenlerel.filemano.R;
import com.google.android.material.snackbar.Snackbar;

import app.core2.BaseApplication;

/**
 * The conversation screen: hosts a MessagesListFragment for the chat named by the extra
 * "chat_id". Started by the chat list (request 7), by notifications and by links to a chat.
 */
public class MessagesActivity extends AppCompatActivity {
    public static final String EXTRA_CHAT_ID = "chat_id";
    public static final String EXTRA_ON_BACK_TASK_ID = "on_back_task_id";
    public static final String EXTRA_FROM_INVITE = "isChatFromInvite";

    /**
     * Built on the application context rather than an activity, so FLAG_ACTIVITY_NEW_TASK is
     * required for the start to succeed.
     */
    public static Intent createIntent(long chatId, boolean fromInvite) {
        Intent intent = new Intent(BaseApplication.get(), MessagesActivity.class);
        intent.putExtra(EXTRA_CHAT_ID, chatId);
        intent.putExtra(EXTRA_FROM_INVITE, fromInvite);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * No invite extra is set here, so onCreate reads fromInvite as false.
     */
    public static Intent createIntent(Context context, long chatId) {
        Intent intent = new Intent(context, MessagesActivity.class);
        intent.putExtra(EXTRA_CHAT_ID, chatId);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_messages_activity);
        // After recreation the fragment manager restores the existing fragment; replacing it again
        // would reset the chat screen.
        if (savedInstanceState == null) {
            // An intent without a chat id gives -1, which the fragment then uses as its group id.
            Fragment fragment = MessagesListFragment.newInstance(
                    getIntent().getLongExtra(EXTRA_CHAT_ID, -1),
                    getIntent().getBooleanExtra(EXTRA_FROM_INVITE, false));
            // commitNow attaches the fragment before onCreate returns instead of on a later
            // main-thread pass.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.chat_messages_container, fragment)
                    .commitNow();
        }
    }

    /**
     * Shows a snackbar over the activity's content (containerId), with an action when btnText and
     * handler are given. duration is a Snackbar length; 0 gives LENGTH_LONG.
     */
    public static Snackbar showSnackbar(CharSequence text, @Nullable CharSequence btnText, int duration,
                                        @Nullable View.OnClickListener handler, Activity activity,
                                        @Nullable Snackbar.Callback callback, @Nullable Object fabController,
                                        int containerId, int anchorId) {
        View container = activity.findViewById(containerId);
        // A containerId absent from the current layout falls back to the activity's root content
        // view.
        if (container == null) {
            container = activity.findViewById(android.R.id.content);
        }
        Snackbar snackbar = Snackbar.make(container, text, duration != 0 ? duration : Snackbar.LENGTH_LONG);
        if (btnText != null && handler != null) {
            snackbar.setAction(btnText, handler);
        }
        if (callback != null) {
            snackbar.addCallback(callback);
        }
        View anchor = activity.findViewById(anchorId);
        // Anchoring lifts the snackbar above that view; a missing anchor, or one that is the
        // container itself, leaves it at the container's bottom edge.
        if (anchor != null && anchor != container) {
            snackbar.setAnchorView(anchor);
        }
        snackbar.show();
        return snackbar;
    }
}
