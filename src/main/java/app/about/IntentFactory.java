/*
 * Builds and inspects Android intents. createIntent assembles an intent from a flat string map of
 * numbered parameters, and createViewIntent makes a view intent for a local file URI, passing it
 * through resolveOpenIntent when product offers are enabled. resolveOpenIntent sorts the file into
 * a category (office, book reader, supported media, plain image or other) and may return the
 * intent unchanged, retarget it to a known installed app, or wrap it in an install-offer intent
 * for BottomOfferOtherActivity. It stores whether that offer has been shown in private shared
 * preferences, which changes later calls. The type checks read extension and MIME sets loaded once
 * from the file-types configuration.
 */
package app.about;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.filemano.R;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.Component;
import com.fenlerel.office.ui.BottomOfferOtherActivity;

import app.core.KnownAppPackages;
import app.logging.Logger2;
import app.about.utils.ActivityUtils;
import app.about.util.MimeUtils;
import app.tags.TagManager;
import app.core2.BaseApplication;
import app.share.picker.DeviceUtils;
import app.files.FileUtils;
import app.overlay.api.OverlayConfig;
import app.actions.OverlayManager;
import app.activation.RegistrationDialog;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class IntentFactory
{
    /**
     * All ten sets are filled when the class is first initialised, each from the "filetypes-fc"
     * configuration for one component name and key, and wrapped unmodifiable so callers cannot
     * change them.
     */
    public static final Set<String> ubReaderMimes = Collections.unmodifiableSet(Component.getFileTypes("filetypes-fc", "UBReader", "mimes"));
    public static final Set<String> ubReaderExts = Collections.unmodifiableSet(Component.getFileTypes("filetypes-fc", "UBReader", "exts"));
    public static final Set<String> imageViewerMimes = Collections.unmodifiableSet(Component.getFileTypes("filetypes-fc", "ImageViewer", "mimes"));
    public static final Set<String> imageViewerExts = Collections.unmodifiableSet(Component.getFileTypes("filetypes-fc", "ImageViewer", "exts"));
    public static final Set<String> musicPlayerMimes = Collections.unmodifiableSet(Component.getFileTypes("filetypes-fc", "MusicPlayer", "mimes"));
    public static final Set<String> musicPlayerExts = Collections.unmodifiableSet(Component.getFileTypes("filetypes-fc", "MusicPlayer", "exts"));
    public static final Set<String> musicPlaylistMimes = Collections.unmodifiableSet(Component.getFileTypes("filetypes-fc", "MusicPlayerPlaylist", "mimes"));
    public static final Set<String> musicPlaylistExts = Collections.unmodifiableSet(Component.getFileTypes("filetypes-fc", "MusicPlayerPlaylist", "exts"));
    public static final Set<String> autoConverterMimes = Collections.unmodifiableSet(Component.getFileTypes("filetypes-fc", "AutoConverter", "mimes"));
    public static final Set<String> autoConverterExts = Collections.unmodifiableSet(Component.getFileTypes("filetypes-fc", "AutoConverter", "exts"));

    @Nullable
    public static Intent createIntent(Map<String, String> params) {
        // Stays true unless at least one parameter is actually applied, so a map with no usable
        // keys, or only values that fail to parse, yields null.
        boolean isError = true;
        Intent result = new Intent();

        String intentAction = params.get("intentAction");
        if (intentAction != null) {
            result.setAction(intentAction);
            isError = false;
        }

        String intentDataURI = params.get("intentDataURI");
        if (intentDataURI != null) {
            try {
                // A data URI that fails to parse or extend is skipped silently and leaves isError
                // as it was.
                Uri.Builder uriBuilder = Uri.parse(intentDataURI).buildUpon();

                String appendKeysToDataUri = params.get("appendKeysToDataUri");
                if (!TextUtils.isEmpty(appendKeysToDataUri)) {
                    String[] keys = appendKeysToDataUri.split(",");
                    for (String key : keys) {
                        uriBuilder.appendQueryParameter(key, params.get(key));
                    }
                }

                result.setData(uriBuilder.build());
                isError = false;
            } catch (Throwable e) {
            }
        }

        String intentPackage = params.get("intentPackage");
        if (intentPackage != null) {
            result.setPackage(intentPackage);
            isError = false;
        }

        String intentType = params.get("intentType");
        if (intentType != null) {
            result.setType(intentType);
            isError = false;
        }

        String intentFlagsInt = params.get("intentFlagsInt");
        if (intentFlagsInt != null) {
            try {
                // Parsed as a decimal int, and setFlags replaces any flags already present; a
                // non-numeric value is ignored.
                int intentFlagsInt_parsed = Integer.parseInt(intentFlagsInt);
                result.setFlags(intentFlagsInt_parsed);
                isError = false;
            } catch (Throwable e) {
            }
        }

        String intentComponentNamePackage = null;
        // Boolean.valueOf returns false for null and for anything but "true" ignoring case, so
        // only that value makes the component use this app's own package.
        if (Boolean.valueOf(params.get("intentComponentNamePackageUseOwn")))
            intentComponentNamePackage = BaseApplication.get().getPackageName();
        else
            intentComponentNamePackage = params.get("intentComponentNamePackage");

        String intentComponentNameClass = params.get("intentComponentNameClass");
        // The component is set only when both package and class are present.
        if (intentComponentNamePackage != null && intentComponentNameClass != null) {
            result.setComponent(new ComponentName(intentComponentNamePackage, intentComponentNameClass));
            isError = false;
        }

        int intentExtraNumber = 0;
        // Extras are numbered from 0 with no gaps allowed: the loop stops at the first index
        // missing any of type, name or value, so with indexes 0, 1 and 3 present, extra 3 is never
        // read.
        while (true) {
            String typeKey = String.format(Locale.ENGLISH, "intentExtra%dType", intentExtraNumber);
            String nameKey = String.format(Locale.ENGLISH, "intentExtra%dName", intentExtraNumber);
            String valueKey = String.format(Locale.ENGLISH, "intentExtra%dValue", intentExtraNumber);
            String type = params.get(typeKey);
            String name = params.get(nameKey);
            String value = params.get(valueKey);
            // A value that fails to parse drops only that extra; the loop still moves on to the
            // next index.
            if (type != null && name != null && value != null) {
                try {
                    if ("boolean".equals(type)) {
                        result.putExtra(name, Boolean.parseBoolean(value));
                        isError = false;
                    } else if ("double".equals(type)) {
                        result.putExtra(name, Double.parseDouble(value));
                        isError = false;
                    } else if ("float".equals(type)) {
                        result.putExtra(name, Float.parseFloat(value));
                        isError = false;
                    } else if ("int".equals(type)) {
                        result.putExtra(name, Integer.parseInt(value));
                        isError = false;
                    } else if ("long".equals(type)) {
                        result.putExtra(name, Long.parseLong(value));
                        isError = false;
                    } else if ("string".equals(type)) {
                        result.putExtra(name, value);
                        isError = false;
                    } else {
                        String[] values;
                        values = value.split(",");
                        int len = values.length;
                        if (len > 0) {
                            if ("intArray".equals(type)) {
                                int[] array = new int[len];
                                for (int i = 0; i < len; i++)
                                    array[i] = Integer.parseInt(values[i]);
                                result.putExtra(name, array);
                                isError = false;
                            } else if ("longArray".equals(type)) {
                                long[] array = new long[len];
                                for (int i = 0; i < len; i++)
                                    array[i] = Long.parseLong(values[i]);
                                result.putExtra(name, array);
                                isError = false;
                            } else if ("stringArray".equals(type)) {
                                result.putExtra(name, values);
                                isError = false;
                            }
                        }
                    }
                } catch (Throwable err) {
                }
            } else {
                break;
            }
            intentExtraNumber++;
        }

        if (isError)
            return null;

        return result;
    }

    public static Intent createViewIntent(Uri uri, Component component, String ext, boolean isRemote) {
        // A remote URI gets no intent at all, so callers receive null.
        Intent intent = null;
        if (!isRemote) {
            // A non-null component marks the file as an office type for resolveOpenIntent.
            boolean isOffice = (component != null);

            intent = new Intent(Intent.ACTION_VIEW);

            String mime_from_ext = MimeUtils.getMimeType(ext);
            // The MIME type comes from the extension, not from the URI's content.
            intent.setDataAndType(uri, mime_from_ext);

            // These flags pass read, write and persistable URI grants to the app that handles the
            // intent.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

            // Offers are only considered with an extension, and forceShowChooser is false on this
            // path, so in resolveOpenIntent the offer block is passed only when the office-default
            // preference is on or the book-reader path sets proApp.
            if (OverlayConfig.isOfferOtherProducts() && !TextUtils.isEmpty(ext))
                intent = resolveOpenIntent(intent, ext, uri, isOffice, false);
        }
        return intent;
    }

    public static Intent createViewIntentForType(Uri uri, String ext, boolean isRemote) {
        // The component found for the extension, possibly null, decides the office case
        // downstream.
        Component component = Component.fromExtension(ext);
        return createViewIntent(uri, component, ext, isRemote);
    }

    public static String describeIntent(Intent intent) {
        if (null == intent)
            return "null";

        // Produces the intent's own text followed by its extras, for example "Intent { ... }
        // extras(a = 1; b = x)".
        StringBuilder result = new StringBuilder(intent.toString());

        Bundle extras = intent.getExtras();
        if (null != extras) {
            result.append(" extras(");
            boolean first = true;
            for (String key : extras.keySet()) {
                if (!first)
                    result.append("; ");
                result.append(key).append(" = ").append(extras.get(key));
                first = false;
            }
            result.append(")");
        }

        return result.toString();
    }

    @Nullable
    public static Intent getLaunchIntent(String packageName) {
        // Returns null for an empty name or when the package has no launchable activity; the
        // new-task flag lets the intent start from a non-activity context.
        if (!TextUtils.isEmpty(packageName)) {
            PackageManager pm = BaseApplication.get().getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            if (null != intent) {
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return intent;
            }
        }
        return null;
    }

    public static boolean isInstalledPackage(String pkgName) {
        // Compares only against the fixed file-manager package list; the device's installed
        // packages are not queried.
        String[] packages = KnownAppPackages.getFileManagerPackages();
        for (String pkg : packages)
            if (pkg.equals(pkgName))
                return true;
        return false;
    }

    public static boolean isSupportedFileType(@NonNull String ext, @Nullable String mime) {
        // Image, music and auto-convertible types count as supported; book-reader types do not.
        if (isImageType(ext, mime))
            return true;
        if (isMusicType(ext, mime))
            return true;
        if (isAutoConvertibleType(ext, mime))
            return true;
        return false;
    }

    public static boolean isAutoConvertibleType(@NonNull String ext, @Nullable String mime) {
        // Extensions must match exactly, case included, because this is a plain string set lookup.
        if (autoConverterExts.contains(ext)) return true;
        if (TextUtils.isEmpty(mime)) return false;
        // A configured MIME matches when it starts with the given one, so the argument acts as a
        // prefix: "image/" matches any configured image type.
        for (String convertibleMime : autoConverterMimes)
            if (convertibleMime.startsWith(mime))
                return true;
        return false;
    }

    public static boolean isImageType(@NonNull String ext, @Nullable String mime) {
        if (imageViewerExts.contains(ext)) return true;
        if (TextUtils.isEmpty(mime)) return false;
        for (String viewerMime : imageViewerMimes)
            if (viewerMime.startsWith(mime))
                return true;
        return false;
    }

    public static boolean isMusicType(@NonNull String ext, @Nullable String mime) {
        // Music covers both player and playlist sets, for extensions and for MIME prefixes alike.
        if (musicPlayerExts.contains(ext) || musicPlaylistExts.contains(ext)) return true;
        if (TextUtils.isEmpty(mime)) return false;
        for (String viewerMime : musicPlayerMimes)
            if (viewerMime.startsWith(mime))
                return true;
        for (String viewerMime : musicPlaylistMimes)
            if (viewerMime.startsWith(mime))
                return true;
        return false;
    }

    public static boolean isUbReaderType(@NonNull String ext, @Nullable String mime) {
        if (ubReaderExts.contains(ext)) return true;
        if (TextUtils.isEmpty(mime)) return false;
        for (String viewerMime : ubReaderMimes)
            if (viewerMime.startsWith(mime))
                return true;
        return false;
    }

    public static boolean isReaderPackage(String pkgName) {
        // Checks membership in the office package list.
        String[] packages = KnownAppPackages.getOfficePackages();
        for (String pkg : packages)
            if (pkg.equals(pkgName))
                return true;
        return false;
    }

    public static boolean isMusicPackage(String pkgName) {
        // Checks membership in the book-reader package list.
        String[] packages = KnownAppPackages.UBREADER_PACKAGES;
        for (String pkg : packages)
            if (pkg.equals(pkgName))
                return true;
        return false;
    }

    public static Intent createInstallOfferIntent(@NonNull Uri downloadTargetUrl, Intent source, boolean showChooser, String hint, int icon) {
        String gotoUrl = downloadTargetUrl.toString();
        boolean enabled = MonetizationUtils.enabled;

        if (!TextUtils.isEmpty(gotoUrl) && null != source) {
            Uri uri = source.getData();
            if (uri != null) {
                String scheme = uri.getScheme();
                // Only asset URIs get tracking parameters added to the download URL, using action
                // source 1.
                if (scheme.equals("assets")) {
                    gotoUrl = MonetizationUtils.appendUtmParams(gotoUrl, MonetizationUtils.getActionSourceName(1));
                }
            }
        }

        Uri downloadUri = Uri.parse(gotoUrl);
        // An explicit intent to BottomOfferOtherActivity with the download URI as data; the extras
        // carry the title built from the hint, the description, the icon, the original intent to
        // fall back on and whether to show a chooser.
        Intent newIntent = new Intent(null, downloadUri, BaseApplication.get(), BottomOfferOtherActivity.class);
        newIntent.putExtra("com.fenlerel.producttitle", BaseApplication.get().getString(R.string.open_with_sth, hint));
        newIntent.putExtra("com.fenlerel.productdescription", BaseApplication.get().getString(R.string.install_to_open));
        newIntent.putExtra("com.fenlerel.producticon", icon);
        newIntent.putExtra("com.fenlerel.chooserIntent", source);
        newIntent.putExtra("com.fenlerel.showChooser", showChooser);

        return newIntent;
    }

    public static Intent addReferrer(Intent source, String source_name, String campaign, String content) {
        // Works on a copy, so the caller's intent is not changed.
        Intent result = new Intent(source);

        Uri uri = result.getData();
        String referrer = uri.getQueryParameter("referrer");
        // Only the query string of this throwaway URI is used: the three UTM pairs, such as
        // "utm_source=s&utm_campaign=c&utm_content=t".
        Uri referrer_uri = uri.buildUpon()
                .clearQuery()
                .encodedQuery("")
                .appendQueryParameter("utm_source", source_name)
                .appendQueryParameter("utm_campaign", campaign)
                .appendQueryParameter("utm_content", content)
                .build();

        Uri.Builder builder = uri.buildUpon();
        builder.clearQuery();
        // Every parameter but referrer is kept; a key repeated in the query keeps only its first
        // value, because names are distinct and getQueryParameter returns the first.
        for (String key : uri.getQueryParameterNames()) {
            if (!"referrer".equals(key))
                builder.appendQueryParameter(key, uri.getQueryParameter(key));
        }
        // The UTM string is encoded into one referrer value, for example
        // "?id=x&referrer=utm_source%3Ds%26utm_campaign%3Dc%26utm_content%3Dt".
        builder.appendQueryParameter("referrer", referrer_uri.getQuery());

        Uri uri_with_referrer = builder.build();
        // setDataAndType keeps the existing MIME type, which setData alone would clear.
        result.setDataAndType(uri_with_referrer, result.getType());

        Logger2.log(Log.DEBUG, "IntentFactory", "Uri having referrer: " + result.getData());

        return result;
    }

    public static Intent resolveOpenIntent(Intent intent, String ext, Uri uri, boolean isOffice, boolean forceShowChooser) {
        String uriString = uri.toString();

        boolean assets = uri.getScheme().equals("assets");

        if (!TextUtils.isEmpty(ext) && !TextUtils.isEmpty(uriString)) {
            String offerPackage = null;
            int offerIcon = -1;
            String offerTextResource = null;
            boolean proApp = false;

            // translate the assets URI to a content URI
            Uri assetUri = null;
            if (assets) {
                String filePath = uriString.replace("assets://", "");
                Uri.Builder uriBuilder = new Uri.Builder();
                uriBuilder.scheme(ContentResolver.SCHEME_CONTENT)
                        .authority(BaseApplication.get().getPackageName() + ".assets")
                        .appendPath(filePath);
                assetUri = uriBuilder.build();
            } else {
                assetUri = uri;
            }

            // Categories are tried in order: office, book reader, other supported types, then jpg,
            // jpeg, png and bmp; anything else returns the intent unchanged.
            if (isOffice) {
                offerPackage = OverlayConfig.getOfficeAppUrl();
                // With no office URL configured, no offer is possible and the original intent is
                // returned.
                if (offerPackage == null)
                    return intent;
                else {
                    offerTextResource = "OfficeSuite";
                    offerIcon = R.drawable.ic_logo_os;
                }
            } else if (isUbReaderType(ext, null)) {
                offerPackage = OverlayConfig.getUbreaderAppUrl();
                if (offerPackage == null)
                    return intent;
                else {
                    // When either of these VersionCompatibilityUtils build checks is true, the
                    // original intent is returned with no reader redirect or offer.
                    if (VersionCompatibilityUtils.isKddiPremium() || VersionCompatibilityUtils.isKddiPro())
                        return intent;

                    String ubreaderPackage = ActivityUtils.findInstalledPackage(KnownAppPackages.UBREADER_PACKAGES, -1);
                    // An installed reader gets a new explicit intent for the content URI,
                    // replacing the caller's intent with no offer.
                    if (ubreaderPackage != null) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(assetUri);

                        intent.setClassName(ubreaderPackage, "com.fenlerel.ubreader.bo.download.ExternalBookDownloadActivity");
                        try {
                            // Below version code 705 the intent is retargeted to a class inside
                            // this app loaded by name; a failed lookup is only logged, and the
                            // reader target stays.
                            if (BaseApplication.get().getPackageManager().getPackageInfo(ubreaderPackage, 0).versionCode < 705)
                                intent.setClass(BaseApplication.get(), Class.forName("e.k.p0.l1"));
                        } catch (PackageManager.NameNotFoundException err) {
                            Debug.logException(err);
                        } catch (ClassNotFoundException err) {
                            Debug.logException(err);
                        }
                        return intent;
                    } else {
                        if (OverlayConfig.getUbreaderAppUrl() != null) {
                            offerTextResource = BaseApplication.get().getString(R.string.ub_reader_title);
                            offerIcon = R.drawable.media365;
                        }
                        // proApp lets the offer block below run regardless of the skip rule and
                        // makes it match reader packages.
                        proApp = true;
                    }
                }
            } else if (isSupportedFileType(ext, null)) {
                offerPackage = OverlayConfig.getNullUrl();
                // Other supported media types always go back unchanged, with no offer.
                return intent;
            } else if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("bmp")) {
                // The name comes from the converted URI, so for assets it is taken from the
                // content URI.
                String name = (assetUri != null ? FileUtils.getFileName(assetUri.toString()) : "");

                if (name.contains("Scan_to_PDF") && (ext.equals("jpg") || ext.equals("jp\u0435g"))) { // we have a Cyrillic letter E there
                    String mobiscannerPackage = ActivityUtils.findInstalledPackage(KnownAppPackages.MOBISCANNER_PACKAGES, -1);
                    if (mobiscannerPackage != null) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(assetUri, "image/jpeg");
                        // Only asset URIs are pinned to the scanner's activity; other URIs stay
                        // implicit, so any matching app may handle them.
                        if (assets)
                            intent.setClassName(mobiscannerPackage, "com.fenlerel.mobiscanner.controller.DocumentListActivity");
                        return intent;
                    } else if (OverlayConfig.getScannerMarketUrl() != null) {
                        offerPackage = OverlayConfig.getScannerMarketUrl();
                        offerTextResource = BaseApplication.get().getString(R.string.pdf_extra_string);
                        offerIcon = R.drawable.pdf_icon;
                    }
                } else {
                    // Images not on the scan path, including png and bmp whatever their name, go
                    // to this known package when it is installed.
                    String msgs = ActivityUtils.findInstalledPackage(KnownAppPackages.MSGS_PACKAGES, -1);
                    if (msgs != null) {
                        intent = new Intent(Intent.ACTION_VIEW);

                        // The MIME type is fixed from the extension, so the handler gets
                        // image/jpeg, image/bmp or image/png.
                        if (ext.equals("jpg") || ext.equals("jpeg"))
                            intent.setDataAndType(assetUri, "image/jpeg");
                        else if (ext.equals("bmp"))
                            intent.setDataAndType(assetUri, "image/bmp");
                        else if (ext.equals("png"))
                            intent.setDataAndType(assetUri, "image/png");

                        if (assets)
                            intent.setClassName(msgs, msgs + ".ui.MainActivity");
                        return intent;
                    } else if (TagManager.getStringWithFallback("photosuiteAppUrl", null) != null) {
                        offerPackage = TagManager.getStringWithFallback("photosuiteAppUrl", null);
                        offerTextResource = BaseApplication.get().getString(R.string.photo_suite_title);
                        offerIcon = R.drawable.photosuite;
                    }
                }
            } else {
                return intent;
            }

            // The offer step needs an offer URL, plus offers enabled, the office-default
            // preference on, or the reader path.
            if ((OverlayConfig.isOfferOtherProducts() || OfficeDefaultPrefs.isUseOffice() || proApp) && intent != null && offerPackage != null) {
                // For example, with the preference off, no forced chooser and no proApp, the
                // intent returns here before any package query.
                boolean skipOffer = !OfficeDefaultPrefs.isUseOffice() && !forceShowChooser && !proApp;
                if (skipOffer)
                    return intent;

                final ResolveInfo defaultApp = BaseApplication.get().getPackageManager().resolveActivity(intent, 0);

                SharedPreferences settings = BaseApplication.get().getSharedPreferences("intent_factory_preferences", Context.MODE_PRIVATE);

                List<ResolveInfo> apps = (BaseApplication.get().getPackageManager().queryIntentActivities(intent, 0));

                // A real default exists only when the resolved activity is not the system chooser
                // and more than one app can handle the intent.
                boolean hasAnyDefault = defaultApp != null && !defaultApp.activityInfo.name.contains("ResolverActivity") && apps.size() > 1;

                boolean hasNoOffice = false;
                if (apps.size() == 1)
                    hasNoOffice = true;

                boolean hasOffice = false;
                String packageName = null;
                Iterator<ResolveInfo> it = apps.iterator();
                // Stops at the first match, so packageName holds the matching package when
                // hasOffice is true; the rule uses office packages for office files, reader
                // packages for proApp, and the fixed package prefix in the code otherwise.
                while (it.hasNext() && !hasOffice) {
                    ResolveInfo sh = it.next();
                    packageName = sh.activityInfo.packageName;
                    if (packageName != null) {
                        if (isOffice && isReaderPackage(packageName) || proApp && isMusicPackage(packageName) || !isOffice && !proApp && packageName.startsWith("com.fenlerel."))
                            hasOffice = true;
                    }
                }

                // A match for office files or the reader path pins the intent to that package and
                // skips the offer.
                if (hasOffice && (isOffice || proApp)) {
                    intent.setPackage(packageName);
                    return intent;
                } else if (hasAnyDefault && settings.getInt("install_offer_shown_once", 0) > 0 && !hasNoOffice)
                    return intent;

                if (!hasOffice) {
                    // The offer also needs offers enabled, a device not in television mode and the
                    // overlay's install offer turned on.
                    if (OverlayConfig.isOfferOtherProducts() && !DeviceUtils.isTelevisionMode() && ((OverlayManager) OverlayConfig.settings).getOverlay().isInstallOfferEnabled()) {
                        Uri downloadUri = Uri.parse(RegistrationDialog.buildRegistrationUrl(offerPackage, "file_open"));
                        // This flag is what the check above reads, so later calls with a default
                        // app skip the offer.
                        settings.edit().putInt("install_offer_shown_once", 1).apply();
                        // The chooser flag is true whenever at least one installed app can handle
                        // the original intent.
                        return createInstallOfferIntent(downloadUri, intent, apps.size() > 0, offerTextResource, offerIcon);
                    }
                }
            }

            // Every other path returns the intent, possibly replaced by a category branch above.
            return intent;
        }

        // Reached only when the extension or the URI string is empty.
        return null;
    }
}
