/*
 * Hands an incoming file intent to an installed office app, or offers to install one. onCreate
 * asks the package manager for activities that handle a bare ACTION_VIEW intent and takes the
 * first whose package is on the known office list. If one is found, it copies the incoming intent,
 * points it at that package's EditorLauncher in a new task, starts it and finishes. Otherwise it
 * shows an install button that builds a market-scheme intent from the file's extension and
 * tracking data. Failures go through reportOpenError, which shows a toast and sends an analytics
 * event.
 */
package com.fenlerel.files;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerel.KnownPackages;
import app.core2.BaseApplication;
import com.fenlerel.android.ui.Assertions;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.office.MarketLinks;
import com.fenlerel.office.analytics.AnalyticsEvent;
import com.fenlerel.office.analytics.Event;
import com.fenlerel.office.filesList.IListEntry;
import com.fenlerel.util.ErrorReporter;
import com.fenlerel.util.FileUtils;

import java.util.List;

public class FcOfficeFiles extends AppCompatActivity {

    /**
     * Only file-scheme data is replaced with the normalized URI. setDataAndType is used so the
     * MIME type survives, taken from the activity's incoming intent. The chooser must carry data,
     * since getData().getScheme() is called without a null check.
     */
    private void resolveFileUri(Intent chooser) {
        if ("file".equals(chooser.getData().getScheme())) {
            chooser.setDataAndType(UriOps.normalizeUri(chooser.getData(), (IListEntry) null), getIntent().getType());
        }
    }

    /**
     * Exact, case-sensitive match against each entry of KnownPackages.officePackages; an empty
     * list yields false.
     */
    private static boolean isKnownOfficePackage(String packageName) {
        boolean contains = false;
        for (String pkg : KnownPackages.officePackages) {
            if (pkg.equals(packageName)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * msg only names the analytics event, while the toast fills the file_not_found placeholder
     * with an empty string, so the user never sees msg.
     */
    private void reportOpenError(String msg) {
        Toast.makeText(this, String.format(getString(R.string.file_not_found), ""), Toast.LENGTH_LONG).show();

        AnalyticsEvent event = Event.create(msg);
        event.addParam("Intent action", getIntent().getAction());
        event.send();
    }

    @Override
    protected void onCreate(Bundle instate) {
        super.onCreate(instate);

        // The intent has no data, type or category, so the query lists every activity that accepts
        // a plain VIEW action. Installed office packages are found among them in resolution order.
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setComponent(null);
        PackageManager pm = BaseApplication.get().getPackageManager();
        List<ResolveInfo> ri = pm.queryIntentActivities(viewIntent, 0);
        String officePackage = null;
        for (ResolveInfo r : ri) {
            String pkg = r.activityInfo.packageName;
            // Resolve entries can lack a package name, so null is checked before the list lookup.
            if (pkg != null && isKnownOfficePackage(pkg)) {
                officePackage = pkg;
                break;
            }
        }

        if (officePackage != null) {
            // The copy keeps the original action, data, type and extras, so the editor gets the
            // same request this activity received.
            Intent chooser = new Intent(getIntent());
            if ("file".equals(chooser.getData().getScheme())) {
                chooser.setDataAndType(UriOps.normalizeUri(chooser.getData(), (IListEntry) null), getIntent().getType());
            }
            chooser.setComponent(new ComponentName(officePackage, "com.fenlerel.office.EditorLauncher"));
            // Starting an activity outside an activity context requires FLAG_ACTIVITY_NEW_TASK.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            resolveFileUri(chooser);

            try {
                ErrorReporter.startActivityFromAppContext(chooser);
            } catch (SecurityException e) {
                // A SecurityException means the target refused the launch; the user gets a toast
                // and the exception is also reported.
                reportOpenError("OpenWithFC - securityException");
                Assertions.report(e);
            }

            // Finished on both success and failure, so this activity never stays on screen when an
            // office app exists.
            finish();
        } else {
            // no office installed
            setContentView(R.layout.office_files);
            findViewById(R.id.install_office).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent chooser = new Intent(getIntent());

                    // Without a display name no extension can be derived, so no intent is launched
                    // and only the error is reported.
                    if (UriOps.getDisplayName(chooser.getData()) == null) {
                        // unknown file name
                        reportOpenError("OpenWithFC - unknown file name");
                        chooser = null;
                    } else {
                        Uri uri = chooser.getData();
                        String mime = chooser.getType();
                        String filename = FileUtils.getExtensionNoDot(UriOps.getDisplayName(chooser.getData()));

                        // A null result falls back to a fixed market details link.
                        chooser = MarketLinks.getOfficeMarketIntent(chooser, filename, uri, true, true);
                        if (chooser == null) {
                            // launch Office in market
                            chooser = new Intent();
                            chooser.setData(Uri.parse("market://details?id=com.fenlerel.office&referrer=utm_source%3DfileCommander"));
                        }
                        chooser.setData(chooser.getData());

                        chooser = MarketLinks.addTrackingParams(chooser, "OpenWithFC", uri.toString() + ":" + mime);
                        // Action and component are reset so the system resolves whichever app
                        // handles the market link, which the next check expects to use the market
                        // scheme.
                        chooser.setAction(Intent.ACTION_VIEW);
                        chooser.setComponent(null);
                        Assertions.check(chooser.getData().getScheme().equals("market"));
                    }
                    if (chooser != null) {
                        resolveFileUri(chooser);
                        ErrorReporter.startActivitySafely(FcOfficeFiles.this, chooser);
                    }

                    // Finishes after every click, whether or not anything was launched.
                    finish();
                }
            });
            TextView tv = (TextView) findViewById(com.facebook.R.id.text);
            tv.setText(getText(R.string.install_office_suite));
        }

    }
}
