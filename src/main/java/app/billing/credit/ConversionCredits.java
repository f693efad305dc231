package app.billing.credit;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.converter.FcConverterActivity;

import app.billing.about.utils.ActivityUtils;
import app.core2.BaseApplication;
import app.tags.TagManager;
import app.tasks.ResultTask;
import e.b.a.a.c0;
import e.b.a.a.c_2;
import e.b.a.a.d_2;
import e.b.a.a.h_2;
import e.b.a.a.s;
import e.b.a.a.y;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class ConversionCredits implements BillingHelper.BillingListener {
    public static int creditStep;
    public static final String creditFileName = "." + Base64.encodeToString(BaseApplication.get().getPackageName().getBytes(), Base64.DEFAULT);
    public static int credits = 0;
    public BillingHelper billingHelper;
    public final CreditsListener listener;
    public final Activity activity;

    public ConversionCredits(CreditsListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
        new LoadCreditsTask().execute();
    }

    public static String encodeCredits(ConversionCredits owner, int val) {
        return Base64.encodeToString(("82113709" + String.valueOf(val)).getBytes(), Base64.DEFAULT);
    }

    public boolean hasCredits() {
        return !TextUtils.isEmpty(TagManager.getString("fc_conversion_iap_id")) || credits > 0;
    }

    public void consumePurchase(String productId, JSONObject jo) {
        BillingHelper helper = billingHelper;
        c_2 client = helper.client;
        if (client != null && client.a()) {
            String token = jo.optString("token", jo.optString("purchaseToken"));
            if (token == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            h_2 consumeParams = new h_2();
            consumeParams.a = token;
            ConsumeListener consumeListener = new ConsumeListener(helper, productId);
            d_2 clientImpl = (d_2) helper.client;
            if (!clientImpl.a()) {
                consumeListener.c(s.l, consumeParams.a);
            } else if (clientImpl.i(new y(clientImpl, consumeParams, consumeListener), 30000L,
                    new c0(consumeListener, consumeParams), clientImpl.f()) == null) {
                // The consume request could not be scheduled
                consumeListener.c(clientImpl.h(), consumeParams.a);
            }
        }
    }

    public class LoadCreditsTask extends ResultTask<Object> {
        @Override
        public Object compute() {
            try {
                File internalStorageDirectory = Environment.getExternalStorageDirectory();
                File f = new File(internalStorageDirectory, creditFileName);
                if (!f.exists()) {
                    int result = 0;
                    int defaultLimit = TagManager.getInt("fileConversionsLimit", 3);
                    SharedPreferences prefs = BaseApplication.get().getSharedPreferences("filebrowser_settings", 0);

                    if (!prefs.getBoolean("FREE_CREDITS_GIVEN_ONCE", false) && !ActivityUtils.isPremiumUser() && defaultLimit != 0) {
                        result = defaultLimit;

                        byte[] resultByte = encodeCredits(ConversionCredits.this, result).getBytes();
                        e.i.d.c.d_2.b(resultByte, f);

                        prefs.edit().putBoolean("FREE_CREDITS_GIVEN_ONCE", true).apply();
                    }

                    return result;
                } else {
                    byte[] bytes = e.i.d.c.d_2.a(f);
                    String encoded = new String(bytes);

                    if (!encoded.isEmpty()) {
                        String decoded = new String(Base64.decode(encoded, Base64.DEFAULT));
                        if (decoded.startsWith("82113709")) {
                            return Integer.parseInt(decoded.substring(8));
                        }
                    }

                    return 0;
                }
            } catch (IOException e) {
                return e;
            }
        }

        @Override
        public void onPostExecute(Object obj) {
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
            String encodedCredits = encodeCredits(ConversionCredits.this, t[0]);

            try {
                byte[] bytes = encodedCredits.getBytes();

                File internalStorageDirectory = Environment.getExternalStorageDirectory();
                File f = new File(internalStorageDirectory, creditFileName);
                e.i.d.c.d_2.b(bytes, f);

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
