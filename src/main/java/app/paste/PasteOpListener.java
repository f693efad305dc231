/*
 * Receives the outcome of a finished file operation: its type, its result, the affected entries,
 * and paste arguments that may be null.
 */
package app.paste;

import androidx.annotation.Nullable;

import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.copypaste.PasteArgs;

import app.accounts.files.FileEntry;

import java.util.List;

public interface PasteOpListener {

    void onOpCompleted(PrivoViaManager.OpType opType, PrivoViaManager.OpResult result, List<FileEntry> data, @Nullable PasteArgs pasteArgs);
}
