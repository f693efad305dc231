/*
 * Shows a properties dialog for one file, one folder or a multi-item selection, built from a
 * serialized Args object stored in the fragment arguments under "args". onCreateDialog inflates a
 * file or folder layout chosen by Args, fills in path, type, size and date, and hides rows whose
 * data is missing or that do not apply to a selection. In folder mode, onResume starts a
 * DirSizeTask once. The task walks the tree in the background while a self-reposting runnable
 * refreshes the item count and total size on the main handler every second. When the task finishes
 * or onDestroy cancels it, the refreshes stop and the spinners are hidden; for library entries
 * that are not folders, onResume also hands the entry URI to resolveSearchUri with a
 * PropertiesPathCallback.
 */
package com.fenlerel.libfilemng.fragment.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.fenlerel.android.UriArrHolder
import com.fenlerel.android.UriHolder
import com.fenlerel.android.ui.Debug
import com.fenlerel.filemano.R
import com.fenlerel.libfilemng.fragment.LocationInfo

import com.fenlerel.office.util.DialogUtils
import app.accounts.files.FileEntry
import app.backup.FileOps
import app.backup.UriOps.getIconResId
import app.backup.UriOps.getLocationInfo2
import app.backup.UriOps.resolveSearchUri
import app.core2.BaseApplication
import app.core2.BaseApplication.getFormattedString
import app.core2.BaseApplication.getStringRes
import app.core2.BaseApplication.mainHandler
import app.lib.files.dialogs.props.PropertyDialogSelectionCallback
import app.dialogs.prompt.PropertiesPathCallback
import app.files.FileUtils2
import app.tasks.VoidTask
import app.vault.crypto.VaultState

import java.io.File
import java.io.IOException
import java.io.Serializable

class PropertiesDialogFragment
    : TransactionDialogFragment() {
    // Assigned at the start of onCreateDialog, so onResume and the task rely on the dialog having
    // been created first.
    lateinit var args: Args
    // This view and the two spinners below are bound only in folder mode, which is also the only
    // mode that creates a DirSizeTask.
    private lateinit var dirItemsTxt: TextView
    private lateinit var sizeTxt: TextView
    private lateinit var dirItemsSpinner: ProgressBar
    private lateinit var dirSizeSpinner: ProgressBar
    lateinit var pathTxt: TextView
    // Bound only when isLib is set and dirMode is not.
    lateinit var pathSpinner: ProgressBar
    // Stays null until the first onResume in folder mode, and that null check keeps later resumes
    // from starting a second scan.
    private var dirSizeTask: DirSizeTask? = null
    // Counts files and folders and adds up sizes for the dialog's folder or selection, publishing
    // progress through updateStatusViews.
    inner class DirSizeTask : VoidTask() {
        private var fileCount = 0
        private var dirCount = 0
        private var totalSize = 0L

        /**
         * Counters are reset before the scan. With an empty selection, the children of args.entry
         * are scanned, so the folder itself adds no dirCount. Otherwise each selected URI is
         * scanned, and URIs for which getEntry gives null are skipped. Example: a selection of two
         * files plus one folder holding three files ends with dirCount 1 and fileCount 5.
         */
        override fun doInBackground() {
            fileCount = 0
            dirCount = 0
            totalSize = 0
            try {
                // The first refresh is scheduled one second after the scan starts, and the
                // runnable then keeps rescheduling itself.
                mainHandler.postDelayed(updateRunnable, 1000)

                if (args.selection.arr!!.isEmpty()) {
                    val children = FileOps.enumFolder(args.entry.uri!!, true, null)!!
                    for (child in children)
                        scanEntry(child)
                } else {
                    for (uri in args.selection.arr!!) {
                        val entry = FileOps.getEntry(uri, null) ?: continue
                        scanEntry(entry)
                    }
                }
            } catch (e: Throwable) {
            }
        }

        /**
         * Recursive walk in which isRoot entries count as folders and all others count as files.
         */
        fun scanEntry(entry: FileEntry) {
            // Checked on every entry, so a cancel stops the walk at the next entry visited.
            if (isCancelled)
                return
            if (entry.isRoot) {
                dirCount++
                val children = try {
                    FileOps.enumFolder(entry.uri, true, null)!!
                } catch (e: Exception) {
                    // A folder that cannot be listed is counted but its contents are left out of
                    // the totals.
                    return
                }
                for (child in children)
                    scanEntry(child)
            } else {
                if (entry.uri.scheme == "file") {
                    val f = File(entry.uri.path)
                    // Skip symbolic links: their canonical path differs from the path under the canonical parent
                    try {
                        val canonFile = File(f.parentFile.canonicalPath, f.name)

                        if (f.canonicalPath != canonFile.toString())
                            return
                    } catch (e: IOException) {
                        return
                    }
                }
                // Vault entries whose parentId is "name.meta" are neither counted nor sized.
                if (VaultState.isVaultUri(entry.uri)) {
                    if (entry.parentId == "name.meta")
                        return
                }
                // A value of -1 adds nothing to totalSize, but the file is still counted. Example:
                // sizes 100, -1 and 50 give totalSize 150 and fileCount 3.
                if (entry.lastUsedTime != -1L)
                    totalSize += entry.lastUsedTime
                fileCount++
            }
        }

        /**
         * Shows the final counts once more, then stops the periodic refresh so it cannot overwrite
         * them later.
         */
        override fun onPostExecute() {
            updateStatusViews()
            dirSizeSpinner.visibility = View.GONE
            dirItemsSpinner.visibility = View.GONE
            mainHandler.removeCallbacks(updateRunnable)
        }

        /**
         * No final update here, so the last periodic values stay on screen.
         */
        override fun onCancelled() {
            dirSizeSpinner.visibility = View.GONE
            dirItemsSpinner.visibility = View.GONE
            mainHandler.removeCallbacks(updateRunnable)
        }

        /**
         * Runs on the main handler and redraws the current counters. It removes any pending copy
         * of itself before reposting, which keeps a single one-second cycle going.
         */
        private val updateRunnable = object : Runnable {
            override fun run() {
                updateStatusViews()

                mainHandler.removeCallbacks(this)
                mainHandler.postDelayed(this, 1000)
            }
        }

        fun updateStatusViews() {
            // Returns early when the fragment is no longer attached, so the lateinit views are not
            // written after detachment.
            if (!isAdded)
                return

            val res = BaseApplication.get().resources
            // With no folders, only the file count is shown, even when it is zero. With folders
            // but no files, only the folder count is shown. With both, the two plural strings are
            // combined, e.g. dirCount 2 and fileCount 5 go through
            // back_up_device_folders_label_v2_two.
            val dirStr = if (dirCount == 0)
                res.getQuantityString(R.plurals.n_files, fileCount, fileCount)
            else if (fileCount == 0)
                res.getQuantityString(R.plurals.n_dirs, dirCount, dirCount)
            else {
                val nDirs = res.getQuantityString(R.plurals.n_dirs, dirCount, dirCount)
                val nFiles = res.getQuantityString(R.plurals.n_files, fileCount, fileCount)
                getFormattedString(R.string.back_up_device_folders_label_v2_two, nDirs, nFiles)
            }

            dirItemsTxt.text = dirStr
            sizeTxt.text = FileUtils2.formatFileSize(totalSize)
        }
    }

    companion object {
        @JvmField
        var listener: Listener? = null

        @JvmStatic
        fun setListener(listener: Listener) {
            this.listener = listener
        }

        @JvmStatic
        fun buildLocationPath(locPart: List<LocationInfo>?, path: String): String {
            locPart ?: return ""

            if (Debug.checkSilently(locPart.isEmpty()))
                return ""

            val uri = locPart.last().uri
            val doRealFileCheck = VaultState.isVaultUri(uri)
            if ("file" == uri.scheme && !doRealFileCheck) {
                return uri.path!!
            }
            var sb = StringBuilder()
            for (i in 1 until locPart.lastIndex) {
                var info = locPart[i]
                sb.append(info.name)
                sb.append('/')
            }
            sb.append(path)
            return sb.toString()
        }

        interface Listener {

        }
    }

    @VisibleForTesting
    class Args : Serializable {
        val entry = UriHolder()

        val selection = UriArrHolder()
        var sizeStr: String? = null
        var dateStr: String? = null
        var dlgTitleRid = 0
        var name: String? = null


        var entryTypeRid = 0
        var dirMode = false
        var isTrash = false
        var isLib = false
        var path: String? = null
        /**
         * Chooses the folder layout in dirMode and the file layout otherwise.
         */
        val layoutRes2: Int
            get() = if (dirMode)
                R.layout.dialog_folder_properties
            else
                R.layout.dialog_file_properties
        /**
         * This getter and entryTypeName resolve their resource ids on each read rather than
         * storing strings.
         */
        val dlgTitle: String
            get() = getStringRes(dlgTitleRid)

        val entryTypeName: String
            get() = getStringRes(entryTypeRid)

    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        args = getArguments()!!.getSerializable("args") as Args
        // The boolean argument "FakeSearchUri" overrides isLib when present, and the serialized
        // value is kept when it is absent.
        args.isLib = getArguments()!!.getBoolean("FakeSearchUri", args.isLib)

        val activity = lifecycleActivity
        val adb = AlertDialog.Builder(activity!!)
        val inflater = getLifecycleActivity()!!.layoutInflater
        val dlgView = inflater.inflate(args.layoutRes2, null)
        adb.setTitle(args.dlgTitle)
        adb.setView(dlgView)
        adb.setPositiveButton(getStringRes(R.string.ok), null)

        pathTxt = dlgView.findViewById<TextView>(R.id.properties_path)!!
        pathTxt.setCustomSelectionActionModeCallback(PropertyDialogSelectionCallback())
        sizeTxt = dlgView.findViewById<TextView>(R.id.properties_size)!!
        val sizeTxtLabel: TextView = dlgView.findViewById<TextView>(R.id.properties_size_label)!!
        val locIcon: ImageView = dlgView.findViewById<ImageView>(R.id.properties_location_icon)!!
        val locTxt: TextView = dlgView.findViewById<TextView>(R.id.properties_location_text)!!
        val dateTxt: TextView = dlgView.findViewById<TextView>(R.id.properties_date)!!
        // The location text uses the name of the first element returned by getLocationInfo2 for
        // the entry URI.
        locTxt.text = getLocationInfo2(args.entry.uri)!![0].name
        locIcon.setColorFilter(
            ContextCompat.getColor(
                context!!,
                R.color.ms_iconColor
            ), PorterDuff.Mode.SRC_IN
        )
        if (args.dirMode) {
            dirItemsTxt = dlgView.findViewById<TextView>(R.id.folder_properties_items)!!
            dirSizeSpinner = dlgView.findViewById<ProgressBar>(R.id.progressSize)!!
            dirItemsSpinner = dlgView.findViewById<ProgressBar>(R.id.progressItems)!!
            // For a multi-item selection, the size label is replaced with the sortBy_size string.
            if (args.selection.arr!!.isNotEmpty())
                sizeTxtLabel.text = getStringRes(R.string.sortBy_size)
            pathTxt.text = args.path
            dirSizeSpinner.visibility = View.VISIBLE
            dirItemsSpinner.visibility = View.VISIBLE
        } else {
            val etype_txt: TextView = dlgView.findViewById<TextView>(R.id.file_properties_type)!!

            // Library file paths are not set here; the lookup started in onResume handles them
            // while pathSpinner is shown.
            if (!args.isLib)
                pathTxt.text = args.path

            // Entries typed as unknow_type get both their type label and value hidden instead of
            // showing that name.
            if (args.entryTypeRid != R.string.unknow_type)
                etype_txt.text = args.entryTypeName
            else {
                val etype_label: View =
                    dlgView.findViewById<View>(R.id.file_properties_type_label)!!
                etype_label.visibility = View.GONE
                etype_txt.visibility = View.GONE
            }

            if (!args.sizeStr.isNullOrEmpty())
                sizeTxt.text = args.sizeStr
            else {
                sizeTxtLabel.visibility = View.GONE
                sizeTxt.visibility = View.GONE
            }

            if (args.isLib) {
                pathSpinner = dlgView.findViewById<ProgressBar>(R.id.spinnerPath)!!
                pathSpinner.visibility = View.VISIBLE
            }
        }
        if (args.isTrash) {
            val pt: TextView = dlgView.findViewById<TextView>(R.id.properties_path_label)!!
            pt.setText(R.string.properties_original_path)
        }

        if (!args.dateStr.isNullOrEmpty()) {
            dateTxt.text = args.dateStr
        } else {
            dlgView.findViewById<View>(R.id.properties_date_label)!!.visibility = View.GONE
            dateTxt.visibility = View.GONE
        }

        val resId = getIconResId(args.entry.uri)
        // A non-positive icon id hides the whole location and path block.
        if (resId > 0)
            locIcon.setImageDrawable(DialogUtils.getLocationIcon(resId))
        else {
            for (i in listOf(
                R.id.properties_location_label,
                R.id.properties_location_container,
                R.id.properties_path_label,
                R.id.properties_path
            ))
                dlgView.findViewById<View>(i)!!.visibility = View.GONE
        }

        // For a multi-item selection, location, path and date are hidden whatever was set above.
        if (args.selection.arr!!.isNotEmpty()) {
            for (i in listOf(
                R.id.properties_location_label,
                R.id.properties_location_container,
                R.id.properties_path_label,
                R.id.properties_path,
                R.id.properties_date_label,
                R.id.properties_date
            ))
                dlgView.findViewById<View>(i)!!.visibility = View.GONE
        }

        return adb.create()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling lets scanEntry stop early and lets the task's onCancelled remove the pending
        // refresh.
        dirSizeTask?.cancel(true)
    }

    override fun onResume() {
        super.onResume()
        if (args.dirMode && dirSizeTask == null) {
            // The scan task is started on the first resume only.
            dirSizeTask = DirSizeTask().apply { start() }
        }

        // Passes this fragment to PropertiesPathCallback and hands it to resolveSearchUri with the
        // entry URI; this runs on every resume, not only the first.
        if (args.isLib && !args.dirMode) {
            resolveSearchUri(args.entry.uri, PropertiesPathCallback(this))
        }
    }
}
