/*
 * Static hooks used by the default delete action: isSkipped always returns false and onDelete does
 * nothing.
 */
package e.k.deletion;

import app.accounts.files.FileEntry;

import java.io.IOException;

public final class DeleteCallbackHelper {
    public static boolean isSkipped(DeleteTask.DeleteFactory.DeleteAction deleteAction, FileEntry fileEntry) throws IOException {
        return false;
    }

    public static void onDelete(DeleteTask.DeleteFactory.DeleteAction deleteAction, FileEntry fileEntry) {}
}
