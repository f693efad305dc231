package com.fenlerel.office.chat.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.base.BasicFragment;
import com.fenlerel.office.chat.ChatBundle;
import com.fenlerel.office.chat.ContactPickerActivity;
import com.fenlerel.office.chat.contact.search.GroupResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;

import app.backup.FileBrowserActivity;
import app.backup.UriOps;
import app.chat.ChatHelper;
import app.chat.DataAdapterBase;
import app.chat.contactsearch.ContactListener;
import app.chat.contactsearch.ContactSearchAdapter;
import app.chat.contactsearch.ContactSearchData;
import app.chat.contactsearch.ContactSearchLoader;
import app.chat.search.listener.DelayedRefreshRunnable;
import app.chat.search.listener.SearchClickListener;
import app.contacts.ContactSearchResult2;
import app.core2.BaseApplication;
import app.login.ApiCallback;
import groups.GroupService;

/**
 * Finds people and chats (the device's chat cache first, then the server) and lets the user pick
 * them: for a new chat, to add people, or to send a file (the "chatBundle" extra). The chosen
 * chat or people go back to the caller in the result intent, or the new chat is created here.
 */
public class ContactSearchFragment extends BasicFragment implements LoaderManager.LoaderCallbacks<Object> {
    public static final int REQUEST_CODE = 200;
    public static final int PERMISSION_REQUEST_CODE = 201;
    private static final int LOADER_ID = 2;
    private static final int PAGE_SIZE = 30;

    /** The last selection made, kept across screens. */
    public static final SelectionCache selectionCache = new SelectionCache();

    public RecyclerView actionsList;
    public GridLayoutManager actionsLayoutManager;
    public Object invites;
    @Nullable
    public Dialog unblockDialog;
    public ContactSearchAdapter resultsAdapter;
    public boolean searching;
    public TextView searchLabel;
    public final LinkedHashSet<ContactSearchResult2> selection = new LinkedHashSet<>();
    public String query = "";
    public String cursor;
    public int page;
    public View progress;

    public static class SelectionCache {
        public final HashSet<ContactSearchResult2> stored = new HashSet<>();

        /**
         * With replace the stored selection becomes the given one; otherwise it is added to.
         */
        public synchronized void store(Collection<ContactSearchResult2> selection, boolean replace) {
            if (replace) {
                stored.clear();
            }
            stored.addAll(selection);
        }
    }

    /**
     * Reloads the results a moment after the query changed.
     */
    public static class RefreshListener implements TextWatcher {
        public final ContactSearchFragment fragment;

        public RefreshListener(ContactSearchFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            fragment.query = s.toString().trim();
            BaseApplication.mainHandler.removeCallbacksAndMessages(this);
            BaseApplication.mainHandler.postDelayed(new DelayedRefreshRunnable(this), 500);
        }
    }

    /**
     * Tells whether a search runs; enabled once the first search started.
     */
    public static class SearchStateListener {
        public final ContactSearchFragment fragment;
        public boolean enabled;

        public SearchStateListener(ContactSearchFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * Taps on result rows: a tap selects or deselects the row.
     */
    public static class ContactItemListener implements ContactListener, DataAdapterBase.ItemListener<ContactSearchResult2> {
        public final ContactSearchFragment fragment;

        public ContactItemListener(ContactSearchFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onPreview(ContactSearchResult2 item, View view) {
            fragment.toggle(item);
        }

        @Override
        public void onOpenMessage(ContactSearchResult2 item, View view) {
            fragment.toggle(item);
        }
    }

    public static ContactSearchFragment create(Intent intent, FragmentActivity activity, @Nullable String query) {
        ContactSearchFragment fragment = new ContactSearchFragment();
        Bundle args = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        if (query != null) {
            args.putString("query", query);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the picker to send uri (of mimeType) to people or a chat; extras of intent go along.
     */
    public static void startContactSearch(@Nullable Object origin, Intent intent, Activity activity, Uri uri,
                                          String mimeType, boolean isDir) {
        ChatBundle bundle = new ChatBundle();
        bundle.setFileUri(uri);
        bundle.setCloudUri(uri);
        bundle.setMimeType(mimeType);
        bundle.setFileName(uri != null ? uri.getLastPathSegment() : null);
        bundle.isDir = isDir;
        Intent picker = new Intent(activity, ContactPickerActivity.class);
        if (intent.getExtras() != null) {
            picker.putExtras(intent.getExtras());
        }
        picker.putExtra("chatBundle", bundle);
        activity.startActivityForResult(picker, REQUEST_CODE);
    }

    /**
     * Sends uri to another app through the system's share sheet.
     */
    public static void sendFile(@Nullable Object origin, @Nullable Object target, Activity activity, Uri uri,
                                String mimeType, boolean isDir) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(mimeType != null ? mimeType : "*/*");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, null));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.contact_search_fragment, container, false);
        EditText input = root.findViewById(R.id.contact_search_input);
        searchLabel = root.findViewById(R.id.contact_search_label);
        progress = root.findViewById(R.id.contact_search_progress);
        RecyclerView results = root.findViewById(R.id.contact_search_results);
        resultsAdapter = new ContactSearchAdapter(requireActivity());
        resultsAdapter.listener = new ContactItemListener(this);
        results.setLayoutManager(new LinearLayoutManager(requireContext()));
        results.setAdapter(resultsAdapter);
        query = getArgumentsOrEmpty().getString("query", "");
        input.setText(query);
        input.addTextChangedListener(new RefreshListener(this));
        root.findViewById(R.id.contact_search_done).setOnClickListener(new SearchClickListener(this));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshResults();
    }

    /**
     * Starts the search again from the first page.
     */
    public void refreshResults() {
        if (!isAdded()) {
            return;
        }
        page = 0;
        cursor = null;
        resultsAdapter.setData(null);
        synchronized (this) {
            searching = true;
        }
        LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
    }

    @NonNull
    @Override
    public Loader<Object> onCreateLoader(int id, @Nullable Bundle args) {
        return new ContactSearchLoader(requireContext(), query, cursor, 0, PAGE_SIZE);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Object> loader, Object data) {
        synchronized (this) {
            searching = false;
        }
        if (data instanceof ContactSearchData) {
            ContactSearchData result = (ContactSearchData) data;
            if (result.items != null) {
                resultsAdapter.addItems(new ArrayList<>(result.items));
            }
            cursor = result.cursor;
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Object> loader) {
    }

    public void toggle(ContactSearchResult2 item) {
        if (!item.isSelectable()) {
            return;
        }
        if (!selection.remove(item)) {
            selection.add(item);
        }
        // the adapter checks the avatars of the ids it holds
        resultsAdapter.selectItem(item.getId(), item);
    }

    public void deselectContact(ContactSearchResult2 contact) {
        selection.remove(contact);
        resultsAdapter.notifyItemChangedById(contact.getId());
    }

    public void showProgress(boolean show, int textRes) {
        if (progress != null) {
            progress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (show && textRes != 0 && searchLabel != null) {
            searchLabel.setText(textRes);
        }
    }

    /**
     * Sends the choice: a chosen chat goes back to the caller (destination 3), people make a new
     * chat here (one person: a personal chat, several: a group) which then opens.
     */
    public void proceed() {
        final Activity activity = getLifecycleActivity();
        if (activity == null || selection.isEmpty()) {
            return;
        }
        // the picker's intent, or the share intent of a file list that shows the search (its file in EXTRA_STREAM)
        Bundle args = getArgumentsOrEmpty();
        Serializable extra = args.getSerializable("chatBundle");
        final ChatBundle bundle = extra instanceof ChatBundle ? (ChatBundle) extra : new ChatBundle();
        Uri stream = args.getParcelable(Intent.EXTRA_STREAM);
        if (extra == null && stream != null) {
            // as ChatHelper.createChatIntent fills it for a local file: the file shared is also its local copy
            bundle.setCloudUri(stream);
            bundle.setLocalUri(stream);
            bundle.setFileName(UriOps.getFileName(stream));
        }
        final ArrayList<String> names = new ArrayList<>();
        HashSet<String> accounts = new HashSet<>();
        GroupResult group = null;
        for (ContactSearchResult2 item : selection) {
            names.add(item.getName());
            if (item instanceof GroupResult) {
                group = (GroupResult) item;
            } else if (item.getId() != null) {
                accounts.add(item.getId());
            }
        }
        if (group != null && selection.size() == 1) {
            bundle.setChatId(group.getGroupId());
            bundle.setDestination(group.getGroupId(), ChatBundle.DESTINATION_GROUP);
            Intent result = new Intent();
            result.putExtra("chatBundle", bundle);
            result.putExtra("groupInfo", names);
            finish(activity, result);
            return;
        }
        final ApiCallback<GroupProfile> done = new ApiCallback<GroupProfile>() {
            @Override
            public void onError(@Nullable ApiException apiException) {
                Intent result = new Intent();
                result.putExtra("apiError", apiException);
                finish(activity, result);
            }

            @Override
            public void onSuccess(GroupProfile groupProfile) {
                bundle.setChatId(groupProfile.getId());
                // a file goes to the new chat once it is made: the caller sends it there
                if (bundle.getCloudUri() != null) {
                    bundle.setDestination(groupProfile.getId(), ChatBundle.DESTINATION_GROUP);
                }
                Intent result = new Intent();
                result.putExtra("chatBundle", bundle);
                result.putExtra("groupInfo", names);
                finish(activity, result);
            }
        };
        showProgress(true, 0);
        if (args.getBoolean("extraCreateNewGroup") && bundle.getGroupId() != -1) {
            // people added to the chat whose properties opened the picker
            GroupService groups = BaseApplication.getLoginService().getGroupService();
            if (groups != null) {
                groups.groupAddAccounts(bundle.getGroupId(), accounts, true).enqueue(done);
            } else {
                // signed out: nothing is sent, the choice stays for another try
                showProgress(false, 0);
            }
            return;
        }
        if (accounts.size() == 1) {
            bundle.setDestination(accounts.iterator().next(), ChatBundle.DESTINATION_ACCOUNT);
        } else {
            bundle.setDestination(accounts, ChatBundle.DESTINATION_ACCOUNTS);
        }
        if (!ChatHelper.sendBundle(bundle, done)) {
            showProgress(false, 0);
        }
    }

    /**
     * The choice goes back: the picker activity returns it to its caller; a file browser that shows
     * the search closes it and takes the choice as the picker's result.
     */
    public void finish(Activity activity, Intent result) {
        if (activity instanceof FileBrowserActivity) {
            getParentFragmentManager().popBackStack();
            ((FileBrowserActivity) activity).onActivityResult(REQUEST_CODE, Activity.RESULT_OK, result);
        } else {
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        }
    }
}
