/*
 * Shows progress in an alert dialog, either as a spinner with a message or as a horizontal bar
 * with count and percent labels. Before onCreate, setters only store values in fields. onCreate
 * inflates the layout that progressStyle selects, finds the progress bar and applies the stored
 * max, progress, secondary values, drawables, message and indeterminate state to it. After that,
 * setters write straight to the bar. In horizontal, determinate mode each change posts a message
 * to a handler, which redraws the labels from the bar's current values. Drawables that were not
 * supplied get the app's tint.
 */
package app.ui.compat.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.files.FileUtils2;
import app.errors.UiAttributes;

import com.fenlerel.filemano.R;

import java.text.NumberFormat;

/**
 * A progress dialog built on the appcompat AlertDialog.
 */
public class ProgressDialog2 extends AlertDialog
{
    /**
     * progressStyle must be chosen before onCreate, which picks the layout from it.
     */
    public static final int STYLE_SPINNER = 0;
    /**
     * progressStyle defaults to STYLE_SPINNER unless a caller sets STYLE_HORIZONTAL.
     */
    public static final int STYLE_HORIZONTAL = 1;

    public ProgressBar progressBar;
    public TextView messageView;
    public TextView numberView;
    public TextView percentView;

    public int progressStyle = STYLE_SPINNER;
    public NumberFormat percentFormat;
    public String progressNumberFormat;
    public Drawable indeterminateDrawable;
    public Drawable progressDrawable;
    public boolean indeterminate;
    /**
     * These stored values are applied in onCreate only when they are above zero.
     */
    public int maxValue;
    public int progressValue;
    public int secondaryProgress;
    public int incrementValue;
    public int secondaryIncrementValue;
    public CharSequence pendingMessage;
    /**
     * True between onStart and onStop.
     */
    public boolean isShowing;
    /**
     * Created only for horizontal, determinate dialogs; while it is null, notifyProgressChanged
     * does nothing.
     */
    public Handler progressHandler;
    /**
     * showBytes is read only by initFormats, which runs in the constructor. Changing it later
     * keeps the old progressNumberFormat until initFormats runs again.
     */
    public boolean showBytes;
    public boolean compact = false;

    /**
     * Run when the user presses back, before the dialog handles the back press itself.
     */
    @Nullable
    public Runnable cancelCallback;

    /**
     * A LayerDrawable gets its background layer tinted with the background colour and its progress
     * layer tinted with the primary colour. If it has no progress layer, the whole drawable takes
     * the primary colour. Any other drawable is tinted with the primary colour, and null is
     * ignored.
     */
    public static void tintProgressDrawable(Context context, Drawable progressDrawable) {
        if (progressDrawable instanceof LayerDrawable) {
            LayerDrawable drawable = (LayerDrawable) progressDrawable;
            Drawable background = drawable.findDrawableByLayerId(android.R.id.background);
            if (background != null) {
                background.setColorFilter(context.getResources().getColor(R.color.fb_progress_background_color), PorterDuff.Mode.SRC_IN);
            }
            progressDrawable = drawable.findDrawableByLayerId(android.R.id.progress);
            if(progressDrawable == null) {
                progressDrawable = drawable;
            }
        }
        if(progressDrawable != null) {
            progressDrawable.setColorFilter(ContextCompat.getColor(context, R.color.ms_primaryColor), PorterDuff.Mode.SRC_IN);
        }
    }

    public ProgressDialog2(Context context) {
        super(context);
        initFormats();
    }

    public ProgressDialog2(Context context, boolean compact) {
        super(context);
        initFormats();
        this.compact = compact;
    }

    public final void initFormats() {
        // With showBytes, both arguments are strings from formatFileSize; otherwise they are two
        // numbers, so progress 3 of 10 shows "3/10".
        progressNumberFormat = showBytes ? "%1s / %2s" : "%1d/%2d";
        percentFormat = NumberFormat.getPercentInstance();
        // Whole percentages only; in an English locale, 0.25 is shown as "25%".
        percentFormat.setMaximumFractionDigits(0);
    }

    public boolean isIndeterminate() {
        return indeterminate;
    }

    /** Runs before the default handling when Back is pressed. */
    public void setCancelCallback(Runnable cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    /** STYLE_SPINNER or STYLE_HORIZONTAL; takes effect in onCreate. */
    public void setProgressStyle(int progressStyle) {
        this.progressStyle = progressStyle;
    }

    /** Shows the numbers as byte sizes ("1 MB / 4 MB") or as plain counts ("1/4"). */
    public void showBytes(boolean showBytes) {
        this.showBytes = showBytes;
        initFormats();
    }

    /**
     * The hasMessages check merges updates: several changes made before the handler runs lead to
     * one redraw with the latest values.
     */
    public final void notifyProgressChanged() {
        if(progressStyle == STYLE_HORIZONTAL) {
            if (progressHandler != null && !progressHandler.hasMessages(0)) {
                progressHandler.sendEmptyMessage(0);
            }
        }
    }

    public void setIndeterminate(boolean indeterminate) {
        // The flag is kept even when the bar exists, so onCreate can apply it again.
        this.indeterminate = indeterminate;
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        }
    }

    public void setMax(int max)
    {
        // Once the bar exists the max goes only to the bar, and maxValue keeps its old value.
        if(progressBar != null) {
            progressBar.setMax(max);
            notifyProgressChanged();
        }
        else
            maxValue = max;
    }

    public void setProgress(int aProgress)
    {
        // Once onCreate has built the bar it is updated directly. Before that the value is only
        // stored in progressValue.
        if (progressBar != null) {
            progressBar.setProgress(aProgress);
            notifyProgressChanged();
        } else {
            progressValue = aProgress;
        }
    }

    @Override
    public void onBackPressed() {
        // The callback runs first, then the default handling, which closes the dialog if it is
        // cancelable.
        if (cancelCallback != null) {
            cancelCallback.run();
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        TypedArray a = context.obtainStyledAttributes(null, UiAttributes.ATTRS_VIEW, androidx.appcompat.R.attr.alertDialogStyle, 0);

        if (progressStyle == STYLE_HORIZONTAL) {
            View view = inflater.inflate(R.layout.ms_alert_dialog_progress_material, null);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            // An indeterminate horizontal dialog gets no handler and no number or percent views.
            if (!indeterminate)
            {
                progressHandler = new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        super.handleMessage(msg);
                        // The values come from the bar rather than from fields, so merged updates
                        // still show the latest state.
                        long progress = progressBar.getProgress();
                        long max = progressBar.getMax();

                        if (progressNumberFormat != null)
                        {
                            if (showBytes)
                            {
                                // The bar's values are multiplied by 1024 before formatting, so
                                // 512 of 2048 formats 524288 and 2097152.
                                numberView.setText(String.format(progressNumberFormat,
                                                                    FileUtils2.formatFileSize(progress * 1024), FileUtils2.formatFileSize(max * 1024)));
                            }
                            else
                                numberView.setText(String.format(progressNumberFormat, progress, max));
                        }
                        else
                        {
                            numberView.setText("");
                        }
                        if (percentFormat != null)
                        {
                            // For example, progress 30 of max 120 gives 0.25, shown in bold.
                            double percent = (double) progress / (double) max;
                            SpannableString tmp = new SpannableString(percentFormat.format(percent));
                            tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            percentView.setText(tmp);
                        }
                        else
                            percentView.setText("");
                    }
                };

                numberView = (TextView) view.findViewById(R.id.progress_number);
                percentView = (TextView) view.findViewById(R.id.progress_percent);
            }
            setView(view);
        } else {
            View view = inflater.inflate(R.layout.ms_progress_dialog_material, null);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);

            // Compact mode makes the window background transparent, stops outside touches from
            // cancelling, and stretches the bar to full width.
            if (compact) {
                Window window = getWindow();
                if (window != null) {
                    Drawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
                    window.setBackgroundDrawable(transparentDrawable);

                }
                setCanceledOnTouchOutside(false);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(params);

            }

            // Only the spinner layout has this message view; horizontal dialogs use the alert's
            // own message instead.
            messageView = (TextView) view.findViewById(com.fenlerel.filemano.R.id.message);
            setView(view);
        }
        a.recycle();

        // Values set before the bar existed are applied now through the normal setters.
        if(maxValue > 0) {
            setMax(maxValue);
        }
        if(progressValue > 0) {
            setProgress(progressValue);
        }
        if(secondaryProgress > 0) {
            if(progressBar != null) {
                progressBar.setSecondaryProgress(secondaryProgress);
                notifyProgressChanged();
            }
            else
                this.secondaryProgress = secondaryProgress;
        }
        if(incrementValue > 0) {
            if(progressBar != null) {
                progressBar.incrementProgressBy(incrementValue);
                notifyProgressChanged();
            }
            else
                incrementValue += incrementValue;
        }
        if(secondaryIncrementValue > 0) {
            if(progressBar != null) {
                progressBar.incrementSecondaryProgressBy(secondaryIncrementValue);
                notifyProgressChanged();
            }
            else
                secondaryIncrementValue += secondaryIncrementValue;
        }
        if(progressDrawable != null) {
            if(progressBar != null) {
                progressBar.setProgressDrawable(progressDrawable);
            }
            else
                this.progressDrawable = progressDrawable;
        } else {
            // A default drawable is tinted only when no custom one was supplied; progressBar is
            // always set by this point.
            tintProgressDrawable(getContext(), progressBar.getProgressDrawable());
        }
        if(indeterminateDrawable != null) {
            if(progressBar != null) {
                progressBar.setIndeterminateDrawable(indeterminateDrawable);
            }
            else
                this.indeterminateDrawable = indeterminateDrawable;
        } else {
            tintProgressDrawable(getContext(), progressBar.getIndeterminateDrawable());
        }
        if (pendingMessage != null) {
            // The message set before onCreate is applied now that the bar exists and routes it.
            setMessage(pendingMessage);
        }
        setIndeterminate(indeterminate);
        // Draws the labels once at the start, even when no value has changed.
        notifyProgressChanged();
        // Called after setView, so the alert sets up the inflated content.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        isShowing = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isShowing = false;
    }

    @Override
    public void setMessage(CharSequence message) {
        if (progressBar != null) {
            if (progressStyle == STYLE_HORIZONTAL) {
                // A horizontal dialog puts the message into the alert's standard message area.
                super.setMessage(message);
            } else {
                messageView.setText(message);
            }
        } else {
            // Held until onCreate applies it.
            pendingMessage = message;
        }
    }
}
