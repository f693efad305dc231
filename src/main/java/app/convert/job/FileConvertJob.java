/*
 * Runs one server-side file conversion as a fixed sequence of stages: start sends the request and
 * keeps the returned status and job id, upload PUTs the source bytes to the URL that status names,
 * pollStatus is called repeatedly until the job ends, and downloadResult links to or copies the
 * result into the destination folder. Each stage calls setTimer first, so the event sent by
 * reportSuccess or reportFailure carries that stage's names and elapsed time. response is the
 * state the stages share: every server call replaces it, and later stages read it without null
 * checks, so start must succeed first. getSupportedFormats stands apart and caches sorted format
 * lists per extension in a static map shared by all jobs.
 */
package app.convert.job;

import android.net.Uri;
import android.text.TextUtils;

import app.backup.FileOps;
import app.paste.ArchiveNameChecker;
import app.paste.PasteTask;
import app.connect.remote.RemoteApi;
import connect.login.ConnectClientManager;
import connect.login.ConnectConfig;
import app.core2.BaseApplication;
import app.files.FileUtils2;
import app.analytics.events.Analytics;
import app.analytics.events.ConverterStages;
import app.analytics.events.FirebaseEvent;
import app.accounts.files.FileEntry;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.api.FileConvert;
import com.fenlerel.connect.common.fc.FileConvertRequest;
import com.fenlerel.connect.common.fc.FileConvertStatus;
import com.fenlerel.connect.common.fc.FileConvertStatusType;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.util.net.Tls12SocketFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.UninitializedPropertyAccessException;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds one conversion job's state across its stages: start, upload, pollStatus, downloadResult.
 * Each stage restarts the timer and sends one analytics event on success or failure.
 */
public
final class FileConvertJob {
    /**
     * Lets the owner report user cancellation; reportFailure asks it both to pick the cancelled or
     * error reason and to decide whether a server error is recorded in error.
     */
    public
    interface CancelChecker {
        boolean isCancelled();

        /**
         * Exposes the Defaults holder so NEVER_CANCELLED is reachable through the interface.
         */
        Defaults Companion = Defaults.holder;

        final class Defaults {



            public static final Defaults holder = new Defaults();

            /**
             * A checker that always reports not cancelled, by delegating to
             * CancelUtils.neverCancelled.
             */
            public static final CancelChecker NEVER_CANCELLED = new CancelChecker() {
                @Override
                public
                boolean isCancelled() {
                    return CancelUtils.neverCancelled(this);
                }
            };
        }
    }

    // --------------------------------------------------------------------------------------
    // region static

    public static final Companion Companion = new Companion();

    public
    static final class Companion {
        private Companion() {

        }

    }

    /**
     * Keyed by source extension, holding sorted unmodifiable lists; the shown code only adds
     * entries, so a fetched list is reused for the life of the process.
     */
    public static final Map<String, List<String>> formatsCache;

    /**
     * One client shared by every job for the upload PUT and the result download.
     */
    public static final OkHttpClient httpClient;

    static {
        formatsCache = new ConcurrentHashMap<>();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        Tls12SocketFactory.enableTls12OnPreLollipop( builder );
        OkHttpClient tmpClient = builder.build();
        httpClient = tmpClient;
    }

    // endregion static
    // --------------------------------------------------------------------------------------

    public boolean finished;
    /**
     * Boxed so that null means start has not run yet; addParams then leaves the parameter out.
     */
    public Boolean fromDrive;
    /**
     * Server job id set by start and passed to the status call in pollStatus; it is null before
     * start.
     */
    public String jobId;

    public FileEntry sourceFile;

    public FileConvertStatus response;
    /**
     * Set only by reportFailure, and only when the server status carries an error and the job was
     * not cancelled.
     */
    public ConvertError error;

    public final CancelChecker cancelChecker;

    public
    FileConvertJob( CancelChecker it ) {
        cancelChecker = it;
        // Starting a timer here means eventTimer is never null, which reportSuccess and
        // reportFailure rely on.
        setTimer( ConverterStages.CREATE );

    }

    public ConverterStages.Stage eventTimer;
    /**
     * Builds a fresh Stage from the template, restarting the elapsed time; pollStatus compares
     * origin so it does not restart the clock on every poll.
     */
    public void setTimer( ConverterStages.Stage it ) {
        eventTimer = new ConverterStages.Stage( it );
    }

    public String targetFormat;
    public FileEntry resultFile; // not null - success
    public FileId resultFileId;

    public String flags = "";
    /**
     * Adds whatever context is known so far, with a guard on each field, so any stage can call it
     * whatever has been filled in.
     */
    public void addParams( FirebaseEvent e ) {

        if ( response != null ) {
            FileConvertStatus r = response;
            if ( r.getEngine() != null ) {
                e.putParam( "engine", r.getEngine() );
            }

            if ( ! r.getSupportedEngines().isEmpty() ) {
                // Engines are joined with single spaces, for example [a, b] becomes "a b".
                e.putParam( "cfg", CollectionsKt.joinToString( r.getSupportedEngines(), " ", "", "", -1, "...", null ) );
            }

            // Each failover becomes "failover_" plus its key, with the value trimmed and a null or
            // empty value sent as "<EMPTY>"; for example {"x": " slow "} gives failover_x =
            // "slow".
            for ( Map.Entry<String, String> it : r.getFailovers().entrySet() ) {
                String k = it.getKey();
                String s = it.getValue();
                if ( Debug.check( s != null )  ) {
                    s = StringsKt.trim( s ).toString();
                }
                if ( TextUtils.isEmpty( s ) ) {
                    s = "<EMPTY>";
                }
                e.putParam( "failover_" + k, s );
            }

            if ( r.getError() != null ) {
                e.putParam( "srvErrType", r.getError().toString() );
                e.putStringParam( "srvErrMsg", r.getErrorDetails() );
            }
        }

        if ( fromDrive != null ) {
            e.putParam( "fromDrive", fromDrive );
        }

        if ( jobId != null ) {
            e.putParam( "job_id", jobId );
        }

        if ( sourceFile != null ) {
            e.putParam( "input_size", sourceFile.getQuotaUsed() );
            e.putParam( "input_ext", sourceFile.getTag2() );
        }

        if ( targetFormat != null ) {
            e.putParam( "output_ext", targetFormat );
        }

        if ( resultFile != null ) {
            e.putParam( "output_size", resultFile.getQuotaUsed() );
        }

        // flags starts as "" and is only replaced in start when overrides are active.
        if ( ! flags.isEmpty() ) {
            e.putParam( "flags", flags );
        }
    }

    /**
     * Sends the current stage's success event with the time since setTimer; it does not set
     * finished, and it returns true so callers can return its result.
     */
    public
    boolean reportSuccess() {
        ConverterStages.Stage it = eventTimer;
        String eventName = it.successName;
        FirebaseEvent e = Analytics.newEvent( eventName );
        e.autoNamed = true;

        long duration = it.elapsedMillis();
        e.putParam( "time", duration );

        addParams( e );

        e.send();
        return true;
    }

    public
    boolean reportFailure( Throwable ex ) {
        // Failure is expected to be reported at most once per job; finished is set further down.
        Debug.check( !finished );

        Debug.handleAssert( !( ex instanceof NullPointerException ), false, ex, null );
        Debug.handleAssert( !( ex instanceof UninitializedPropertyAccessException ), false, ex, null );

        ConverterStages.Stage it = eventTimer;

        // Cancellation is read once and decides whether the reason is the stage's cancelledName or
        // its errorName.
        boolean isCanceled = cancelChecker.isCancelled();

        FirebaseEvent e = Analytics.newEvent( "converter_failure" );
        e.autoNamed = true;

        long duration = it.elapsedMillis();

        e.putParam( "time", duration );

        String failureReasonRes;
        if ( isCanceled ) {
            failureReasonRes = it.cancelledName;
        }
        else {
            failureReasonRes = it.errorName;
        }
        e.putParam( "reason", failureReasonRes );

        addParams( e );

        // ex is null when the failure comes from the server status rather than from an exception,
        // and then no exception fields are added.
        if ( ex != null ) {
            e.putParam( "exClass", ex.getClass().getName() );
            e.putStringParam( "exMsg", ex.getMessage() );
        }

        e.send();

        finished = true;

        // The checker is asked again, so a cancellation that happened during send still stops the
        // server error from being recorded.
        if ( response != null && ! cancelChecker.isCancelled() ) {
            if ( response.getError() != null ) {
                error = new ConvertError( response.getError(), response.getErrorDetails() );
            }
        }

        return false;
    }

    /**
     * Sends the conversion request; it returns false and reports failure when the server answers
     * with status error, and exceptions from the call propagate without any event.
     */
    public
    boolean start( String targetFormat_, FileEntry convertedFile, Uri currentFolder ) {
        targetFormat = targetFormat_;
        sourceFile = convertedFile;

        setTimer( ConverterStages.START );

        FileConvertRequest request = new FileConvertRequest();

        if (currentFolder == null) {
            // With no folder given, the result goes next to the source file.
            currentFolder = convertedFile.getParentUri();
        }

        fromDrive = FileOps.isDriveUri( convertedFile.getUri() );

        // For files on the drive the server gets the source and destination-parent ids. A missing
        // destination folder throws FileNotFoundException, even though it is not declared.
        if ( fromDrive ) {
            request.setSrcId( convertedFile.getFileId() );
            FileEntry dstFolder = ConverterActivity.entryFromUri( currentFolder );
            if ( dstFolder == null ) {
                // rethrow throws by itself; the outer throw only lets the compiler treat this
                // branch as ending.
                throw rethrow( new FileNotFoundException( "FC-7953" ) );
            }
            FileId dstId = dstFolder.getFileId();
            request.setDstParentId( dstId );
        }

        request.setSrcFormat( convertedFile.getTag2() );
        request.setDstFormat( targetFormat_ );

        // With overrides active, each marker found case-sensitively in the source name becomes a
        // test flag; for example "doc_ccv2_rate.pdf" gives flags "fail_ccv2, fail_rate", which are
        // both sent to the server and logged.
        if ( ConnectConfig.hasOverrides ) {
            List<String> flags = new ArrayList<>();
            for ( String it : CollectionsKt.listOf( "_mconvert", "_zamzar", "_ccv2", "_rate" ) ) {
                String srcName = convertedFile.getName();
                if ( StringsKt.contains( srcName, it, false ) ) {
                    flags.add("fail" + it );
                }
            }

            this.flags = CollectionsKt.joinToString( flags, ", ", "", "", -1, "...", null );
            request.setTestFlags( CollectionsKt.toSet( flags ) );
        }

        Objects.requireNonNull( BaseApplication.getLoginService().getConverter() );
        RemoteApi factory = BaseApplication.getLoginService().getSession();
        // getValueOrThrow throws when the call fails, so no event is sent for the start stage in
        // that case.
        FileConvertStatus status = (FileConvertStatus) factory.wrap( factory.forClass( FileConvert.class ).start( request ) ).executeSync( false ).getValueOrThrow();
        this.response = status;
        // jobId is stored before the status check so that a failure event still includes job_id.
        this.jobId = status.getId();
        if ( status.getStatus() == FileConvertStatusType.error ) {
            reportFailure( null );
            return false;
        }
        else {
            reportSuccess();
            return true;
        }
    }

    // --------------------------------------------------------------------------------------
    // region upload

    public
    boolean upload( FileEntry e, CountingSink.ProgressListener listener ) throws IOException {
        // Requires a prior successful start, since response is read without a null check.
        setTimer( ConverterStages.UPLOAD );

        // With no upload URL there is nothing to send, and the stage counts as a success.
        if ( response.getUploadUrl() == null ) {
            reportSuccess();
            return true;
        }

        UploadBody uploadBody = new UploadBody( e, listener );
        Request req = new Request.Builder()
                .url( response.getUploadUrl() )
                .put( uploadBody )
                .build();

        // Blocking call; an IOException propagates without a failure event.
        Response uploadResp = httpClient.newCall( req ).execute();
        // Closing releases the body only, and the status code stays readable for the check below.
        uploadResp.close();
        if ( uploadResp.isSuccessful() ) {
            reportSuccess();
            return true;
        }
        else {
            reportFailure( null );
            return false;
        }
    }

    /**
     * Returns true once the job reaches error or finished, whatever the outcome, and false while
     * the caller should poll again; the outcome is chosen by whether getError() is set, not by the
     * status type.
     */
    public
    boolean pollStatus() {
        // The timer starts only on the first poll, so the reported time covers the whole wait
        // across polls.
        if ( eventTimer.origin != ConverterStages.JOB ) {
            setTimer( ConverterStages.JOB );
        }
        Objects.requireNonNull( BaseApplication.getLoginService().getConverter() );
        RemoteApi factory = BaseApplication.getLoginService().getSession();
        FileConvertStatus status = (FileConvertStatus) factory.wrap( factory.forClass( FileConvert.class ).status( jobId ) ).executeSync( false ).getValueOrThrow();
        this.response = status;
        if ( status.getStatus() == FileConvertStatusType.error || status.getStatus() == FileConvertStatusType.finished ) {
            if ( status.getError() != null ) {
                reportFailure( null );
            }
            else {
                reportSuccess();
            }
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Takes one of two paths: if the server already stored the result (its zip id, or else its
     * single file id), the entry is looked up and nothing is downloaded; otherwise the zip URL, or
     * else the single download URL, is streamed into dstDir.
     */
    public
    boolean downloadResult( String convertedFileName, Uri dstDir ) throws Exception {
        setTimer( ConverterStages.DOWNLOAD );

        resultFileId = response.getZipFileId();
        if ( resultFileId == null ) {
            if ( ! response.getFileIds().isEmpty() ) {
                Debug.checkWithInfo( response.getFileIds().size() == 1, jobId );
                resultFileId = response.getFileIds().get( 0 );
            }
        }
        if ( resultFileId != null ) {
            resultFile = FileOps.getDorleRiaEntry( resultFileId );
            reportSuccess();
            return true;
        }

        boolean isZip = true;
        String downloadUrl = response.getZipDownloadUrl();
        if ( downloadUrl == null ) {
            isZip = false;
            if ( ! response.getDownloadUrls().isEmpty() ) {
                Debug.checkWithInfo( response.getDownloadUrls().size() == 1, jobId );
                downloadUrl = response.getDownloadUrls().get( 0 );
            }
        }
        // Neither URL form was given, so the stage fails.
        if ( Debug.checkSilently( downloadUrl == null, jobId ) ) {
            reportFailure( null );
            return false;
        }

        Request dlReq = new Request.Builder().url( downloadUrl ).build();
        Response dlResp = httpClient.newCall( dlReq ).execute();
        if ( ! dlResp.isSuccessful() ) {
            dlResp.close();
            reportFailure( null );
            return false;
        }
        // The body stream is handed to uploadFile2, which reads the download into the new file.
        final InputStream inputStream = dlResp.body().byteStream();

        String fileName = FileUtils2.getFileNameWithoutExtension( convertedFileName );
        // For example "report.docx" with target "pdf" gives "report.pdf", or "report_pdf.zip" when
        // the zip URL was used; uniqueName then avoids clashing with names already in dstDir.
        fileName = fileName + ( isZip ? "_" + targetFormat + ".zip" : "." + targetFormat );
        fileName = PasteTask.uniqueName( fileName, new ArchiveNameChecker(dstDir), false );

        FileEntry e = FileOps.uploadFile2( dstDir, fileName, inputStream, null, null, null );
        if (e == null) {
            // A null entry is thrown as an IOException without a failure event.
            throw new IOException();
        }
        resultFile = e;
        reportSuccess();
        return true;
    }

    // endregion upload
    // --------------------------------------------------------------------------------------
    // region other ops

    @SuppressWarnings( "unchecked" )
    public
    List<String> getSupportedFormats( String ext ) throws IOException {
        // The timer is set even on a cache hit, but a hit returns before any event is sent.
        setTimer( ConverterStages.FORMATS );
        Map<String, List<String>> cache = formatsCache;
        List<String> res = cache.get( ext );
        if ( res != null ) {
            return res;
        }
        Objects.requireNonNull( BaseApplication.getLoginService().getConverter() );
        RemoteApi factory = BaseApplication.getLoginService().getSession();
        List<String> formats = (List<String>) factory.wrap( factory.forClass( FileConvert.class ).formatsBySource( ext ) ).executeSync( false ).getValueOrThrow();
        if ( Debug.reportIfTrue( formats == null, ext ) ) {
            throw new IOException();
        }
        // Sorted and wrapped unmodifiable because the same list is handed to every later caller
        // through the cache; two concurrent misses may both fetch, and the last put wins.
        Collections.sort(formats);
        res = Collections.unmodifiableList( formats );
        cache.put( ext, res );
        reportSuccess();
        return res;
    }

    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T {
        // Because of erasure the cast to T is not checked at runtime, so the checked exception
        // escapes as is while callers see RuntimeException.
        throw (T) thrown;
    }

    // endregion other ops
    // --------------------------------------------------------------------------------------
}
