/*
 * Hosts a purchase flow in its own activity and reports the outcome as a broadcast carrying a
 * result code. On creation it either starts the flow through GooglePlayInApp.create with request
 * code 1007, or first asks for GET_ACCOUNTS and creates the flow once that is granted. Activity
 * results for 1007 with RESULT_OK go to the flow, which answers through requestFinished; that
 * broadcasts the code and finishes. If the activity is destroyed before any result was broadcast,
 * result 6 is broadcast instead.
 */
package com.fenlerel.registration2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.office.resources.R;

public class GooglePlayBuyProActivity extends Activity implements PurchaseFlow.RequestListener
{
    /**
     * Built from a fixed string's hashCode so that onRequestPermissionsResult can tell this
     * permission request apart from the others.
     */
    public static final int getAccountsRequestCode = "googlePlay_getAccountsRequestCode".hashCode();

    private PurchaseFlow purchaseHelper;
    /**
     * Becomes true once a result has been broadcast, so that onDestroy does not send a second one.
     */
    private boolean purchaseFinished;

    private void finishWithResult(int result)
    {
        Intent resultBroadcast = new Intent("com.fenlerel.office.GOOGLE_PURCHASE_FINISHED");
        resultBroadcast.putExtra("resultCode", result);
        sendBroadcast(resultBroadcast);

        // Set before finish() so the onDestroy that follows sees that the result has already gone
        // out.
        purchaseFinished = true;
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            // request code the purchase flow is started with
            case 1007:
                // A result other than RESULT_OK finishes without forwarding anything, so onDestroy
                // broadcasts 6.
                if (resultCode == RESULT_OK)
                {
                    if (purchaseHelper != null)
                    {
                        purchaseHelper.onActivityResult(resultCode, data);
                        // Cleared after forwarding so that a later result for 1007 is not passed
                        // to the same flow again.
                        purchaseHelper = null;
                    }
                } else
                    finish();
                break;
            default:
                purchaseHelper = null;
                finish();
                break;
        }
    } // onActivityResult()

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (VersionCompatibilityUtils.get().hasPermission(Manifest.permission.GET_ACCOUNTS))
        {
            purchaseHelper = GooglePlayInApp.create(this, 1007, this, null, null);
        } else
        {
            VersionCompatibilityUtils.get().requestPermissions(this, new String[] {Manifest.permission.GET_ACCOUNTS}, getAccountsRequestCode);
        } // else
    } // onCreate()

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Covers every exit that did not pass through finishWithResult, such as leaving the
        // purchase screen without paying.
        if (!purchaseFinished)
            finishWithResult(6);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == getAccountsRequestCode)
        {
            // An empty grantResults array counts as a denial; the toast is shown, no flow is
            // created and the activity stays open.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                purchaseHelper = GooglePlayInApp.create(this, 1007, this, null, null);
            else
                Toast.makeText(this, getString(R.string.permission_not_granted_msg), Toast.LENGTH_LONG).show();
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    } // onRequestPermissionsResult()

    @Override
    public void requestFinished(int result)
    {
        finishWithResult(result);
    }
} // GooglePlayBuyProActivity
