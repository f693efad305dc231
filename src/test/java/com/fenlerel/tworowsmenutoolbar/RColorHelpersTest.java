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
public class RColorHelpersTest {

    @Test
    public void reversedKeepsEachSideOfThePivotAndUndoesItself() {
        List<String> list = new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e"));
        List<String> view = R$color.reversed(list, 2);
        assertTrue(view instanceof ReversedView);
        assertEquals(Arrays.asList("b", "a", "e", "d", "c"), new ArrayList<>(view));
        // reversing the view again with the same pivot gives the backing list back
        assertSame(list, R$color.reversed(view, 2));
        // another pivot wraps the view instead
        assertFalse(R$color.reversed(view, 0) == list);
    }

    @Test
    public void checkElementIndexRejectsOutOfRange() {
        assertEquals(2, R$color.checkElementIndex(2, 3));
        try {
            R$color.checkElementIndex(3, 3);
            fail();
        } catch (IndexOutOfBoundsException e) {
            assertEquals("index (3) must be less than size (3)", e.getMessage());
        }
    }

    @Test
    public void lenientFormatFillsInOrderAndAppendsTheRest() {
        assertEquals("end index (1) must not be less than start index (4)",
                R$color.lenientFormat("end index (%s) must not be less than start index (%s)", 1, 4));
        assertEquals("x 1 [2, 3]", R$color.lenientFormat("x %s", 1, 2, 3));
        assertEquals("start index (7) must not be greater than size (5)", R$color.badPositionIndex(7, 5, "start index"));
    }

    @Test
    public void shortsAreLittleEndianAndUnsigned() {
        byte[] b = new byte[7];
        R$color.writeShort(b, 0, (short) 2);
        R$color.writeShort(b, 5, (short) 0x1234);
        assertArrayEquals(new byte[]{2, 0, 0, 0, 0, 0x34, 0x12}, b);
        assertEquals(0x1234, R$color.readShort(b, 5));
        R$color.writeShort(b, 0, (short) -1);
        assertEquals(0xFFFF, R$color.readShort(b, 0));
    }

    @Test
    public void ftpReplyClasses() {
        assertTrue(R$color.isPositiveCompletion(226));
        assertFalse(R$color.isPositiveCompletion(331));
        assertTrue(R$color.isPositiveIntermediate(331));
        assertFalse(R$color.isPositiveIntermediate(530));
    }

    @Test
    public void oppositeLifecycleEvents() {
        assertEquals(Lifecycle.Event.ON_STOP, R$color.getOppositeEvent(Lifecycle.Event.ON_START));
        assertEquals(Lifecycle.Event.ON_PAUSE, R$color.getOppositeEvent(Lifecycle.Event.ON_RESUME));
        assertEquals(Lifecycle.Event.ON_DESTROY, R$color.getOppositeEvent(Lifecycle.Event.ON_CREATE));
        try {
            R$color.getOppositeEvent(Lifecycle.Event.ON_ANY);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void allValuesEqualHoldsForEmptyMaps() {
        Map<String, Boolean> dirs = new HashMap<>();
        assertTrue(R$color.allValuesEqual(dirs, false));
        dirs.put("/DCIM", false);
        dirs.put("/Pictures", false);
        assertTrue(R$color.allValuesEqual(dirs, Boolean.FALSE));
        dirs.put("/Camera", true);
        assertFalse(R$color.allValuesEqual(dirs, false));
    }

    @Test
    public void serializedMapsComeBackEqual() throws Exception {
        HashMap<String, Integer> map = new HashMap<>();
        map.put("a", 1);
        map.put("b", 2);
        assertEquals(map, R$color.deserialize(R$color.serialize(map)));
        assertEquals(map, R$color.retrieve(R$color.save(map)));
    }

    @Test
    public void fitBitmapScalesDownKeepingTheAspect() {
        Bitmap big = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Bitmap fitted = R$color.fitBitmap(100, 100, big, "test", "key");
        assertEquals(100, fitted.getWidth());
        assertEquals(50, fitted.getHeight());
        Bitmap small = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        assertSame(small, R$color.scaleDownBitmap(100, 100, small, "test", "key"));
        assertTrue(R$color.isThumbTooSmall(512, 512, 96, 96));
        assertFalse(R$color.isThumbTooSmall(512, 512, 384, 288));
    }

    @Test
    public void matrixFromRectPointsMapsOneRectOntoTheOther() {
        Matrix m = R$color.matrixFromPoints(R$color.rectToPoints(new RectF(0, 0, 10, 20)),
                R$color.rectToPoints(new RectF(100, 100, 120, 160)));
        float[] p = {10, 20};
        m.mapPoints(p);
        assertEquals(120f, p[0], 0.01f);
        assertEquals(160f, p[1], 0.01f);
        Matrix shift = new Matrix();
        shift.setTranslate(5, 0);
        float[] q = {0, 0};
        R$color.concatMatrices(m, shift).mapPoints(q);
        assertEquals(105f, q[0], 0.01f);
        assertEquals(100f, q[1], 0.01f);
    }

    @Test
    public void grantedPermissionAnswersAtOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AtomicReference<Boolean> result = new AtomicReference<>();
        R$color.requestPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, 1, result::set);
        assertEquals(Boolean.TRUE, result.get());
    }

    @Test
    public void unhandledIntentShowsTheNoApplicationMessage() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("nosuchscheme://x"));
        assertFalse(R$color.startActivitySafely(RuntimeEnvironment.getApplication(), intent));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.noApplications), ShadowToast.getTextOfLatestToast());
    }
}
