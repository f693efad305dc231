/*
 * Shows a list of file kinds so the user can pick how a file should be opened, then passes a MIME
 * type with the file's URI, parent and name to the hosting activity. The file details come from
 * the arguments, are overridden by saved state when present, and are written back on save.
 * OpenAsAdapter draws one row per entry of optionLabels, and the click handler maps the chosen
 * label to a type.
 */
package com.fenlerel.libfilemng.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;

public class OpenAsDialog extends DialogFragment {
    /**
     * Row order and the type mapping both come from this array; the click handler matches on the
     * label id, so reordering it keeps each label's type.
     */
    public static final int[] optionLabels = new int[] {
            R.string.txt_document,
            R.string.image_file,
            R.string.audio_file,
            R.string.video_file,
            R.string.open_as_other,
    };
    public Uri fileUri;
    public Uri parentUri;
    public String fileName;

    public Dialog dialog;

    /**
     * Debug.check receives whether the context implements OpenAsListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Debug.check(context instanceof OpenAsListener);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        Bundle args = getArguments();
        if (args != null) {
            fileUri = args.getParcelable("URI_PARAM");
            parentUri = args.getParcelable("PARENT_PARAM");
            fileName = args.getString("NAME_PARAM");
        }

        // Saved state is read after the arguments, so after recreation its values win.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("URI_PARAM");
            parentUri = savedInstanceState.getParcelable("PARENT_PARAM");
            fileName = savedInstanceState.getString("NAME_PARAM");
        }

        ListView content = new ListView(getContext());
        content.setDividerHeight(0);

        content.setAdapter(new OpenAsAdapter());
        content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String mimeType = null;

                // Matching on the label id rather than the position means a label missing from
                // these branches leaves mimeType null, and no listener is called.
                if (optionLabels[position] == R.string.txt_document) {
                    mimeType = "text/plain";
                } else if (optionLabels[position] == R.string.audio_file) {
                    mimeType = "audio/mpeg";
                } else if (optionLabels[position] == R.string.video_file) {
                    mimeType = "video/mp4";
                } else if (optionLabels[position] == R.string.image_file) {
                    mimeType = "image/jpeg";
                } else if (optionLabels[position] == R.string.open_as_other) {
                    // "Other" sends an empty type rather than null, so it still reaches the
                    // listener.
                    mimeType = "";
                }

                if (mimeType != null) {
                    // The activity is checked again here because the listener is only cast when it
                    // matches.
                    if (getActivity() instanceof OpenAsListener) {
                        OpenAsListener listener = (OpenAsListener) getActivity();
                        listener.openFile(mimeType, fileUri, parentUri, fileName);
                    }
                }

                // Every click closes the dialog, whether or not a type was sent.
                dialog.dismiss();
            }
        });

        builder.setTitle(R.string.fc_menu_open_as);
        builder.setView(content);

        dialog = builder.create();
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("URI_PARAM", fileUri);
        outState.putParcelable("PARENT_PARAM", parentUri);
        outState.putString("NAME_PARAM", fileName);
    }

    /**
     * Fixed-content adapter: the rows never change, so observer registration is a no-op and items
     * carry no data or ids.
     */
    public class OpenAsAdapter implements ListAdapter {

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public int getCount() {
            return optionLabels.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Reuses the recycled row when one is given; one view type means any recycled row
            // fits.
            if (v == null) {
                v = View.inflate(getContext(), R.layout.dlg_open_as_list_item, null);
            }

            TextView text = v.findViewById(R.id.text);
            text.setText(optionLabels[position]);

            return v;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return optionLabels.length == 0;
        }
    }

    public interface OpenAsListener {
        void openFile(String type, Uri uri, Uri parent, String name);
    }
}
