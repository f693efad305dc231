/*
 * Static helpers for Android views: fading a view in, finding the activity behind a context and
 * its content view, splitting text over two lines, and showing or hiding views with a result that
 * says whether anything changed. The hierarchy checks walk up the parent chain and stop at the
 * content view from getContentView, so the decor above the content is never examined. When the
 * view's context is not itself an Activity there is no such stop, and the walk goes to the top.
 */
package app.share.picker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import app.core2.BaseApplication;
import com.fenlerel.filemano.R;

public class ViewUtils {

    /**
     * One interpolator instance shared by every fadeIn animation.
     */
    public final static Interpolator interpolator = new FastOutSlowInInterpolator();

    /**
     * Does nothing for a view already VISIBLE. Otherwise alpha is set to 0 first and visibility
     * turns VISIBLE only when the fade starts, so the view never appears at full opacity; the fade
     * lasts the platform's short animation time.
     */
    public static void fadeIn(final View view) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0);
            Context context = view.getContext();
            view.animate().alpha(1f).setDuration(context.getResources().getInteger(android.R.integer.config_shortAnimTime)).setInterpolator(interpolator).setListener(
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            view.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    @Nullable
    public static Activity getActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity is found; a chain ending in any other
        // context, or a null context, gives null.
        while (!(context instanceof Activity)) {
            if (context instanceof ContextWrapper) {
                context = ((ContextWrapper)context).getBaseContext();
            } else {
                return null;
            }
        }
        return (Activity) context;
    }

    @Nullable
    public static View getContentView(View source) {
        View view = null;
        Context context = source.getContext();
        if (context instanceof Activity) {
            view = getActivity(context).getWindow().getDecorView();
            if (view != null) {
                View content = view.findViewById(android.R.id.content);
                if (content != null) {
                    return content;
                }
            }
        }
        return view;
    }

    /**
     * Breaks the text in two at the whitespace nearest the middle. Example: "ab cd" has length 5,
     * forward = backward = 2, giving "ab", a line break, "cd". Returns null for null, empty or one-character
     * text, or when no usable whitespace is found.
     */
    public static CharSequence insertLineBreak(CharSequence message) {
        if (message == null)
            return null;
        int size = message.length();
        int thisMessageLength = message.length();
        if (thisMessageLength == 0)
            return null;

        int forward = thisMessageLength / 2;
        // For even lengths backward is one below forward, and the loop stops before index 0, so
        // two-character text also gives null. forward is tested first, so at equal distance the
        // later whitespace wins: "a b c" breaks at index 3 into "a b" and "c".
        int backward = (thisMessageLength - 1) / 2;
        NoTextWatcherSpannableBuilder thisMessage = new NoTextWatcherSpannableBuilder();
        // search outward from the middle for a whitespace to break the line at
        while (backward > 0 && forward < size) {
            if (Character.isWhitespace(message.charAt(forward))) {
                thisMessage.append(message.subSequence(0, forward));
                // The whitespace itself is dropped: the text before it, the system line separator,
                // then everything after it.
                thisMessage.append(System.getProperty("line.separator"));
                ++forward;
                int inTheRest = thisMessageLength - forward;
                thisMessage.append(message.subSequence(forward, inTheRest + forward));
                thisMessage.suppressTextWatchers = false;
                return thisMessage;
            } else if (Character.isWhitespace(message.charAt(backward))) {
                thisMessage.append(message.subSequence(0, backward));
                thisMessage.append(System.getProperty("line.separator"));
                ++backward;
                int inTheRest = thisMessageLength - backward;
                thisMessage.append(message.subSequence(backward, inTheRest + backward));
                thisMessage.suppressTextWatchers = false;
                return thisMessage;
            }

            ++forward;
            --backward;
        }
        return null;
    }

    /**
     * A null activity does nothing; otherwise the activation_error toast shows and the activity is
     * finished.
     */
    public static void showActivationError(Activity activity) {
        if (activity != null) {
            Toast.makeText(activity, activity.getString(R.string.activation_error), Toast.LENGTH_LONG).show();
            activity.finish();
        }
    }

    /**
     * Makes view gone (if not yet).
     *
     * @param view View to hide
     * @return true if state of view has changed
     */
    public static boolean hideGone(@Nullable View view) {
        if (view != null && view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Like hideGone but the view keeps its room in the layout; true only when visibility changed,
     * false for null.
     */
    public static boolean hideInvisible(@Nullable View view) {
        if (view != null && view.getVisibility() != View.INVISIBLE) {
            view.setVisibility(View.INVISIBLE);
            return true;
        }
        return false;
    }

    public static boolean isAspectRatioAbove(Configuration config, double aspectRatio) {
        // Long side over short side, so either orientation gives the same value: 800 by 360 dp
        // gives 2.22, above a ratio of 2.
        double screenW = (double)Math.max(config.screenWidthDp, config.screenHeightDp);
        double screenH = (double)Math.min(config.screenWidthDp, config.screenHeightDp);
        return screenW / screenH > aspectRatio;
    }

    public static boolean isDescendantOf(View child, View parent) {
        // A view counts as its own descendant. Each ancestor is compared with parent before the
        // content-view stop, so the content view itself can match but nothing above it can.
        if (child == parent) {
            return true;
        }
        View rootView = getContentView(child);
        ViewParent parentParent = child.getParent();
        while (parentParent != null) {
            if (parentParent == parent) {
                return true;
            }
            if (parentParent == rootView) {
                return false;
            }
            parentParent = parentParent.getParent();
        }
        return false;
    }

    public static boolean isVisibleInHierarchy(@Nullable View view) {
        boolean ret = false;

        // The view and each View ancestor below the content view must be VISIBLE; the content view
        // and all above it go unchecked, and parents that are not Views are skipped.
        if (view != null && view.getVisibility() == View.VISIBLE) {
            View rootView = getContentView(view);
            ret = true;
            ViewParent viewParent = view.getParent();
            while (viewParent != null && viewParent != rootView) {
                if (viewParent instanceof View && ((View) viewParent).getVisibility() != View.VISIBLE) {
                    ret = false;
                    break;
                }
                viewParent = viewParent.getParent();
            }
        }

        return ret;
    }

    public static boolean isEnabledInHierarchy(View view) {
        boolean ret = false;

        // Same walk as isVisibleInHierarchy, but every checked view must also be enabled; a null
        // view gives false.
        if (view != null && view.getVisibility() == View.VISIBLE && view.isEnabled()) {
            View rootView = getContentView(view);
            ret = true;
            ViewParent viewParent = view.getParent();
            while (viewParent != null && viewParent != rootView) {
                if (viewParent instanceof View) {
                    View parentView = (View) viewParent;
                    if (!(parentView.getVisibility() == View.VISIBLE && parentView.isEnabled())) {
                        ret = false;
                        break;
                    }
                }
                viewParent = viewParent.getParent();
            }
        }

        return ret;
    }

    public static void requestFocusDelayed(final View view) {
        if (view == null) {
            return;
        }
        // Runs 200 ms later on the main handler; no reference to the runnable is kept, so the
        // request cannot be cancelled.
        BaseApplication.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
            }
        }, 200);
    }

    public static void setTextIfNotEmpty(TextView view, CharSequence text) {
        // Null or empty text leaves the view's current text in place.
        if (!TextUtils.isEmpty(text))
            view.setText(text);
    }

    /**
     * Sets visibility to view.
     *
     * @param view    View to change visibility
     * @param visible true if make view visible
     * @return true if state of view has changed
     */
    public static boolean setVisible(@Nullable View view, boolean visible) {
        // visible true shows through show2; false hides with GONE, not INVISIBLE.
        return visible ? show2(view) : hideGone(view);
    }

    public static boolean show2(@Nullable View view) {
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Makes view visible; the name other screens call show2 by.
     */
    public static boolean show(@Nullable View view) {
        return show2(view);
    }

    /**
     * Hides view so it takes no room (GONE).
     */
    public static boolean hide(@Nullable View view) {
        return hideGone(view);
    }

    /**
     * Called when a web view starts to load another page: the soft keyboard opened for the old
     * page is closed and the view gives up its focused field.
     */
    public static void handleNavigation(@Nullable android.webkit.WebView webView) {
        if (webView == null) {
            return;
        }
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                webView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
        }
        webView.clearFocus();
    }
}
