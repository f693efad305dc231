/*
 * Tests CommonUtils one helper at a time. The helpers cover reversed list views, index checks and
 * message formatting, little-endian shorts, FTP reply classes, lifecycle event pairs, map value
 * checks, serialization round trips, bitmap fitting and rect-to-rect matrices. The last two tests
 * cover permission requests and starting activities. Each test stands alone under Robolectric, and
 * the class runs in native graphics mode for its matrix and bitmap work.
 */
package com.fenlerel.tworowsmenutoolbar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;

import androidx.lifecycle.Lifecycle;

import com.fenlerel.filemano.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.files.ReversedView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // Matrix.setPolyToPoly is identity under the legacy graphics shadows
public class CommonUtilsTest {

    @Test
    public void reversedKeepsEachSideOfThePivotAndUndoesItself() {
        List<String> list = new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e"));
        // With pivot 2, the part before index 2 and the part from index 2 onward are each reversed
        // on their own. [a,b | c,d,e] becomes [b,a | e,d,c].
        List<String> view = CommonUtils.reversed(list, 2);
        // The result wraps the list rather than copying it, which is why reversing it again with
        // the same pivot can hand back the original list.
        assertTrue(view instanceof ReversedView);
        assertEquals(Arrays.asList("b", "a", "e", "d", "c"), new ArrayList<>(view));
        // reversing the view again with the same pivot gives the backing list back
        assertSame(list, CommonUtils.reversed(view, 2));
        // another pivot wraps the view instead
        assertFalse(CommonUtils.reversed(view, 0) == list);
    }

    @Test
    public void checkElementIndexRejectsOutOfRange() {
        // A valid index is returned unchanged. The valid range is 0 to size-1, so index 3 with
        // size 3 is out of range.
        assertEquals(2, CommonUtils.checkElementIndex(2, 3));
        try {
            CommonUtils.checkElementIndex(3, 3);
            fail();
        } catch (IndexOutOfBoundsException e) {
            assertEquals("index (3) must be less than size (3)", e.getMessage());
        }
    }

    @Test
    public void lenientFormatFillsInOrderAndAppendsTheRest() {
        // Each %s takes the next argument in order.
        assertEquals("end index (1) must not be less than start index (4)",
                CommonUtils.lenientFormat("end index (%s) must not be less than start index (%s)", 1, 4));
        // Arguments left over after the placeholders are appended in brackets: the one %s takes 1,
        // and 2 and 3 become " [2, 3]".
        assertEquals("x 1 [2, 3]", CommonUtils.lenientFormat("x %s", 1, 2, 3));
        // badPositionIndex builds the text for a position past the size, here 7 against 5.
        assertEquals("start index (7) must not be greater than size (5)", CommonUtils.badPositionIndex(7, 5, "start index"));
    }

    @Test
    public void shortsAreLittleEndianAndUnsigned() {
        byte[] b = new byte[7];
        CommonUtils.writeShort(b, 0, (short) 2);
        CommonUtils.writeShort(b, 5, (short) 0x1234);
        // Low byte first: 0x1234 is written as 0x34 and then 0x12 at offsets 5 and 6, and the
        // bytes between offsets 2 and 4 stay zero.
        assertArrayEquals(new byte[]{2, 0, 0, 0, 0, 0x34, 0x12}, b);
        assertEquals(0x1234, CommonUtils.readShort(b, 5));
        CommonUtils.writeShort(b, 0, (short) -1);
        // The short -1 is stored as two 0xFF bytes and read back as 65535, because the read is
        // unsigned.
        assertEquals(0xFFFF, CommonUtils.readShort(b, 0));
    }

    @Test
    public void ftpReplyClasses() {
        // 226 is in the 2xx completion class and 331 in the 3xx intermediate class. 530 is a 5xx
        // code, so it belongs to neither.
        assertTrue(CommonUtils.isPositiveCompletion(226));
        assertFalse(CommonUtils.isPositiveCompletion(331));
        assertTrue(CommonUtils.isPositiveIntermediate(331));
        assertFalse(CommonUtils.isPositiveIntermediate(530));
    }

    @Test
    public void oppositeLifecycleEvents() {
        // Each event pairs with the event that undoes it. ON_ANY has no opposite and is rejected
        // with IllegalArgumentException.
        assertEquals(Lifecycle.Event.ON_STOP, CommonUtils.getOppositeEvent(Lifecycle.Event.ON_START));
        assertEquals(Lifecycle.Event.ON_PAUSE, CommonUtils.getOppositeEvent(Lifecycle.Event.ON_RESUME));
        assertEquals(Lifecycle.Event.ON_DESTROY, CommonUtils.getOppositeEvent(Lifecycle.Event.ON_CREATE));
        try {
            CommonUtils.getOppositeEvent(Lifecycle.Event.ON_ANY);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void allValuesEqualHoldsForEmptyMaps() {
        Map<String, Boolean> dirs = new HashMap<>();
        // An empty map passes for any value, since no entry can differ.
        assertTrue(CommonUtils.allValuesEqual(dirs, false));
        dirs.put("/DCIM", false);
        dirs.put("/Pictures", false);
        assertTrue(CommonUtils.allValuesEqual(dirs, Boolean.FALSE));
        dirs.put("/Camera", true);
        // A single true value among the false ones is enough to make the check fail.
        assertFalse(CommonUtils.allValuesEqual(dirs, false));
    }

    @Test
    public void serializedMapsComeBackEqual() throws Exception {
        HashMap<String, Integer> map = new HashMap<>();
        map.put("a", 1);
        map.put("b", 2);
        // Both the serialize/deserialize pair and the save/retrieve pair must return a map equal
        // to the one given.
        assertEquals(map, CommonUtils.deserialize(CommonUtils.serialize(map)));
        assertEquals(map, CommonUtils.retrieve(CommonUtils.save(map)));
    }

    @Test
    public void fitBitmapScalesDownKeepingTheAspect() {
        Bitmap big = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        // Fitting 400x200 into 100x100, the width is the limiting side, so the scale is 1/4 and
        // the result is 100x50.
        Bitmap fitted = CommonUtils.fitBitmap(100, 100, big, "test", "key");
        assertEquals(100, fitted.getWidth());
        assertEquals(50, fitted.getHeight());
        Bitmap small = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // A bitmap already inside the bounds comes back as the same object, not scaled.
        assertSame(small, CommonUtils.scaleDownBitmap(100, 100, small, "test", "key"));
        // A 96x96 thumbnail counts as too small for a 512x512 image, while a 384x288 one does not.
        assertTrue(CommonUtils.isThumbTooSmall(512, 512, 96, 96));
        assertFalse(CommonUtils.isThumbTooSmall(512, 512, 384, 288));
    }

    @Test
    public void matrixFromRectPointsMapsOneRectOntoTheOther() {
        // Mapping rect (0,0,10,20) onto (100,100,120,160) scales x by 2 and y by 3 and shifts both
        // by 100. The corner (10,20) therefore lands on (120,160).
        Matrix m = CommonUtils.matrixFromPoints(CommonUtils.rectToPoints(new RectF(0, 0, 10, 20)),
                CommonUtils.rectToPoints(new RectF(100, 100, 120, 160)));
        float[] p = {10, 20};
        m.mapPoints(p);
        assertEquals(120f, p[0], 0.01f);
        assertEquals(160f, p[1], 0.01f);
        Matrix shift = new Matrix();
        shift.setTranslate(5, 0);
        float[] q = {0, 0};
        // The point (0,0) ends at (105,100): m moves it to (100,100) and the shift then adds 5 to
        // x. Applying the shift first would give (110,100), so m is applied before the shift.
        CommonUtils.concatMatrices(m, shift).mapPoints(q);
        assertEquals(105f, q[0], 0.01f);
        assertEquals(100f, q[1], 0.01f);
    }

    @Test
    public void grantedPermissionAnswersAtOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AtomicReference<Boolean> result = new AtomicReference<>();
        // Because the permission is already granted, the callback receives true during the call
        // itself, with no request to wait for.
        CommonUtils.requestPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, 1, result::set);
        assertEquals(Boolean.TRUE, result.get());
    }

    @Test
    public void unhandledIntentShowsTheNoApplicationMessage() {
        // checkActivities(true) makes an intent with no handler fail to start. The nosuchscheme
        // intent therefore makes startActivitySafely return false and show the noApplications
        // toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("nosuchscheme://x"));
        assertFalse(CommonUtils.startActivitySafely(RuntimeEnvironment.getApplication(), intent));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.noApplications), ShadowToast.getTextOfLatestToast());
    }
}
