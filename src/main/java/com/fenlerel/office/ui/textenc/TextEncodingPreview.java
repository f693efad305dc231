package com.fenlerel.office.ui.textenc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Picks a character encoding and previews text decoded with it. The text comes from the Provider
 * set with setListener; the list of encodings is the charsets the runtime supports.
 */
public class TextEncodingPreview extends LinearLayout implements AdapterView.OnItemSelectedListener {

    /** Gives the text to preview and takes the chosen encoding (ZipNameReader over a zip's names). */
    public interface Provider {
        /** The encoding to select first. */
        String getEncoding();

        /** The encoding the user chose. */
        void setEncoding(String encoding);

        /** The provider's raw text decoded with the given encoding, or null on failure. */
        CharSequence decodeText(String encoding);
    }

    /** The older name of Provider (ZipEncodingCallback). */
    public interface Callback extends Provider {
    }

    private final Spinner spinner;
    private final TextView preview;
    private final ArrayList<String> encodings = new ArrayList<>(Charset.availableCharsets().keySet());
    private Provider listener;

    public TextEncodingPreview(Context context) {
        this(context, null);
    }

    public TextEncodingPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        spinner = new Spinner(context);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, encodings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        addView(spinner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ScrollView scroll = new ScrollView(context);
        preview = new TextView(context);
        scroll.addView(preview);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /** Sets (or with null clears) the provider; the provider's current encoding is selected and shown. */
    public void setListener(Provider listener) {
        this.listener = listener;
        spinner.setOnItemSelectedListener(null);
        if (listener == null) {
            preview.setText(null);
            return;
        }
        String current = listener.getEncoding();
        int index = indexOf(current);
        if (index >= 0) {
            spinner.setSelection(index, false);
        }
        showPreview(getSelectedEncoding());
        spinner.setOnItemSelectedListener(this);
    }

    private int indexOf(String name) {
        if (name == null) {
            return -1;
        }
        for (int i = 0; i < encodings.size(); i++) {
            if (encodings.get(i).equalsIgnoreCase(name)) {
                return i;
            }
        }
        // an alias such as "utf8" selects its charset's canonical name
        try {
            return encodings.indexOf(Charset.forName(name).name());
        } catch (Exception e) {
            return -1;
        }
    }

    public String getSelectedEncoding() {
        Object selected = spinner.getSelectedItem();
        return selected != null ? selected.toString() : "";
    }

    private void showPreview(String encoding) {
        if (listener != null) {
            preview.setText(listener.decodeText(encoding));
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        showPreview(encodings.get(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
