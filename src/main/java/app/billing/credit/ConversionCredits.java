/*
 * Tracks how many file conversions the user may run. The count lives in a static field and is
 * stored as a Base64 file in external storage. Construction starts an async load that grants free
 * credits on first run and reads the stored count after that. SaveCreditsTask writes the count
 * after a purchase is consumed. Both tasks refresh the converter button when they finish, and
 * consumePurchase needs billingHelper to be set beforehand.
 */
package app.billing.credit;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.converter.FcConverterActivity;

import app.about.utils.ActivityUtils;
import app.core2.BaseApplication;
import app.tags.TagManager;
import app.tasks.ResultTask;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class ConversionCredits implements BillingHelper.BillingListener {
    /**
     * Number of credits added for each consumed purchase; ConsumeListener applies it.
     */
    public static int creditStep;
    /**
     * A leading dot plus the Base64 of the package name, so the file name follows the installed
     * app's package.
     */
    public static final String creditFileName = "." + Base64.encodeToString(BaseApplication.get().getPackageName().getBytes(), Base64.DEFAULT);
    /**
     * Static, so every instance and the billing listeners share one count; it stays 0 until
     * LoadCreditsTask delivers a value.
     */
    public static int credits = 0;
    public BillingHelper billingHelper;
    public final CreditsListener listener;
    public final Activity activity;

    public ConversionCredits(CreditsListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
        new LoadCreditsTask().execute();
    }

    /**
     * Puts a fixed marker in front of the count before Base64 encoding; LoadCreditsTask checks for
     * the same marker when reading.
     */
    public static String encodeCredits(ConversionCredits owner, int val) {
        return Base64.encodeToString(("82113709" + String.valueOf(val)).getBytes(), Base64.DEFAULT);
    }

    public boolean hasCredits() {
        // A configured conversion IAP id counts as having credits even when the count is 0.
        return !TextUtils.isEmpty(TagManager.getString("fc_conversion_iap_id")) || credits > 0;
    }

    public boolean isActive() {
        return hasCredits();
    }

    public void consumePurchase(String productId, JSONObject jo) {
        BillingHelper helper = billingHelper;
        BillingClient client = helper.client;
        // If the client is missing or not connected, the purchase stays unconsumed and no credits
        // are added.
        if (client != null && client.isReady()) {
            // Looks for a "token" key first and falls back to "purchaseToken".
            String token = jo.optString("token", jo.optString("purchaseToken"));
            if (token == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            ConsumeListener consumeListener = new ConsumeListener(helper, productId);
            client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(), consumeListener);
        }
    }

    public class LoadCreditsTask extends ResultTask<Object> {
        @Override
        public Object compute() {
            try {
                File internalStorageDirectory = Environment.getExternalStorageDirectory();
                File f = new File(internalStorageDirectory, creditFileName);
                // No file means first run. Free credits are granted only if the preference flag is
                // unset, the user is not premium and the limit tag is nonzero; for example, the
                // default limit of 3 writes an encoded 3. Otherwise 0 is returned and no file is
                // written.
                if (!f.exists()) {
                    int result = 0;
                    int defaultLimit = TagManager.getInt("fileConversionsLimit", 3);
                    SharedPreferences prefs = BaseApplication.get().getSharedPreferences("filebrowser_settings", 0);

                    if (!prefs.getBoolean("FREE_CREDITS_GIVEN_ONCE", false) && !ActivityUtils.isPremiumUser() && defaultLimit != 0) {
                        result = defaultLimit;

                        byte[] resultByte = encodeCredits(ConversionCredits.this, result).getBytes();
                        java.nio.file.Files.write(f.toPath(), resultByte);

                        prefs.edit().putBoolean("FREE_CREDITS_GIVEN_ONCE", true).apply();
                    }

                    return result;
                } else {
                    byte[] bytes = java.nio.file.Files.readAllBytes(f.toPath());
                    String encoded = new String(bytes);

                    // Stripping the 8-character marker leaves the count digits; an empty file or
                    // missing marker yields 0.
                    if (!encoded.isEmpty()) {
                        String decoded = new String(Base64.decode(encoded, Base64.DEFAULT));
                        if (decoded.startsWith("82113709")) {
                            return Integer.parseInt(decoded.substring(8));
                        }
                    }

                    return 0;
                }
            } catch (IOException e) {
                // Returning the exception instead of throwing lets onPostExecute tell a failure
                // from a count by its type.
                return e;
            }
        }

        @Override
        public void onPostExecute(Object obj) {
            // A failed load leaves credits unchanged and the button not refreshed.
            if (obj instanceof Integer) {
                credits = (Integer) obj;

                if (listener != null) {
                    ((FcConverterActivity) listener).updateConvertButton();
                }
            } else if (obj instanceof Throwable) {
                Throwable throwable = (Throwable) obj;
            } else {
                //This should never happen;
                Debug.check(false);
            }
        }
    }

    public class SaveCreditsTask extends AsyncTask<Integer, Void, Object> {
        @Override
        public Object doInBackground(Integer[] t) {
            // t[0] is the count passed to execute, and writing it replaces the file's whole
            // contents.
            String encodedCredits = encodeCredits(ConversionCredits.this, t[0]);

            try {
                byte[] bytes = encodedCredits.getBytes();

                File internalStorageDirectory = Environment.getExternalStorageDirectory();
                File f = new File(internalStorageDirectory, creditFileName);
                java.nio.file.Files.write(f.toPath(), bytes);

                return t[0];
            } catch (IOException e) {
                return e;
            }
        }

        @Override
        public void onPostExecute(Object res) {
            if (res instanceof Throwable) {
                Throwable throwable = (Throwable) res;
            } else if (res instanceof Integer) {
                // Only the button is refreshed, because the caller passed the static count, so
                // credits already holds the saved value.
                if (listener != null)
                    ((FcConverterActivity) listener).updateConvertButton();
            } else {
                //This should never happen;
                Debug.check(false);
            }
        }
    }

    public interface CreditsListener {
    }
}
