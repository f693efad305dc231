package com.fenlerel.office.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

/**
 * Input of an activation key: letters and digits, shown upper case in groups of four joined by
 * the separator. Only letters, digits and the separator can be typed, so the empty-slot mark
 * never appears in a typed key.
 */
public class ActivationKeyEditText extends AppCompatEditText {

    public static final int GROUP = 4;

    private boolean formatting;

    public ActivationKeyEditText(Context context) {
        this(context, null);
    }

    public ActivationKeyEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting)
                    return;
                String formatted = format(s.toString());
                if (!formatted.contentEquals(s)) {
                    formatting = true;
                    s.replace(0, s.length(), formatted);
                    formatting = false;
                }
            }
        });
    }

    /** The separator between groups, as shown in the field. */
    public static String getSeparatorCode() {
        return "-";
    }

    /** The mark of a slot not filled yet; typed keys never contain it. */
    public static String getEmptyCharCode() {
        return "_";
    }

    /** Keeps letters and digits, upper case, in groups of four. */
    public static String format(String text) {
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = Character.toUpperCase(text.charAt(i));
            if (!Character.isLetterOrDigit(c) || c > 0x7f)
                continue;
            if (n > 0 && n % GROUP == 0)
                sb.append(getSeparatorCode());
            sb.append(c);
            n++;
        }
        return sb.toString();
    }
}
