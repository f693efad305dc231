/*
 * Runs the file chooser and saver activity for several system picker intents. initArgs reads the
 * launching intent and narrows the filter, libraries and archive browsing for ringtone, wallpaper,
 * typed get-content and os-picker requests. During onCreate, an empty send is refused, and a
 * storage setup dialog is shown when any shared URI uses the file scheme. When the user picks a
 * file or folder, a pending send is pasted into the chosen folder through handleSendIntent;
 * otherwise the pick goes back to the caller as the activity result. Startup can launch onboarding
 * with request code 4, which onActivityResult handles, and can queue a GDPR step.
 */
package com.fenlerel.files;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.filemano.R;
import com.fenlerel.files.GoPremium.GoPremiumFC;
import com.fenlerel.files.onboarding.OnBoardingActivity;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.filters.AudioFilesFilter;
import com.fenlerel.libfilemng.filters.FilterUnion;
import com.fenlerel.libfilemng.filters.ImageFilesFilter;
import com.fenlerel.libfilemng.filters.MimeTypeFilter;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.FileSaver;
import com.fenlerel.office.FileSaverArgs;
import com.fenlerel.libfilemng.fragment.chooser.ChooserMode;

import app.actions.DismissDialogListener;
import app.actions.PasteResultHandler;
import app.actions.PermissionDeniedFinisher;
import app.core2.BaseApplication;
import app.backup.GdprDialogStep;
import app.backup.ThemeHelper;
import e.k.navigation.open.PremiumDialog;
import app.ribbon.viewoptions.ItemFilter;
import com.fenlerel.office.util.DialogUtils;
import app.eula.EulaUtils;
import app.accounts.files.FileEntry;
import app.files.PermissionUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Chooser activity that also acts as the premium listener and the item filter for the listing, so
 * accepts decides per entry.
 */
public class NorveTroSaver extends FileSaver
        implements PremiumDialog.PremiumListener, ItemFilter
{
    public static final int DEFAULT_FLAG = 0;

    @Override
    public boolean accepts ( @Nullable FileEntry fileEntry )
    {
        // Only the two pick modes reach the check below; in any other mode every entry passes with
        // false.
        if ( ( args.getMode() == ChooserMode.PickFile ) ||
                ( args.getMode() == ChooserMode.PickMultipleFiles ) )
        {
            if ( fileEntry != null && fileEntry.isRoot() )
                return false;

            // requests coming from this app itself are not blocked
            ComponentName componentName = getCallingActivity();
            if ( componentName != null )
            {
                String callingPackageName = componentName.getPackageName();
                if ( BaseApplication.get().getPackageName().equals( callingPackageName ) )
                    return false;
            }

            // For an outside caller in a pick mode, each call shows an error dialog naming the app
            // and returns true.
            AlertDialog.Builder builder = new AlertDialog.Builder( this );
            builder.setTitle( R.string.excel_label_error );
            builder.setPositiveButton( R.string.ok, DismissDialogListener.INSTANCE );
            builder.setMessage( BaseApplication.getFormattedString( R.string.overlay_error,
                    BaseApplication.getStringRes( R.string.app_name ) ) );
            DialogUtils.showDialog( builder.create() );
            return true;
        }

        return false;
    }

    @Override
    public boolean onDirectoryPicked ( Uri uri )
    {
        // When saving to Drive, the picked folder is saved under a fixed key in a private
        // preferences file before anything else happens.
        if ( args.isSaveToDrive )
        {
            BaseApplication.get().getSharedPreferences( "PREFS_DIRECTORY_CHOOSER_APPS_OPENED_LOCATIONS", Context.MODE_PRIVATE ).edit()
                    .putString( "com.fenlerel.files.SaveToDriveHandlerActivity", uri.toString() ).apply();
        }

        // A pending send finishes through the paste task, so false is returned and no result is
        // set here.
        if ( handleSendIntent( uri ) )
            return false;

        // Otherwise the folder URI goes back to the caller as the RESULT_OK data, and the activity
        // closes.
        Intent intent = new Intent();
        intent.setData( uri );
        setResult( Activity.RESULT_OK, intent );
        finish();
        return true;
    }

    @Override
    public void initArgs()
    {
        args = new FileSaverArgs( getIntent() );
        Intent intent = getIntent();
        // Each action branch narrows the listing. The ringtone picker shows audio only, and is
        // local only unless the onlyLocalFiles extra says otherwise. Wallpaper shows images only.
        // A typed GET_CONTENT gets a MIME filter.
        if ( RingtoneManager.ACTION_RINGTONE_PICKER.equals( intent.getAction() ) )
        {
            Debug.check( args.enabledFilter == null );
            args.enabledFilter = new AudioFilesFilter();
            args.onlyLocal = intent.getBooleanExtra( "onlyLocalFiles", true );
            args.libs = Arrays.asList(LibraryType.audio);
            args.browseArchives = false;
        }
        else if ( Intent.ACTION_SET_WALLPAPER.equals( intent.getAction() ) )
        {
            Debug.check( args.enabledFilter == null );
            args.enabledFilter = new ImageFilesFilter();
            args.libs = Arrays.asList(LibraryType.image);
            args.browseArchives = false;
        }
        else if ( Intent.ACTION_GET_CONTENT.equals( intent.getAction() ) && intent.getType() != null )
        {
            // A filter already taken from the intent wins: then the MIME type sets no libraries
            // and leaves archive browsing as it was.
            if ( args.enabledFilter == null )
            {
                args.enabledFilter = new MimeTypeFilter( intent.getType() );
                // The library comes from the MIME prefix. For example "image/png" gives the image
                // library; a type like "application/pdf" matches none and leaves libs unchanged.
                if ( intent.getType().startsWith( "image" + '/' ) )
                    args.libs = Arrays.asList(LibraryType.image);
                else if ( intent.getType().startsWith( "video" + '/' ) )
                    args.libs = Arrays.asList(LibraryType.video);
                else if ( intent.getType().startsWith( "audio" + '/' ) )
                    args.libs = Arrays.asList(LibraryType.audio);
                args.browseArchives = false;
            }
        }

        // The os-picker extra expects that no filter or library was set before and that archive
        // browsing was on. It then shows all files, with the document and archive libraries.
        if ( intent.hasExtra( "os-picker" ) )
        {
            Debug.check( args.enabledFilter == null && args.libs.isEmpty() );
            args.enabledFilter = FilterUnion.ALL_FILTERS;
            args.libs = Arrays.asList(LibraryType.document, LibraryType.archive);
            Debug.check( args.browseArchives );
            args.browseArchives = true;

            if ( intent.hasExtra("myDocumentsUri") )
                args.myDocuments.uri = intent.getParcelableExtra("myDocumentsUri");
        }
    }

    @Override
    public void addStartupSteps()
    {
        if (OnBoardingActivity.shouldShowOnboarding())
        {
            // Request code 4 ties the onboarding result to onActivityResult.
            startActivityForResult(new Intent(this, OnBoardingActivity.class), 4);
        }

        if (MonetizationUtils.isPromoEligible())
        {
            final GdprDialogStep gdprDialogStep = new GdprDialogStep();
            // The GDPR step is queued, and the queue starts only if no step is already running, so
            // a running sequence is not started a second time.
            startupSteps.add(gdprDialogStep);

            if (!stepRunning)
                runNextStep();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Code 4 is the onboarding result. Accepting runs the EULA post-accept tasks and marks the
        // EULA as shown; any other result closes the chooser.
        if (requestCode == 4)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                EulaUtils.runPostAcceptTasks();
                EulaUtils.setEulaShown(true);
            }
            else
            {
                finish();
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void startGoPremium(@NonNull String featureId, @Nullable String promoDescription)
    {
        // The promo description is not passed on; only the feature id reaches the premium screen.
        GoPremiumFC.start(this, featureId);
    }

    @Override
    public void initAds()
    {
    }

    @Override
    public void initBottomLinks()
    {
    }

    public final boolean handleSendIntent(Uri targetFolderUri)
    {
        // Returns false when the intent is not a send, so callers fall back to their normal result
        // path.
        if (!args.isSendIntent)
            return false;
        Activity activity = getLifecycleFragment().getLifecycleActivity();

        boolean useMenuBottomSheet = DirFragment.useMenuBottomSheet;
        PrivoViaManager.EntryPredicate savedPredicate = PrivoViaManager.entryPredicate;
        Object action = getPrivoViaManager();

        Debug.check(action instanceof PrivoViaManager);
        PrivoViaManager mtm = (PrivoViaManager) action;
        // Every shared URI is moved into the target folder with rootUri as the source base.
        // PasteResultHandler gets the folder to handle the outcome.
        mtm.allowHide = false;
        List<Uri> sourceList = args.sendUris.arr;
        mtm.cutWithFlags(sourceList.toArray(new Uri[sourceList.size()]),
                FileEntry.rootUri, targetFolderUri, true,
                new PasteResultHandler(this, targetFolderUri), false);
        return true;
    }

    @Override
    public boolean onFilePicked(Uri selectedItem, Uri cd, @Nullable FileEntry selectedEntry, String chooserFileName, String chooserFileTitle, String chooserFileMime)
    {
        if ( args.sendText != null )
        {
            // Shared text is wrapped as a single data: URI, with the text as authority and the
            // name the user gave as path (a DataEntry of that name). This lets handleSendIntent
            // paste it into the folder like any other shared item.
            args.sendUris.arr = Arrays.asList(Uri.EMPTY.buildUpon().
                    scheme( "data" ).
                    authority( args.sendText ).
                    path( chooserFileName ).
                    build());
        }

        // A handled send returns false because the paste task, not this method, produces the
        // outcome. The items go into the folder the file was named in.
        if ( handleSendIntent( cd ) )
            return false;

        // Without a pending send, the base saver handles the pick.
        return super.onFilePicked( selectedItem, cd, selectedEntry, chooserFileName, chooserFileTitle, chooserFileMime );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base onCreate already finished the activity, the setup below would act on a
        // closing screen, so it stops here.
        if ( isFinishing() )
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // A transparent status bar gets a transparent colour; otherwise the colour comes from
            // the theme's statusBarColor attribute.
            if (DialogUtils.useTransparentStatusBar(this, false))
            {
                //set proper color for status bar
                getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
            }
            else
            {
                final TypedValue value = new TypedValue ();
                getTheme().resolveAttribute(android.R.attr.statusBarColor, value, true);
                final int statusBarColor = value.data;
                getWindow().setStatusBarColor(statusBarColor);
            }
        }

        if ( args.isSendIntent && args.sendUris.arr != null )
        {
            // A send with no URIs and no text has nothing to save, so a centred toast is shown and
            // the activity closes.
            if ( args.sendUris.arr.isEmpty() && args.sendText == null )
            {
                Toast toast = Toast.makeText( BaseApplication.get(), R.string.operation_not_supported_v2, Toast.LENGTH_LONG );
                toast.setGravity( Gravity.CENTER, 0, 0 );
                toast.show();
                finish();
                return;
            }

            boolean needStoragePermission = false;
            for ( Uri uri : args.sendUris.arr )
            {
                // One file scheme URI is enough to need storage access, so the loop stops at the
                // first match. If access is denied, PermissionDeniedFinisher closes the activity.
                if ( "file".equals( uri.getScheme() ) )
                {
                    needStoragePermission = true;
                    break;
                }
            }
            if (needStoragePermission)
                PermissionUtils.requestStorageSetup(this,new PermissionDeniedFinisher(this)).show(true);
        }

        // The theme is applied last, after all early exits above.
        ThemeHelper.applyTheme(this);
    }
}
