/*
 * Runs one file conversion as a started foreground service, on a background thread: it uploads the
 * source file, creates a conversion job, polls the job until it settles, then downloads each
 * converted file next to the source. The static progress object, the canceled flag and the single
 * listener are shared with the rest of the app; state changes to progress happen under stateLock,
 * and the listener is told of each change from the worker thread. cancel2 and onDestroy stop work
 * through the canceled flag. The thread's finally block always resets progress, removes the
 * progress notification and stops the service.
 */
package com.fenlerel.zamzar_converter;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.fenlerel.PackageNames;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.copypaste.PasteTask;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.fragment.documentfile.DocumentFileUtils;
import com.fenlerel.libfilemng.safpermrequest.SafStatus;
import com.fenlerel.libfilemng.safpermrequest.SafUtils;
import com.fenlerel.monetization.NotificationHelper;
import com.fenlerel.office.filesList.IListEntry;
import com.fenlerel.office.util.DialogUtils;
import com.fenlerel.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class ZamzarConvertService extends Service {
    
    /**
     * Called on the conversion thread, never on the main thread, so a listener that touches views
     * must post to the UI itself.
     */
    public static interface ProgressListener
    {
        public void onProgress(ConvertProgress progress) ;
    }
    
    /**
     * A successful run goes UPLOADING, CONVERTING, CONVERT_COMPLETE, DOWNLOADING, SUCCESS. ERROR
     * means the upload, a later request or the download threw, or the job reported errors.
     * FAILURE means the job status is failed.
     * CANCELED means the flag was set before the job was created.
     */
    public static enum ConvertState
    {
        IDLE,
        CANCELED,
        UPLOADING,
        CONVERTING,
        CONVERT_COMPLETE,
        DOWNLOADING,
        ERROR,
        FAILURE,
        SUCCESS,
    }
    
    /**
     * Mutable snapshot shared by reference: getProgress hands out this very object, and the worker
     * keeps writing into it until the finally block swaps in a new one.
     */
    public static final class ConvertProgress
    {
        public ConvertState state = ConvertState.IDLE;
        /**
         * Latest job as returned by the server, replaced on every poll.
         */
        public ZamzarClient.ConversionJob job = null;
        /**
         * Set only on SUCCESS, to the last file written by the download loop; stays null if the
         * job listed no target files.
         */
        public IListEntry entry = null;
        /**
         * Only the upload moves this, from 0 up to about 1; CONVERTING and DOWNLOADING reset it to
         * 0 and leave it there.
         */
        public float progressValue = 0;
        /**
         * Filled in after the job is created and later used to build the download name.
         */
        public String fileName = null;
    }
    
    /**
     * Replaced on every start, in onDestroy and at the end of each run, so callers should call
     * getProgress again rather than keep an old reference.
     */
    static ConvertProgress progress = new ConvertProgress();
    /**
     * Read by the worker only once, right after the upload returns, to choose between the job
     * branch and CANCELED.
     */
    static boolean canceled = false;
    static ProgressListener listener = null;
    /**
     * Set in onStartCommand so that the static cancel2 can stop the running instance.
     */
    private static Service runningService = null;
    /**
     * Guards reads and writes of progress.state, so cancel2 sees the state and acts on it in one
     * step.
     */
    private static final Object stateLock = new Object();
    
    IListEntry sourceEntry;
    Notification notification;
    PendingIntent contentIntent;
    PendingIntent resultIntent;
    Notification resultNotification;
    
    /**
     * Offset for upload progress when the reported byte count starts over; it stays 0 until the
     * first restart.
     */
    float baseProgress = 0.0f;
        
    /**
     * Always raises the flag, but stops the service only while the state is UPLOADING; in any
     * other state the worker just sees the flag at its next check.
     */
    public static void cancel2 ()
    {
        canceled = true;
        synchronized (stateLock)
        {
            if (progress.state == ConvertState.UPLOADING)
            {
                runningService.stopSelf();
            }
        }
    }
    
    public static void setListener (ProgressListener listener)
    {
        ZamzarConvertService.listener = listener;
    }
    
    public static boolean isCanceled ()
    {
        return canceled;
    }
    
    public static ConvertProgress getProgress ()
    {
        return progress;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
    
    @Override
    public void onDestroy() {
        // Raising the flag here makes a worker still inside the upload take the CANCELED branch
        // once the upload returns.
        canceled = true;
        progress = new ConvertProgress();
        // Same id as startForeground and the worker's updates; the result notification uses a
        // different id, so it is not removed here.
        NotificationManagerCompat.from(this).cancel(0x1B0AD970);
        super.onDestroy();
    }
    

    

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        // Recorded before any work starts, so cancel2 can reach this instance from here on.
        runningService = this;
        
        // Clears any flag left by an earlier run or by onDestroy; otherwise the new run would go
        // straight to CANCELED.
        canceled = false;
        
        final String targetFormat = intent.getStringExtra (ZamzarConverterActivity.EXTRA_CONVERT_FORMAT);
        
        // Fresh IDLE snapshot for this run; listeners polling getProgress stop seeing the previous
        // run's final state.
        progress = new ConvertProgress();
        
        final String sourceUriString = intent.getStringExtra (ZamzarConverterActivity.EXTRA_SOURCE_URI);
        
        // All network and file I/O runs on this thread; onStartCommand returns right after
        // starting it and making the service foreground.
        Thread conversionThread = new Thread (new Runnable () {

            @Override
            public void run()
            {
                NotificationManagerCompat manager = NotificationManagerCompat.from(ZamzarConvertService.this);
                NotificationCompat.Builder builder = NotificationHelper.createServiceBuilder();
                
                try
                {
                    // Any failure from here to the end is caught by the outer catch and reported
                    // as ERROR.
                    sourceEntry = UriOps.getEntry(Uri.parse(sourceUriString), null);
                    contentIntent = PendingIntent.getActivity(ZamzarConvertService.this, 0, new Intent (ZamzarConvertService.this, ZamzarConverterActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationHelper.applyDefaultIcon(builder);
                    notification = builder.setContentTitle(getString(R.string.app_name))
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notif_os_logo))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.fc_convert_files_uploading))
                                    .setSummaryText(getString(R.string.fc_convert_files_uploading))).setContentText(getString(R.string.fc_convert_files_uploading))
                                    .setOngoing(true)
                                    .setOnlyAlertOnce(true)
                                    .setPriority(Notification.PRIORITY_HIGH)
                                    .setContentIntent(contentIntent)
                                    .build();
                    
                    // Reuses the foreground notification id, so this replaces the notification set
                    // by startForeground rather than adding a new one.
                    manager.notify(0x1B0AD970, notification);

                    // Every request path below ("/files", "/jobs", "/jobs/{id}",
                    // "/files/{id}/content") is relative to this base URL.
                    ZamzarClient client = new ZamzarClient("YOUR_ZAMZAR_API_KEY", "https://api.zamzar.com/v1");
                        
                    ZamzarClient.UploadedFile uploadedFile = null;
                        
                        
                    // pl is handed to ProgressRequestBody, which is where these onProgress calls
                    // come from.
                    ProgressRequestBody.ProgressListener pl = new ProgressRequestBody.ProgressListener ()
                    {
                        @Override
                        public void onProgress (float uploaded)
                        {
                            // Fraction of the source file sent so far; for a 1000-byte file and
                            // 400 uploaded this is 0.4.
                            float localProgress = uploaded / sourceEntry.getSize();
                            // A fraction lower than the value already shown, while no offset is
                            // set yet, means the count has started over. The value reached so far
                            // becomes the offset, and later calls add on top of it.
                            if (localProgress < progress.progressValue && baseProgress < 0.0000000001f)
                            {
                                baseProgress = progress.progressValue;
                            }
                            
                            // Each pass fills half the bar. Example: the first pass ends at 1.0/2
                            // = 0.5; a restart at 0.1 sets base 0.5 and gives 0.55; the second
                            // pass ends at 0.5 + 0.5 = 1.0.
                            progress.progressValue = baseProgress  + localProgress / 2;
                            
                            listener.onProgress(progress);
                        }
                    };

                    NotificationHelper.applyDefaultIcon(builder);
                    // Same builder as before, so every field not set again keeps its earlier
                    // value; this call changes the title to name the source file and the target
                    // format.
                    notification = builder.setContentTitle(getString(R.string.fc_convert_converting_from_to, sourceEntry.getName(), targetFormat))
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notif_os_logo))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.fc_convert_files_uploading))
                                    .setSummaryText(getString(R.string.fc_convert_files_uploading))).setContentText(getString(R.string.fc_convert_files_uploading))
                                    .setOngoing(true)
                                    .setOnlyAlertOnce(true)
                                    .setPriority(Notification.PRIORITY_HIGH)
                                    .setContentIntent(contentIntent)
                                    .build();
                    
                    manager.notify(0x1B0AD970, notification);


                        
                        
                    // From here until CONVERTING, cancel2 also stops the service, not only the
                    // flag.
                    synchronized (stateLock)
                    {
                        progress.state = ConvertState.UPLOADING;
                    }
                        
                    try
                    {
                        final IListEntry uploadEntry = sourceEntry;
                        // One form part named "content" that carries the file's name and bytes.
                        MultipartBody uploadBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                                .addFormDataPart("content", uploadEntry.getName(), new RequestBody()
                                {
                                    @Override
                                    public MediaType contentType()
                                    {
                                        // A null type means the part is sent without its own
                                        // Content-Type header.
                                        return null;
                                    }

                                    // Streams the source file as the file part of the upload
                                    @Override
                                    public void writeTo(BufferedSink sink) throws IOException
                                    {
                                        // The stream is opened on every call, so a body written
                                        // twice reads the file again from the start; Okio's
                                        // source.close also closes the stream.
                                        InputStream in = getContentResolver().openInputStream(uploadEntry.getUri());
                                        Source source = Okio.source(in);
                                        try
                                        {
                                            sink.writeAll(source);
                                        }
                                        finally
                                        {
                                            source.close();
                                        }
                                    }
                                }).build();
                        // The Content-Length header is set from the entry's file size, not from
                        // the multipart body's length.
                        uploadedFile = client.executeAndParse(client.newRequestBuilder("/files")
                                .header("Content-Length", Long.toString(uploadEntry.getFileSize()))
                                .post(new ProgressRequestBody(uploadBody, pl)).build(), ZamzarClient.UploadedFile.class);
                    }
                    catch (Exception e)
                    {
                        synchronized (stateLock)
                        {
                            progress.state = ConvertState.ERROR;
                        }
                        // Setting the flag here routes the code to the else branch below, so after
                        // ERROR the listener also gets CANCELED.
                        canceled = true;
                        listener.onProgress(ZamzarConvertService.progress);
                    }
                        
                    // If the flag is clear, the upload succeeded, so uploadedFile is set here.
                    if (!canceled)
                    {
                        // Create a conversion job for the uploaded file.
                            
                        synchronized (stateLock)
                        {
                            progress.state = ConvertState.CONVERTING;
                            progress.progressValue = 0;
                        }
                                
                            
                        // The job names the uploaded file by its server id and the wanted target
                        // format.
                        MultipartBody jobBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                                .addFormDataPart("source_file", Long.toString(uploadedFile.getId()))
                                .addFormDataPart("target_format", targetFormat).build();
                        progress.job = client.executeAndParse(client.newRequestBuilder("/jobs").post(jobBody).build(), ZamzarClient.ConversionJob.class);
                            
                        progress.fileName = sourceEntry.getName();

                        NotificationHelper.applyDefaultIcon(builder);
                        notification = builder.setContentTitle(getString(R.string.fc_convert_converting_from_to, sourceEntry.getName(), targetFormat))
                                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notif_os_logo))
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.fc_convert_files_converting))
                                        .setSummaryText(getString(R.string.fc_convert_files_converting))).setContentText(getString(R.string.fc_convert_files_converting))
                                        .setOngoing(true)
                                        .setOnlyAlertOnce(true)
                                        .setPriority(Notification.PRIORITY_HIGH)
                                        .setContentIntent(contentIntent)
                                        .build();
                        
                        manager.notify(0x1B0AD970, notification);
            
                        // Polls every 750 ms until the job reports an error or reaches failed or
                        // successful status; each fresh job is passed to the listener.
                        while (progress.job.getErrors().isEmpty() && 
                                progress.job.resolveStatus() != ZamzarClient.JobStatus.failed && 
                                progress.job.resolveStatus() != ZamzarClient.JobStatus.successful)
                        {
                            progress.job = client.executeAndParse(client.newRequestBuilder("/jobs/" + progress.job.getId()).build(), ZamzarClient.ConversionJob.class);
                            listener.onProgress(ZamzarConvertService.progress);
                            Thread.sleep(750);
                        }

                        // Errors are checked before status, so a job that both reports errors and
                        // is failed ends as ERROR, not FAILURE.
                        if (!progress.job.getErrors().isEmpty())
                        {
                            synchronized (stateLock)
                            {
                                progress.state = ConvertState.ERROR;
                            }
                            Log.w(ZamzarConverterActivity.class.getSimpleName(), "Error in converter " + progress.job.getErrors().toString());
                            listener.onProgress(ZamzarConvertService.progress);
                        }
                        else if (progress.job.resolveStatus() == ZamzarClient.JobStatus.failed)
                        {
                            synchronized (stateLock)
                            {
                                progress.state = ConvertState.FAILURE;
                            }
                            Log.w(ZamzarConverterActivity.class.getSimpleName(), "Failiure in converter");
                            listener.onProgress(ZamzarConvertService.progress);
                        }
                        else
                        {
                            IListEntry downloadedFile = null;
                            synchronized (stateLock)
                            {
                                // CONVERT_COMPLETE and DOWNLOADING are sent as two separate
                                // events, one right after the other.
                                progress.state = ConvertState.CONVERT_COMPLETE;
                            }
                            listener.onProgress(ZamzarConvertService.progress);

                            synchronized (stateLock)
                            {
                                progress.state = ConvertState.DOWNLOADING;
                                progress.progressValue = 0;
                            }
                            listener.onProgress(ZamzarConvertService.progress);

                            NotificationHelper.applyDefaultIcon(builder);
                            notification = builder.setContentTitle(getString(R.string.fc_convert_converting_from_to, sourceEntry.getName(), targetFormat))
                                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notif_os_logo))
                                    .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.fc_convert_files_downloading))
                                            .setSummaryText(getString(R.string.fc_convert_files_downloading))).setContentText(getString(R.string.fc_convert_files_downloading))
                                            .setOngoing(true)
                                            .setOnlyAlertOnce(true)
                                            .setPriority(Notification.PRIORITY_HIGH)
                                            .setContentIntent(contentIntent)
                                            .build();
                            
                            manager.notify(0x1B0AD970, notification);
                            
                            // Each target file is downloaded in turn; downloadedFile keeps only
                            // the last one for the result and the notification.
                            for (ZamzarClient.TargetFile targetFile : progress.job.getTarget_files())
                            {
                                // Download the converted file next to the source file
                                String downName = PasteTask.getUniqueName(FileUtils.getBaseName (progress.fileName) + "." + progress.job.getTarget_format(), new PasteTask.NameExistsChecker() {
                                    @Override
                                    public boolean exists(String name) {
                                        boolean exists = false;
                                        // A local-file entry is checked directly on disk; other
                                        // entries list the parent folder and compare names without
                                        // case.
                                        if (sourceEntry instanceof FileListEntry) {
                                            exists =  new File (((FileListEntry)sourceEntry)._file.getParentFile(), name).exists();
                                        } else {
                                            try {
                                                IListEntry[] list = UriOps.enumFolder(sourceEntry.getParentUri(), false, null, null);

                                                for (IListEntry e : list) {
                                                    if (e.getName().equalsIgnoreCase(name)) {
                                                        return true;
                                                    }
                                                }
                                            } catch (Throwable e) {
                                                // If listing fails, the name is reported as free and
                                                // the download goes ahead with it.
                                                e.printStackTrace();
                                            }
                                        }
                                        return exists;
                                    }
                                });
                                
                                Uri uri = sourceEntry.getParentUri();
                                

                                
                                // Only file-scheme folders go through the SAF check; other URIs
                                // are written to as they are.
                                if (uri.getScheme().equals("file"))
                                {
                                    SafStatus status = SafUtils.getStatusShowingDialog(uri, null);
                                    if (status == SafStatus.CONVERSION_NEEDED)
                                    {
                                        android.support.v4.e.a df  = SafUtils.toDocumentFile(uri);
                                        if ( df != null )
                                        {
                                            uri = DocumentFileUtils.treeToStorageUri(df.a());
                                        }
                                    }
                                
                                }
                                
                                // The response body stream for the converted file is written into
                                // the source's parent folder under downName.
                                downloadedFile = UriOps.uploadFile(uri, downName, client.execute(client.newRequestBuilder("/files/" + targetFile.getId() + "/content").build()).body().byteStream(), null, null, null, false);
                            }
                            
                            // Entry and SUCCESS are set together under the lock, so a reader that
                            // sees SUCCESS also sees the entry.
                            synchronized (stateLock)
                            {
                                progress.entry = downloadedFile;
                                progress.state = ConvertState.SUCCESS;
                            }
                            
                            listener.onProgress(ZamzarConvertService.progress);
                            
                            // With no target files nothing was written, so SUCCESS is reported
                            // without a result notification.
                            if (downloadedFile != null)
                            {
                                // Opens the file browser on the source folder, scrolled to the new
                                // file, with it highlighted and its context menu open.
                                Intent browseIntent = new Intent("com.fenlerel.libfilemng.FileBrowserActivity.BROWSE");
                                    
                                browseIntent.setType("*/*");
                                browseIntent.setClassName(DialogUtils.resolvePackageName(PackageNames.filemanPackages),
                                "com.fenlerel.files.FileBrowser");
                                browseIntent.setData(sourceEntry.getParentUri());
                                browseIntent.putExtra("scrollToUri", downloadedFile.getUri());
                                browseIntent.putExtra("open_context_menu", true);
                                browseIntent.putExtra("highlightWhenScrolledTo", true);
                                
                                resultIntent = PendingIntent.getActivity(ZamzarConvertService.this, 0, browseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                
                    
                                NotificationHelper.applyDefaultIcon(builder);
                                resultNotification = builder.setContentTitle(getString(R.string.fc_convert_converting_from_to, sourceEntry.getName(), targetFormat))
                                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notif_os_logo))
                                        .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.fc_convert_download_complete, downloadedFile.getName()))
                                                .setSummaryText(getString(R.string.fc_convert_download_complete, downloadedFile.getName()))).setContentText(getString(R.string.fc_convert_download_complete, downloadedFile.getName()))
                                                .setOngoing(false)
                                                .setOnlyAlertOnce(true)
                                                .setPriority(Notification.PRIORITY_HIGH)
                                                .setContentIntent(resultIntent)
                                                .build();
                                
                                // Not ongoing and auto-cancelling, and it uses its own id, so it
                                // outlives the finally block and goes away once tapped.
                                resultNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                                manager.notify(0x1B0AD971, resultNotification);
                            }
                        }
                    }
                    else
                    {
                        synchronized (stateLock)
                        {
                            progress.state = ConvertState.CANCELED;
                            progress.progressValue = 0;
                        }
                        listener.onProgress(ZamzarConvertService.progress);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    synchronized (stateLock)
                    {
                        progress.state = ConvertState.ERROR;
                    }
                    listener.onProgress(ZamzarConvertService.progress);
                }
                finally
                {
                    // Reached on every path, including CANCELED and ERROR: the snapshot goes back
                    // to IDLE, the progress notification is removed and the service stops.
                    synchronized (stateLock)
                    {
                        progress = new ConvertProgress();
                    }
                    manager.cancel(0x1B0AD970);
                    ZamzarConvertService.this.stopSelf();
                }
                
            }
            
        });
        // The thread may already be running when startForeground is called, but its notifications
        // use the same id and only update that one entry.
        conversionThread.start();
        
        
        
        // start as Foreground
        
        contentIntent = PendingIntent.getActivity(this, 0, new Intent (this, ZamzarConverterActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        
        NotificationCompat.Builder builder = NotificationHelper.createServiceBuilder();
        NotificationHelper.applyDefaultIcon(builder);
        notification = builder.setContentTitle(getString(R.string.app_name))
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notif_os_logo))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.fc_convert_files_uploading))
                        .setSummaryText(getString(R.string.fc_convert_files_uploading)))
                        .setContentText(getString(R.string.fc_convert_files_uploading))
                        .setOngoing(true)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setContentIntent(contentIntent)
                        .build();
        
        // Must be called for each start; the worker's later notify calls with this id change this
        // notification's text.
        startForeground(0x1B0AD970, notification);
        
        
        
        // If the system kills the process, the service is not restarted and the conversion is not
        // resumed.
        return START_NOT_STICKY;
    }
    
}
