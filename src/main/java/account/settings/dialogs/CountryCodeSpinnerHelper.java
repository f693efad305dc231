/*
 * Fills a Spinner with country calling codes read from a raw JSON resource and picks an initial
 * selection. populate tints the spinner background and works out the user's country from the SIM
 * or, failing that, from the login service. It then builds one display item per entry, using the
 * country name in the device language, sorts the items by name and installs them with an
 * ArrayAdapter. The item listener is attached after the initial selection is set.
 * getSelectedCountryCode casts whatever item the spinner holds, so it depends on populate having
 * run.
 */
package account.settings.dialogs;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fenlerel.filemano.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import com.fenlerel.util.IoUtils;
import app.core2.BaseApplication;

import app.files.FileUtils;

public class CountryCodeSpinnerHelper {
    public Spinner spinner;
    public Context context;

    public CountryCodeSpinnerHelper(Context context, Spinner spinner) {
        this.context = context;
        this.spinner = spinner;
    }

    public int getSelectedCountryCode() {
        return ((CountryCodeItem) this.spinner.getSelectedItem()).code;
    }

    public void populate(AdapterView.OnItemSelectedListener listener) {
        // The filter is set on a fresh drawable built from the background's constant state, and
        // only when that state exists; otherwise the background stays untinted.
        Drawable.ConstantState constantState = this.spinner.getBackground().getConstantState();
        if (constantState != null) {
            Drawable background = constantState.newDrawable();
            background.setColorFilter(
                    this.context.getResources().getColor(R.color.ms_headlineColor), PorterDuff.Mode.SRC_ATOP);
            this.spinner.setBackground(background);
        }

        // The value is upper-cased before the equals comparison with each entry's iso in the loop
        // below.
        String simCountry = ((TelephonyManager) this.context.getSystemService("phone")).getSimCountryIso()
                .toUpperCase();
        // An empty SIM country falls back to the login service's country code. If that is null,
        // simCountry stays empty and only a stored last-entered code can pick the selection.
        if (TextUtils.isEmpty(simCountry)) {
            String countryCode = BaseApplication.getLoginService().getCountryCode();
            if (countryCode != null) {
                simCountry = countryCode.toUpperCase();
            }
        }

        CountryCodeItem selected = null;
        ArrayList items = new ArrayList();
        InputStream stream = BaseApplication.get().getResources().openRawResource(R.raw.country_codes);
        try {
            List entries = (List) FileUtils.getObjectMapper()
                    .readValue(stream, new TypeReference<ArrayList<CountryCodeEntry>>() {
                    });
            int size = entries.size();
            // The match below treats -1 as meaning no stored code, and only then does the SIM
            // country decide.
            int lastEnteredCode = SignUpDialog.getLastEnteredCountryCode();
            for (int i = 0; i < size; i++) {
                CountryCodeEntry entry = (CountryCodeEntry) entries.get(i);
                String iso = entry.getIso();
                int code = entry.getCode();
                // The locale serves only to get the country's display name in the device language;
                // for example, language en with iso DE gives Germany.
                Locale locale = new Locale(Locale.getDefault().getLanguage(), iso);
                CountryCodeItem item = new CountryCodeItem(code, locale.getDisplayCountry());
                items.add(item);
                // prefer the last entered code, otherwise the SIM country
                if (lastEnteredCode == code || lastEnteredCode == -1 && iso.equals(simCountry)) {
                    // Later matches overwrite earlier ones, so if several entries share the
                    // matching code, the last one wins.
                    selected = item;
                }
            }
        } catch (IOException ignored) {
        } finally {
            IoUtils.closeQuietly(stream);
        }

        // Sorting comes after the selection is chosen, so the selected item is found by indexOf
        // rather than by its loop position.
        Collections.sort(items);
        ArrayAdapter adapter = new ArrayAdapter(this.context, R.layout.country_code_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spinner.setAdapter(adapter);
        if (selected != null) {
            this.spinner.setSelection(items.indexOf(selected));
        }

        this.spinner.invalidate();
        this.spinner.setOnItemSelectedListener(listener);
    }

    /**
     * Display item for one country. Items are ordered by name alone, so two entries with the same
     * name compare as equal.
     */
    public static class CountryCodeItem implements Comparable {
        public String name;
        public int code;

        public CountryCodeItem(int code, @NonNull String name) {
            this.code = code;
            this.name = name;
        }

        @Override
        public int compareTo(@NonNull Object other) {
            return this.name.compareTo(((CountryCodeItem) other).name);
        }

        @Override
        public String toString() {
            // The adapter shows this text, for example Germany (+49) for code 49.
            return this.name + " (+" + this.code + ")";
        }
    }
}
