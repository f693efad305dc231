/*
 * Shows the user's blocked accounts in a full-screen list that starts filling as soon as it is
 * built. The constructor wires a BlockListAdapter to the profiles list, and load appends to that
 * list from each page the group service returns, following the next cursor until the server gives
 * none. Only then does showResult choose between the list and the empty view, so the progress view
 * stays up across all page requests.
 */
package app.chat;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.connect.common.beans.BlockedProfile;
import com.fenlerel.connect.common.beans.PaginatedResults;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;

import java.util.ArrayList;
import java.util.List;

import app.core2.BaseApplication;
import app.login.ApiCallback;
import app.share.FullscreenDialog;
import groups.GroupService;

/**
 * The people the user blocked (chat list menu "blocked users"), each with an unblock button.
 * The list is loaded page by page from the server when the dialog opens.
 */
public class BlockedUsersDialog extends FullscreenDialog {
    private static final int PAGE_SIZE = 100;

    /**
     * The adapter is given this same list object; load only appends to it, and showResult reads
     * its size to choose between the list and the empty view.
     */
    public final List<AccountProfile> profiles = new ArrayList<>();
    public final RecyclerView list;
    public final View progress;
    public final View empty;
    public final BlockListAdapter adapter;

    public BlockedUsersDialog(Context context) {
        super(context);
        setContentView(R.layout.chat_blocked_users);
        setTitle(R.string.chat_blocked_users_title);
        list = findViewById(R.id.chat_blocked_list);
        progress = findViewById(R.id.chat_blocked_progress);
        empty = findViewById(R.id.chat_blocked_empty);
        adapter = new BlockListAdapter(profiles, list, progress, empty);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        load(null);
    }

    /**
     * Loads the page at cursor and the ones after it.
     */
    public void load(@Nullable String cursor) {
        GroupService service = BaseApplication.getLoginService().getGroupService();
        // Without a group service no request is sent, and showResult shows whatever is already
        // loaded, which is the empty view on the first call.
        if (service == null) {
            showResult();
            return;
        }
        progress.setVisibility(View.VISIBLE);
        service.listBlocked(new ListOptions(cursor, PAGE_SIZE)).enqueue(new ApiCallback<PaginatedResults<BlockedProfile>>() {
            @Override
            public void onError(@Nullable ApiException apiException) {
                // A failed page hides the list and the empty view alike, even when earlier pages
                // were loaded, so only the toast is left to tell the user.
                progress.setVisibility(View.GONE);
                empty.setVisibility(View.GONE);
                list.setVisibility(View.GONE);
                Toast.makeText(getContext(), R.string.error_no_network, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(PaginatedResults<BlockedProfile> page) {
                // A missing page, item list or profile is skipped rather than failing, so an empty
                // page still ends the chain below.
                if (page != null && page.getItems() != null) {
                    for (BlockedProfile blocked : page.getItems()) {
                        if (blocked.getProfile() != null) {
                            profiles.add(blocked.getProfile());
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                // Each page with a next cursor starts the next request; e.g. 250 blocked users
                // take three requests returning 100, 100 and 50, and showResult runs once, after
                // the third.
                if (page != null && page.getNextCursor() != null) {
                    load(page.getNextCursor());
                } else {
                    showResult();
                }
            }
        });
    }

    private void showResult() {
        progress.setVisibility(View.GONE);
        empty.setVisibility(profiles.isEmpty() ? View.VISIBLE : View.GONE);
        list.setVisibility(profiles.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
