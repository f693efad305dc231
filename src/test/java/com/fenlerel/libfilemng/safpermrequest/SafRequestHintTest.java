/*
 * Drives the folder-access request through a full round trip. The activity is built from the
 * intent its own factory makes and its dialog's positive button is clicked. The picker request is
 * taken from the shadow, and a granted tree URI is fed back as that request's result. The main
 * looper is idled after each step so the posted dialog, click and result work run before the
 * checks.
 */
package com.fenlerel.libfilemng.safpermrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Asking for access to a folder on a removable card: the hint's OK opens the folder picker, and
 * once the user grants that folder the request ends with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class SafRequestHintTest {
    @Test
    public void grantingTheFolderInThePickerEndsTheRequestOk() {
        Uri folder = Uri.parse("file:///storage/ABCD-1234/Music");
        SafRequestHint hint = Robolectric.buildActivity(SafRequestHint.class, SafRequestHint.createIntent(folder)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The dialog field is only read after setup and an idle, so it is already created and
        // shown here.
        hint.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity screen = shadowOf(hint);
        // The same intent must be handed back to receiveResult so the activity's result callback
        // matches this request.
        Intent picker = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());

        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/ABCD-1234%3AMusic");
        // The granted tree travels as the result intent's data, the way the document-tree picker
        // returns it.
        screen.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        shadowOf(Looper.getMainLooper()).idle();

        // Success needs both the OK result code and the activity finishing.
        assertEquals(Activity.RESULT_OK, screen.getResultCode());
        assertTrue(hint.isFinishing());
    }
}
