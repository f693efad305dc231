/*
 * Tests ShowcasePresenter on a bare AppCompatActivity with one button as the target. The first
 * test shows a hint over the button and checks that the ShowcaseView is added to the content frame
 * with the given message. A tap outside the button must be swallowed, while a tap on it must reach
 * its click listener and hide the hint. The second test checks that show changes the status bar
 * colour at once and that dismissShowcase restores the window's earlier colour.
 */
package ui.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlerel.filemano.R;
import com.fenlerel.showcase.ShowcaseView;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Feature hints: a showcase over a home tile, a tap on the tile goes through and ends the hint. */
@RunWith(RobolectricTestRunner.class)
public class ShowcasePresenterTest {

    /**
     * Sends a down and an up event at the same point, 10 ms apart, to v. It then drains the main
     * looper so any posted click or dismissal runs before the caller asserts.
     */
    public static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hintCoversTheTileAndATapOnTheTileOpensItAndEndsTheHint() {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout root = new FrameLayout(a);
        Button tile = new Button(a);
        AtomicInteger opened = new AtomicInteger();
        tile.setOnClickListener(v -> opened.incrementAndGet());
        // The tile sits at the frame's top left and measures 200 × 100 px, so (100, 50) is its
        // centre and (500, 500) lies outside it.
        root.addView(tile, new FrameLayout.LayoutParams(200, 100));
        a.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();

        ShowcasePresenter presenter = new ShowcasePresenter();
        // Passes a supplier for the target view, the activity, and R.string.ok for both text ids;
        // the message view must then show that string.
        presenter.show(() -> tile, a, R.string.ok, R.string.ok, 3);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(presenter.isShowing());
        ShowcaseView view = presenter.showcase;
        // The showcase view is attached directly to the activity's content frame, above the root.
        assertEquals(a.findViewById(android.R.id.content), view.getParent());
        assertEquals(a.getString(R.string.ok), ((TextView) view.findViewById(R.id.hint_message)).getText().toString());

        // a tap beside the tile neither opens it nor ends the hint
        tap(view, 500, 500);
        assertEquals(0, opened.get());
        assertTrue(presenter.isShowing());

        // The tap goes to the showcase view, not the tile, so the presenter must pass a tap inside
        // the target's bounds through to the tile.
        tap(view, 100, 50);
        assertEquals(1, opened.get());
        assertFalse(presenter.isShowing());
    }

    @Test
    public void theHintDimsTheStatusBarAndGivesItBackWhenHidden() {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        a.getWindow().setStatusBarColor(0xFF3366CC);
        Button tile = new Button(a);
        a.setContentView(tile, new FrameLayout.LayoutParams(200, 100));
        shadowOf(Looper.getMainLooper()).idle();

        ShowcasePresenter presenter = new ShowcasePresenter();
        presenter.show(() -> tile, a, R.string.ok, R.string.ok, 3);
        // This is checked without idling the looper, so show must change the colour synchronously.
        assertNotEquals(0xFF3366CC, a.getWindow().getStatusBarColor());

        // With false passed, the hint must be gone and the colour set before show must be back.
        presenter.dismissShowcase(false);
        assertFalse(presenter.isShowing());
        assertEquals(0xFF3366CC, a.getWindow().getStatusBarColor());
    }
}
