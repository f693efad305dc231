package com.fenlerel.office.ui.textenc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import com.fenlerel.filemano.R;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Picks a character encoding (FTP server settings). Item 0 stands for the default encoding and
 * gives the empty name; the other items are the charsets the runtime supports.
 */
public class TextEncodingView extends AppCompatSpinner {

    public static class Encoding {
        /** The charset name; empty for the default. */
        public final String encodingName;
        public final String label;

        public Encoding(String encodingName, String label) {
            this.encodingName = encodingName;
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    public final ArrayList<Encoding> encodings = new ArrayList<>();

    public TextEncodingView(Context context) {
        this(context, null);
    }

    public TextEncodingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        encodings.add(new Encoding("", context.getString(R.string.text_encoding_default)));
        for (String name : Charset.availableCharsets().keySet()) {
            encodings.add(new Encoding(name, name));
        }
        ArrayAdapter<Encoding> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, encodings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }

    /** The selected charset name; empty for the default. */
    public String getSelectedEncoding() {
        int position = getSelectedItemPosition();
        return position > 0 ? encodings.get(position).encodingName : "";
    }
}
