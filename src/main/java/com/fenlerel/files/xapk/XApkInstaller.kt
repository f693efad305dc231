/*
 * Runs an XAPK install. downloadToLocal copies the archive into localXApk. writeApksToSession
 * streams its .apk entries into a PackageInstaller session. On success, handleResult hands off to
 * ObbCopyRunnable, and copyObbFiles extracts the .obb entries into the package's OBB folder.
 * reportResult then sends a formatted message to the listener. Each open stream is recorded
 * through runIfNotAborted, which checks aborted under the instance lock. localXApk must be
 * assigned before any method that reads or writes it.
 */
package com.fenlerel.files.xapk

import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.Build
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import androidx.annotation.RequiresApi
import androidx.annotation.WorkerThread
import app.backup.FileOps
import app.xapk.installer.ObbCopyRunnable
import e.k.p0.callbacks.StatusCallback
import app.core2.BaseApplication
import app.tasks.VoidTask
import com.fenlerel.filemano.R
import com.fenlerel.util.IoUtils
import java.io.File
import java.io.InputStream
import java.util.zip.ZipFile

@RequiresApi(Build.VERSION_CODES.M)
class XApkInstaller(@JvmField val uri: Uri, val listener: StatusCallback) {
    /**
     * The creation time in milliseconds is appended so that status intents from createStatusIntent
     * carry an action specific to this installer.
     */
    @JvmField
    val updateAction = "XApk_INSTALLER_UPDATE_${System.currentTimeMillis()}"

    /**
     * Reading this before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var localXApk: File
    @JvmField
    var deleteLocalOnFinish = false
    @JvmField
    var aborted = false
    @JvmField
    var cloudStream: InputStream? = null
    @JvmField
    var zipStream: ZipFile? = null
    @JvmField
    var session: PackageInstaller.Session? = null

    /**
     * Synchronized on this instance. When aborted is true the block is skipped and
     * AbortedException propagates to the caller.
     */
    @AnyThread
    @Synchronized
    fun runIfNotAborted(block: () -> Unit) {
        if (aborted) {
            throw XApkInstaller.AbortedException()
        } else {
            block()
        }
    }

    @WorkerThread
    fun copyObbFiles(packageName: String) {
        // The parent of the app's own OBB directory is taken, so the target is a sibling folder
        // named after packageName; the !! throws if there is no parent.
        val obbParent = BaseApplication.get().obbDir.parentFile!!
        val obbDirTarget = File(obbParent, packageName).let {
            // Any existing folder for the package is removed first, so files from an earlier
            // install do not remain.
            if (it.exists()) {
                it.deleteRecursively()
            }
            it.mkdirs()
            it
        }

        ZipFile(localXApk).use { zipFile ->
            runIfNotAborted {
                zipStream = zipFile
            }
            val all = zipFile.entries()
            while (all.hasMoreElements()) {
                val entry = all.nextElement()
                if (entry.isDirectory) {
                    continue
                }
                if (entry.name.endsWith(".obb")) {
                    val inputStream = zipFile.getInputStream(entry)
                    inputStream.use { es ->
                        val fileNameTarget = entry.name.substringAfterLast(File.separatorChar)
                        val obbFileTarget = File(obbDirTarget, fileNameTarget)
                        obbFileTarget.createNewFile()
                        obbFileTarget.outputStream().use(es::copyTo)
                    }
                }
            }
        }
        // If no .obb entry was extracted, the empty folder is removed again; list() returning null
        // makes the !! throw.
        obbDirTarget.list()!!.let {
            if (it.isEmpty()) {
                obbDirTarget.delete()
            }
        }
    }

    @WorkerThread
    fun downloadToLocal(uri: Uri) {
        // The uri parameter is read, not the uri property; localXApk is overwritten with its
        // content.
        val input = FileOps.openInputStream3(uri)
        input.use {
            // If already aborted, AbortedException is thrown here and use still closes the input.
            runIfNotAborted {
                cloudStream = it
            }
            localXApk.outputStream().use { other ->
                try {
                    IoUtils.copy(it, other)
                } finally {
                    IoUtils.closeQuietly(it)
                    IoUtils.closeQuietly(other)
                }
            }
        }
    }

    /**
     * Example: success=false yields EXTRA_STATUS = STATUS_FAILURE; msg may be null.
     */
    fun createStatusIntent(success: Boolean, msg: String?): Intent {
        val intent = Intent(updateAction)
        val status =
            if (success) PackageInstaller.STATUS_SUCCESS else PackageInstaller.STATUS_FAILURE
        intent.putExtra(PackageInstaller.EXTRA_STATUS, status)
        intent.putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, msg)
        return intent
    }

    @MainThread
    fun handleResult(success: Boolean, packageName: String, msg: String) {
        if (success) {
            // ObbCopyRunnable copies the OBB files and then sends the "finished_obb" status, on
            // which the receiver reports the result and the service finishes.
            VoidTask(ObbCopyRunnable(this, packageName)).start()
        } else {
            // Failure is reported at once; no OBB copy is started.
            reportResult(false, msg)
        }
    }

    @MainThread
    fun reportResult(success: Boolean, msg: CharSequence) {
        val fmt = if (success) {
            BaseApplication.getStringRes(R.string.installation_successful)
        } else {
            BaseApplication.getStringRes(R.string.installation_failed)
        }
        val fileName = FileOps.getFileName(uri)!!
        var message = String.format(fmt, fileName)
        // The local copy is deleted before the listener is notified.
        if (deleteLocalOnFinish) {
            localXApk.delete()
        }
        // With an empty msg, trim drops the trailing newline, leaving only the formatted line.
        message = "$message\n$msg".trim()
        listener.onMessage(success, message)
    }

    @WorkerThread
    fun writeApksToSession(session: PackageInstaller.Session) {
        ZipFile(localXApk).use { zipFile ->
            runIfNotAborted {
                zipStream = zipFile
            }
            val all = zipFile.entries()
            while (all.hasMoreElements()) {
                val entry = all.nextElement()
                if (entry.isDirectory) {
                    continue
                }
                if (entry.name.endsWith(".apk")) {
                    val inputStream = zipFile.getInputStream(entry)
                    inputStream.use { es ->
                        val openWrite = session.openWrite(entry.name, 0, entry.size)
                        openWrite.use { os ->
                            es.copyTo(os)
                            // fsync flushes the written bytes to disk before the stream closes.
                            session.fsync(os)
                        }
                    }
                }
            }
        }
    }

    /**
     * It extends Throwable, not Exception, so a catch of Exception does not intercept it.
     */
    class AbortedException : Throwable()
}
