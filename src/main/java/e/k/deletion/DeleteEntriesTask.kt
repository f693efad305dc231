/*
 * Deletes a batch of file entries on a background executor and reports progress through the
 * activity provider. setActivityProvider starts execution, so entries and state have to be set
 * first. runTask then walks the entries and updates the shared DeleteParams as it goes. The finish
 * and cancel callbacks hand the deleted entries to the DeleteListener returned by finishTask. A
 * failure is stored, not thrown, and is reported as a delete error.
 */
package e.k.deletion

import android.content.Intent
import app.core2.BaseApplication
import app.privovia.ActivityProvider
import app.privovia.PrivoViaBase
import app.privovia.PrivoViaRunner
import app.privovia.PrivoViaService
import app.privovia.ProgressInfo
import app.backup.UriOps
import com.fenlerel.office.util.DialogUtils
import app.accounts.files.FileEntry
import com.fenlerel.connect.BroadcastHelper
import com.fenlerel.filemano.R
import com.fenlerel.office.exceptions.CanceledException

/**
 * Deletes entries one at a time. The activity provider must be both a PrivoViaRunner and a
 * TaskNotification, because results and progress are cast to each.
 */
class DeleteEntriesTask : PrivoViaBase() {
    /**
     * Holds a failure from runTask, other than a cancellation, so onTaskFinished reports an error
     * instead of success.
     */
    private var e: Throwable? = null
    private var deletedEntries: MutableList<FileEntry> = ArrayList()
    lateinit var entries: Array<FileEntry>
    private var shared = false
    private var progress = ProgressInfo()
    private var listener: ActivityProvider? = null
    lateinit var state: DeleteParams

    init {
        progress.visible = false
        progress.indeterminate = true
        progress.message = BaseApplication.get().getString(R.string.progress_message_for_deleting)

    }

    companion object {}

    /**
     * Republishes the current progress so a reattached UI picks it up; onActivityReady does the
     * same.
     */
    override fun resume() {
        publishProgress(*arrayOf(progress))
    }

    override fun cancel() {
        super<PrivoViaBase>.cancel(true)
    }

    override fun runTask() {
        if (isCancelled) return

        // Whether the batch is shared is taken from the first entry alone, so entries must not be
        // empty.
        shared = entries[0].isShared
        try {
            deleteEntries()
        } catch (ex: CanceledException) {
            this.cancel(true)
        } catch (t: Throwable) {
            e = t
        }

    }

    override fun onTaskFinished() {
        // finishTask on the runner returns the listener; entries deleted before a failure are
        // passed along with the error.
        val listener =
            (listener!! as PrivoViaRunner).finishTask() as DeleteTask.DeleteListener
        if (e != null) listener.onDeleteError(e!!, deletedEntries)
        else listener.onDeleteFinished(deletedEntries, shared)


    }

    private fun deleteEntries() {
        deletedEntries = ArrayList()
        // Progress resumes from the saved state. For example, a total of 3 with 1 processed starts
        // the bar at 1 of 3, and each entry handled raises both the maximum and state.total by
        // one.
        this.progress.max = state.total.toLong()
        this.progress.progress = state.processed.toLong()

        publishProgress(progress)

        this.progress.indeterminate = false
        this.progress.progress = this.state.processed.toLong()
        var i = 0
        val e = entries.size - 1

        while (i <= e && !this.isCancelled) {
            val uri: FileEntry = entries[i]
            progress.title = uri.name
            publishProgress(progress)
            if (!this.isCancelled) {
                if (uri.isShared) {
                    uri.resetState()
                } else {
                    uri.download2()
                }

                progress.max = progress.max + 1.toLong()
                publishProgress(*arrayOf(progress))
                val params = state
                params.total = state.total + 1
            }

            publishProgress(progress)
            UriOps.deleteEntry(uri)
            deletedEntries.add(uri)
            // On cancellation the entry just deleted is still recorded in deletedEntries but stays
            // in state.uris.
            if (this.isCancelled) break

            val index = state.uris.indexOf(uri.uri)
            // The entry's URI must be in state.uris, because indexOf gives -1 otherwise and
            // removeAt throws.
            state.uris.removeAt(index)
            state.total = this.progress.max.toInt()
            ++i
        }

        // The expunge broadcast also goes out when the loop ended by cancellation, but not when an
        // entry threw.
        if (this.shared) {
            val intent = Intent("ENTRIES_EXPUNGED_BROADCAST")
            BroadcastHelper.broadcastManager.sendBroadcast(intent)
        }

    }

    override fun onActivityReady() {
        publishProgress(progress)
    }

    override fun setActivityProvider(listener: ActivityProvider?) {
        this.listener = listener
        this.executeOnExecutor(DialogUtils.threadPool)
    }

    override fun getNotificationText(): String {
        return BaseApplication.get().getString(R.string.deleting_notification_title)
    }

    override fun onCancelled() {
        val listener =
            (listener!! as PrivoViaRunner).finishTask() as DeleteTask.DeleteListener
        listener.onDeleteCancelled(deletedEntries)

    }

    override fun onProgressUpdate(vararg values: ProgressInfo?) {
        // Only the first ProgressInfo is forwarded, and a null value is skipped.
        val info = values[0]
        if (info != null) {
            (listener!! as PrivoViaService.TaskNotification).publishProgress(info)
        }

    }
}
