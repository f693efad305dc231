/*
 * Decides whether a carrier token can be read from a token content provider, and caches the yes/no
 * answer in shared preferences. hasCarrierToken returns the cached flag when one exists. Only when
 * no flag is stored does it call queryCarrierToken, which sends the provider URI through
 * ForwardingProvider, queries it and returns the first row's token column. Once the flag is
 * written, this class does not query the provider again.
 */
package com.fenlerel.files;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import app.core2.BaseApplication;
import com.fenlerel.provider.ForwardingProvider;

public final class CarrierTokenChecker
{
    private static final String CARRIER_TOKEN_URI = "content://de.telekom.tsc.tokenprovider/token";

    public static boolean hasCarrierToken()
    {
        boolean result = false;

        try
        {
            final String PREFERENCES_KEY_HAS_TOKEN = "hasDtToken";
            // Multi-process mode lets other processes of the app see the same flag; before
            // Honeycomb 0 is used instead, which is the private mode.
            int MODE_MULTI_PROCESS = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 0 : Context.MODE_MULTI_PROCESS;
            SharedPreferences tokenPreferences = BaseApplication.get().getSharedPreferences("com.fenlerel.dt_settings", MODE_MULTI_PROCESS);

            if (tokenPreferences.contains(PREFERENCES_KEY_HAS_TOKEN))
            {
                result = tokenPreferences.getBoolean(PREFERENCES_KEY_HAS_TOKEN, false);
            }
            else
            {
                // Any non-null token counts as present, even an empty one; a failed query, an
                // empty cursor or a null cursor all give false, and that false is cached too.
                result = queryCarrierToken() != null;

                if (tokenPreferences != null)
                {
                    SharedPreferences.Editor tokenEditor = tokenPreferences.edit();
                    tokenEditor.putBoolean(PREFERENCES_KEY_HAS_TOKEN, result);
                    tokenEditor.commit();
                }
            }
        }
        catch (Throwable any)
        {}

        // Exceptions are swallowed above, so the caller gets whatever result held when one was
        // thrown, and false if it was never set.
        return result;
    }

    private static String queryCarrierToken()
    {
        try
        {
            Uri tokenUri = Uri.parse(CARRIER_TOKEN_URI);
            tokenUri = ForwardingProvider.wrap(tokenUri);
            ContentResolver resolver = BaseApplication.get().getContentResolver();
            Cursor cursor = resolver.query(tokenUri, null, null, null, null);

            if (cursor != null)
            {
                String token = null;
                try
                {
                    if (cursor.moveToFirst())
                    {
                        // If there is no token column, getColumnIndex returns -1 and the read of
                        // that index is left to the cursor; any exception ends in the outer catch,
                        // which returns null.
                        int tokenColumnIndex = cursor.getColumnIndex("token");
                        token = cursor.getString(tokenColumnIndex);
                    }
                }
                finally
                {
                    // Closing in finally releases the cursor even when reading the row throws.
                    cursor.close();
                }

                return token;
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }

        return null;
    }
}
