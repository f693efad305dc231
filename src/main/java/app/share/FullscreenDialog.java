/*
 * A dialog that inflates a given layout as its entire window and puts caller content into that
 * layout's container view, with a toolbar whose navigation button closes it. On screens at least
 * 720dp wide the window is centered, dimmed and sized from density-scaled preferred sizes. On
 * narrower screens it fills the height and matches the activity content width. The constructor
 * hooks a layout listener onto the activity's content view that posts a ViewRefreshRunnable when
 * the width changes, and dismiss removes it again. Back presses go first to an optional
 * BackPressListener, and the attached flag gates extra back-key handling.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;

import com.fenlerel.filemano.R;
import com.fenlerel.office.ui.ConfigurationHandlingLinearLayout;

import app.core2.BaseApplication;
import app.core2.util.DeviceInfo;
import app.web.BackPressListener;
import app.util.DensityUtils;
import com.fenlerel.office.util.DialogUtils;

import java.util.concurrent.Executor;

public class FullscreenDialog extends AppCompatDialog {
    public interface ConfirmCallback {
    }

    public interface CloseListener {
        void onCloseRequested();
    }

    public static final int DEFAULT_THEME = 0;

    /**
     * Found by id in the inflated layout, so it is null when the layout has no toolbar view;
     * setTitle, the icon setters and the menu methods dereference it without a check.
     */
    public Toolbar toolbar;

    public final ViewGroup contentView;
    /**
     * The activity's android.R.id.content view; the constructor casts the context to Activity, so
     * only an activity context can be passed.
     */
    public final View contentRoot;
    /**
     * Receives everything passed to the overridden setContentView methods; it is looked up by id
     * and is null if the layout lacks that view.
     */
    public ViewGroup contentContainer;
    public String title;
    public ConfirmCallback callback;
    /**
     * Applied only on large screens; the small-screen branch of updateLayout sets the dim to 0.
     */
    public float dimAmount = 0.6F;
    public int navigationIconRes = R.drawable.abc_ic_ab_back_material;
    /**
     * Assigned only when the inflated root is a ConfigurationHandlingLinearLayout, otherwise it
     * stays null.
     */
    public Refreshable configListener;
    public final View.OnLayoutChangeListener layoutChangeListener;
    public View.OnClickListener navigationClickListener;
    public BackPressListener backPressListener;
    public CloseListener closeListener;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; dispatchKeyEvent reads it.
     */
    public boolean attached = false;
    /**
     * When true, large screens take their height from computeHeight in portrait as well as
     * landscape.
     */
    public boolean heightFixed = false;

    /**
     * Value is in dp; updateLayout multiplies it by display density to get pixels.
     */
    public int getPreferredWidth() {
        return 600;
    }

    public int getPreferredHeight() {
        return 600;
    }

    public FullscreenDialog(@NonNull Context context) {
        this(context, DEFAULT_THEME, com.fenlerel.filemano.R.layout.msoffice_fullscreen_dialog, false);
    }

	public FullscreenDialog(Context ctx, int theme, int layoutId, boolean set_max_width) {
        // A theme of 0 means the theme is read from the msFullscreenDialogTheme attribute of the
        // context's theme (MSFullscreenDialog when the theme does not set it).
        super(ctx, theme == DEFAULT_THEME ? resolveTheme(ctx, com.fenlerel.filemano.R.attr.msFullscreenDialogTheme) : theme);
        contentRoot = ((Activity)ctx).findViewById(android.R.id.content);
        setCanceledOnTouchOutside(false);
        // The layout is inflated with no parent, and the later lookups of the toolbar and
        // container search inside this view.
        contentView = (ViewGroup)getLayoutInflater().inflate(layoutId, null);

        if(contentView instanceof ConfigurationHandlingLinearLayout)
        {
            configListener = new ConfigurationHandlingLinearLayout.ConfigurationChangeHandler(getContext(), new HostRefreshRunnable(this));
        ((ConfigurationHandlingLinearLayout)contentView).setOnConfigurationChangedListener((ConfigurationHandlingLinearLayout.ConfigurationChangeHandler) configListener);
    }

        layoutChangeListener = new View.OnLayoutChangeListener()
 {
  @Override
  public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
   // Only a change in width triggers a refresh; a change in height alone is ignored. Posting runs
   // the refresh after the current layout pass.
   if (right - left != oldRight - oldLeft) {
    contentView.post(new ViewRefreshRunnable(FullscreenDialog.this));
   }
  }
 };
        contentRoot.addOnLayoutChangeListener(layoutChangeListener);

        navigationClickListener = new View.OnClickListener()
 {
  @Override
  public void onClick(View v) {
   // A close listener, when set, decides how the dialog closes.
   if (closeListener != null)
    closeListener.onCloseRequested();
   else
    cancel();
  }
 };

        // Uses the superclass method because the override below would put the layout into
        // contentContainer, which has not been looked up yet.
        super.setContentView(contentView);
    toolbar = (Toolbar)contentView.findViewById(com.fenlerel.filemano.R.id.toolbar);

        if(toolbar != null)
            toolbar.setNavigationOnClickListener(navigationClickListener);
		contentContainer = (ViewGroup)contentView.findViewById(com.fenlerel.filemano.R.id.container);
        // Runs last, after the toolbar and container lookups, so the first sizing sees the
        // finished view tree.
        updateLayout(contentView);
 }

    // resolves the theme resource referenced by the given attribute; the app's themes do not set
    // it, so the part's own full-screen dialog theme is used then
    private static int resolveTheme(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId != 0 ? value.resourceId : R.style.MSFullscreenDialog;
    }

 @Override
 public void setContentView(int layoutResID)
 {
  // Existing children are removed first, so each call replaces the content rather than adding to
  // it.
  contentContainer.removeAllViews();
  getLayoutInflater().inflate(layoutResID, contentContainer);
 }

 @Override
 public void setContentView(View view)
 {
  contentContainer.removeAllViews();
  // Passing null just leaves the container empty.
  if(view != null)
   contentContainer.addView(view);
 }

 @Override
 public void setTitle(CharSequence title)
 {
        super.setTitle(title);
        toolbar.setTitle(title);
}

    public void setCloseListener(CloseListener listener) {
        closeListener = listener;
    }

    public void setNavigationIconRes(int resId) {
        navigationIconRes = resId;
        toolbar.setNavigationIcon(resId);
    }

    /**
     * The second argument is passed straight to setColorFilter as a color with MULTIPLY. The icon
     * is set first so the filter lands on the new drawable.
     */
    public void setNavigationIconTint(int resId, int colorRes) {
        navigationIconRes = resId;
        toolbar.setNavigationIcon(resId);

        Drawable icon = toolbar.getNavigationIcon();
        icon.setColorFilter(colorRes, PorterDuff.Mode.MULTIPLY);
    }

 @Override
 public void dismiss()
 {
  // The listener sits on the activity's view, which outlives the dialog, so it has to be removed
  // here or width changes would keep posting refreshes.
  contentRoot.removeOnLayoutChangeListener(layoutChangeListener);
  super.dismiss();
 }

 @SuppressWarnings("ConstantConditions")
 @Override
 public boolean dispatchKeyEvent(KeyEvent event) {
     // On Android P and later, a back key released with the canceled flag while the window is
     // attached posts onBackPressed to the main handler. The event still goes to the superclass
     // afterwards.
     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && attached && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.isCanceled()) {
         BaseApplication.mainHandler.post(this::onBackPressed);
     }

     return super.dispatchKeyEvent(event);
 }

    public void setMenuItemVisible(@IdRes int id, boolean visible) {
        MenuItem item = toolbar.getMenu().findItem(id);

        // Ids that are not in the menu are ignored rather than failing.
        if (item != null) {
            item.setVisible(visible);
        }
    }

    public Menu getMenu() {
        return toolbar.getMenu();
    }

    @Override
    public void setTitle(@StringRes int titleId) {
        super.setTitle(titleId);
        toolbar.setTitle(titleId);
    }

    /**
     * Updates the window size, gravity and dimming for the current configuration.
     * The layout params of the content are only updated if it is an instance of
     * ConfigurationHandlingLinearLayout.
     */
    public void updateLayout(ViewGroup content) {

        // Returns early, leaving the window size unchanged, when the window has no window manager
        // yet.
        if (getWindow().getWindowManager() == null)
            return;

        Configuration config = getContext().getResources().getConfiguration();

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        float scale = dm.density;

        int userWidth = dm.widthPixels;
        int userHeight = dm.heightPixels;

        int width, height;

        // Example at density 2.0 on an 800dp-wide portrait screen: width and height are both
        // round(600 * 2.0) = 1200 px. The width stays 1200 because widthPixels is 1600. If
        // heightPixels were 1000, the height would become MATCH_PARENT.
        if (isLargeScreen(config)) {
            getWindow().setGravity(Gravity.CENTER);

            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE || heightFixed) {
                width = Math.round(getPreferredWidth() * scale);
                height = computeHeight(scale);
            } else { // portrait
                width = Math.round(getPreferredWidth() * scale);
                height = Math.round(getPreferredHeight() * scale);
            }

            // Only a positive pixel width is capped to the display width; a negative layout
            // constant passes unchanged.
            if (width > 0)
                width = Math.min(userWidth, width);

            if (height > userHeight) {
                height = WindowManager.LayoutParams.MATCH_PARENT;
            }

            getWindow().setLayout(width, height);
            getWindow().setDimAmount(dimAmount);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            DialogUtils.applyWindowFlags(getWindow());
        } else {
            getWindow().setGravity(Gravity.START);

            height = WindowManager.LayoutParams.MATCH_PARENT;

            // subtract the horizontal system window insets in immersive mode
            int insetLR = 0;
            // In immersive mode the left and right system window insets are subtracted from the
            // activity width, but only on Android M and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (contentRoot.getWindowSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE) == View.SYSTEM_UI_FLAG_IMMERSIVE) {
                WindowInsets insets = contentRoot.getRootWindowInsets();
                if (insets != null) {
                    insetLR += insets.getSystemWindowInsetRight();
                    insetLR += insets.getSystemWindowInsetLeft();
                }
            }

            int contentWidth = contentRoot.getWidth() - insetLR;

            // Example: a 1080 px content view with no insets and widthPixels 1080 gives 1080. If
            // the content view has not been laid out and its width is 0, the display width is
            // kept.
            if (contentWidth != 0 && userWidth != 0)
                userWidth = Math.min(contentWidth, userWidth);
            else if (contentWidth != 0)
                userWidth = contentWidth;

            width = userWidth;

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            getWindow().setLayout(width, height);
            DialogUtils.applyWindowFlags(getWindow());
            getWindow().setDimAmount(0);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            getWindow().setElevation(0.f);
        }

        // Missing layout params get new centered FrameLayout params. Existing ones have their
        // width and height overwritten, and their gravity is set only if they are FrameLayout
        // params.
        if (content instanceof ConfigurationHandlingLinearLayout) {
            ViewGroup.LayoutParams layoutParams = content.getLayoutParams();

            if (layoutParams == null) {
                layoutParams = new FrameLayout.LayoutParams(width, height);
                ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER;
            } else {
                layoutParams.width = width;
				layoutParams.height = height;
                if (layoutParams instanceof FrameLayout.LayoutParams) {
                    ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER;
                }
            }
            content.setLayoutParams(layoutParams);
        }
    }

    /**
     * Returns the dialog height in pixels used in landscape or fixed-height mode,
     * or -1 (MATCH_PARENT).
     */
    public int computeHeight(float scale) {
        // Returns MATCH_PARENT; a subclass can override it to give a fixed pixel height for
        // landscape or fixed-height mode.
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    public boolean isLargeScreen(Configuration config) {
        // Example: a 600dp-wide screen uses the small-screen branch, while 720dp or wider uses the
        // centered one.
        return config.screenWidthDp >= 720;
    }

    public void applyWindowBackground() {
        // Reads the application's configuration, not the dialog context's.
        Configuration config = BaseApplication.get().getResources().getConfiguration();
        if (!isLargeScreen(config)) {
            Window window = getWindow();
            Drawable background = new ColorDrawable(Color.WHITE);
            Executor executor = DialogUtils.executor;
            // move the background down by 32dp where a top inset is needed
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && DeviceInfo.needsTopInset() && !DialogUtils.isInsetDisabled() && DialogUtils.getInsetMode() != 1) {
                int inset = DensityUtils.dpToPx(32.0F);
                LayerDrawable layered = new LayerDrawable(new Drawable[]{background});
                // The white layer is inset 32dp from the top only, leaving a strip at the top that
                // it does not cover.
                layered.setLayerInset(0, 0, inset, 0, 0);
                background = layered;
            }
            window.setBackgroundDrawable(background);
            DialogUtils.applyWindowFlags(getWindow());
        } else {
            // Large screens get no window background drawable.
            getWindow().setBackgroundDrawable(null);
        }
    }

    @Override
    public void onBackPressed() {
        BackPressListener listener = backPressListener;
        // The field is read once into a local, and a listener that returns true consumes the back
        // press before the default handling runs.
        if (listener != null && listener.onBackPressed())
            return;
        super.onBackPressed();
    }

    @Override
    public void onAttachedToWindow() {
        // Set before the superclass call so the flag is already true while attachment is handled.
        attached = true;
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
    }

    public void configureToolbar(boolean largeScreen) {
        Context toolbarContext = toolbar.getContext();
        // The toolbar height comes from the list item height dimension, resolved through the
        // toolbar's own context.
        int height = toolbarContext.getResources().getDimensionPixelSize(com.fenlerel.filemano.R.dimen.file_browser_list_item_height);

        // hide the divider
        if (largeScreen)
            findViewById(com.fenlerel.filemano.R.id.fullscreen_dialog_divider).setVisibility(View.GONE);

        toolbar.setMinimumHeight(height);
        // Both the minimum height and the layout params height are set, so the toolbar neither
        // shrinks below nor grows past that height.
        toolbar.getLayoutParams().height = height;

        toolbar.setTitleTextAppearance(toolbarContext, com.fenlerel.filemano.R.style.FullscreenDialogToolbarActionBarTitleTextStyle);
    }
}
