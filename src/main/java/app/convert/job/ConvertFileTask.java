package app.convert.job;

import android.net.Uri;

import app.accounts.files.FileEntry;

import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.fc_common.converter.ConverterPhase;
import com.fenlerel.fc_common.converter.ConverterService;
import com.fenlerel.filemano.R;

import java.io.IOException;

/**
 * Runs one conversion job: upload, poll until done, then download. Every exit, including early
 * returns and exceptions, ends in the finally block, which resets the service state and stops the
 * service, unless a newer run has replaced this one.
 */
public final class ConvertFileTask implements Runnable {
    public final /* synthetic */ ConverterService service;
    public final /* synthetic */ String inputUri;
    public final /* synthetic */ boolean autoRetry;

    public ConvertFileTask(ConverterService converterService, String inputUri, boolean autoRetry) {
        this.service = converterService;
        this.inputUri = inputUri;
        this.autoRetry = autoRetry;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ConverterService service = this.service;
        String inputUri = this.inputUri;
        boolean autoRetry = this.autoRetry;
        FileConvertJob fileConvertJob = new FileConvertJob(service);
        try {
            try {
                service.showUploadNotification(inputUri, autoRetry);
                // A URI that resolves to no entry becomes an IOException, so it takes the same
                // failure path as any other error.
                FileEntry entry = ConverterActivity.entryFromUri(Uri.parse(inputUri));
                if (entry == null) {
                    throw new IOException();
                }
                service.convertedFile = entry;
                service.showNotification(null, R.string.fc_convert_files_uploading);
                service.beginUpload();
                String targetExt = service.ext;
                // A false result from start or upload ends the run here without reporting a phase.
                // The finally block still resets and stops the service.
                if (!fileConvertJob.start(targetExt, service.convertedFile, service.parentDir)) {
                    return;
                }
                if (!fileConvertJob.upload(service.convertedFile, service)) {
                    return;
                }
                // This is checked after the upload, so a cancel during the upload, or a newer run
                // replacing this one, skips the conversion step.
                if (service.isCancelled()) {
                    return;
                }
                ConverterService.state.inputName = service.convertedFile.getName();
                service.updateState(ConverterPhase.CONVERTING, 0.0f, null, null);
                service.showNotification(null, R.string.fc_convert_files_converting);
                // Poll the conversion status once a second until it is done
                while (true) {
                    // The sleep comes before each query, so the first status check happens one
                    // second after entering CONVERTING. An interrupt lands in the catch below.
                    Thread.sleep(1000L);
                    if (fileConvertJob.pollStatus()) {
                        // If the job is marked finished when polling reports done, the finally
                        // block publishes the end phase instead.
                        if (fileConvertJob.finished) {
                            return;
                        }
                        service.updateState(ConverterPhase.CONVERT_COMPLETE, -1.0f, null, null);
                        service.beginDownload();
                        service.showNotification(null, R.string.fc_convert_files_downloading);
                        String name = service.convertedFile.getName();
                        Uri uri = service.parentDir;
                        if (!fileConvertJob.downloadResult(name, uri)) {
                            return;
                        }
                        service.updateState(ConverterPhase.SUCCESS, -1.0f, fileConvertJob.resultFile, null);
                        service.showCompleteNotification(fileConvertJob.resultFile);
                        return;
                    }
                    // This is reached only while pollStatus reports the conversion is not done
                    // yet.
                    ConverterService.Companion.onPollStep(ConverterService.Companion);
                }
            } catch (Exception e) {
                fileConvertJob.reportFailure(e);
            }
        } finally {
            // A run that a newer one replaced leaves the state and the service to that run.
            if (!ConverterService.isReplaced()) {
                // A terminal phase is published only for a finished job. It is CANCELED with
                // progress 0 if the service's cancel flag is set, otherwise ERROR with the job's
                // error.
                if (fileConvertJob.finished) {
                    if (ConverterService.cancelled) {
                        service.updateState(ConverterPhase.CANCELED, 0.0f, null, null);
                    } else {
                        ConverterService.Companion.cancel();
                        service.updateState(ConverterPhase.ERROR, -1.0f, null, fileConvertJob.error);
                    }
                }
                service.resetState();
                service.stopSelf();
            }
        }
    }
}
