/*
 * A one-time intro dialog for file conversion. Tapping OK records that it was shown and then
 * either starts the converter activity, when a source URI and target format were set, or opens a
 * file chooser. The chooser's callbacks come back to this fragment, which passes them to its host
 * and closes itself when the host accepts. On phones it is full screen, and the image is resized
 * after layout to fit the orientation. The source and format survive recreation through the saved
 * state.
 */
package com.fenlerel.zamzar_converter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.ChooserMode;
import com.fenlerel.libfilemng.fragment.DirectoryChooserFragment;
import com.fenlerel.libfilemng.fragment.DirectoryChooserFragment.DirectoryChooserListener;
import com.fenlerel.libfilemng.fragment.dialog.BaseDialogFragment;
import com.fenlerel.office.filesList.IListEntry;
import com.fenlerel.office.ui.FullscreenDialog;
import com.fenlerel.office.util.DialogUtils;
import com.fenlerel.prefs.PreferenceStore;
import com.fenlerel.util.FontUtils;

public class ZamzarOnboardingFragment extends BaseDialogFragment implements DirectoryChooserListener
{

    private View rootView;
    private View imageView; 
    private View buttonsContainer;
    /**
     * Read once when the fragment is created; a later change of screen class is not picked up.
     */
    private boolean isTablet = DialogUtils.isTablet();
    /**
     * The same store name and key are read by shouldShowOnboarding, so the two must stay in step.
     */
    PreferenceStore prefs = PreferenceStore.getStore(ZamzarOnboardingFragment.class.getName());

    public Uri sourceUri;
    public String targetFormat;

    public ZamzarOnboardingFragment()
    {
    }

    /**
     * Also rebuilds the view after a configuration change, where no inflater is passed in; it
     * reassigns rootView, imageView and buttonsContainer each time.
     */
    private View createView(LayoutInflater inflater, final ViewGroup container)
    {

        if (inflater == null)
        {
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        rootView = inflater.inflate(R.layout.zamzar_onboarding_fragment, container, false);
        imageView = rootView.findViewById(R.id.image);

        buttonsContainer = rootView.findViewById(R.id.buttons_container);
        FontUtils.applyFont((TextView) rootView.findViewById(R.id.cancel), "Roboto-Medium");
        FontUtils.applyFont((TextView) rootView.findViewById(R.id.ok), "Roboto-Medium");

        rootView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Cancel closes the dialog without storing the flag, so the intro will show again.
                dismiss();
            }
        });
        rootView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Stored before either branch, so OK counts as seen even if only the chooser
                // opens.
                prefs.edit()
                .putBoolean("ZAMZAR_ONBOARDING_SHOWN_ONCE", true)
                .apply();

                if (targetFormat != null && sourceUri != null)
                {
                    Intent intent = new Intent(getActivity(), ZamzarConverterActivity.class);
                    intent.putExtra(ZamzarConverterActivity.EXTRA_SOURCE_URI, sourceUri.toString());
                    intent.putExtra(ZamzarConverterActivity.EXTRA_TARGET_FORMAT, targetFormat);
                    // Request code 5 goes to the activity, so the result is delivered there and
                    // not to this fragment.
                    getActivity().startActivityForResult(intent, 5);
                    dismiss();
                }
                else
                {
                    // Picking starts at the root; the chooser reports back through this fragment's
                    // DirectoryChooserListener methods.
                    DirectoryChooserFragment.newInstance(ChooserMode.PickFile, IListEntry.ROOT_URI).showFrom(ZamzarOnboardingFragment.this);
                }
            }
        });

        if (!isTablet)
        {
            // Posted so the measured sizes are set; a is the image's height-to-width ratio, e.g.
            // 300/400 = 0.75.
            imageView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    View v = imageView;
                    int w = v.getMeasuredWidth();
                    float a = (float) v.getMeasuredHeight() / (float) w;

                    int W = rootView.getWidth();
                    int H = rootView.getHeight();

                    // Swaps W and H if the root's size disagrees with the reported orientation, so
                    // W is the short side in portrait and the long side in landscape.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    {
                        if (H > W)
                        {
                            int t = H; H = W; W = t;
                        }
                    }

                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    {
                        if (W > H)
                        {
                            int t = H; H = W; W = t;
                        }
                    }

                    if (!isTablet)
                    {
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        if (displayMetrics.heightPixels > displayMetrics.widthPixels)
                        {
                            // Portrait display: the image takes the full width; with W 1080 and a
                            // 0.75 its height is 810.
                            v.getLayoutParams().width = W;
                            v.getLayoutParams().height = (int) (a *W);
                        }
                        else
                        {
                            // Landscape: the height is the root height less half the buttons'
                            // height, in integer math; with H 1080 and buttons 200 this gives 980,
                            // and a width of 980 / 0.75 = 1306.
                            int height = H - buttonsContainer.getMeasuredHeight() / 2;
                            v.getLayoutParams().width = (int) (height / a);
                            v.getLayoutParams().height = height;
                        }
                    }

                    v.invalidate();
                    v.requestLayout();
                }
            });
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Both keys are written even when the values are null, so a restore after this save always
        // reads them back.
        outState.putParcelable(ZamzarConverterActivity.EXTRA_SOURCE_URI, sourceUri);
        outState.putString(ZamzarConverterActivity.EXTRA_TARGET_FORMAT, targetFormat);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {

        // State is restored only when both keys are present, so a bundle saved by something else
        // leaves the fields as they are.
        if ( savedInstanceState != null 
                && savedInstanceState.containsKey (ZamzarConverterActivity.EXTRA_SOURCE_URI)
                && savedInstanceState.containsKey (ZamzarConverterActivity.EXTRA_TARGET_FORMAT) )
        {
            sourceUri = savedInstanceState.getParcelable(ZamzarConverterActivity.EXTRA_SOURCE_URI);
            targetFormat = savedInstanceState.getString(ZamzarConverterActivity.EXTRA_TARGET_FORMAT);
        }
        
        Dialog d = null;
        // Phones get a full-screen dialog with its header hidden; tablets get the base dialog with
        // no title bar.
        if (!isTablet)
        {
            d = new FullscreenDialog(getActivity());
            ((FullscreenDialog) d).getHeaderView().setVisibility(View.GONE);
        }
        else
        {
            d = super.onCreateDialog(savedInstanceState);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        return d;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        final ViewGroup container = (ViewGroup) getView();
        // The old views are removed at once and the new layout is added in a posted runnable, so
        // the resize step runs again for the new orientation.
        container.removeAllViews();

        container.post(new Runnable()
        {

            @Override
            public void run()
            {
                View newV = createView(null, container);
                container.addView(newV);
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        return createView(inflater, container);
    }
    
    @Override
    public final boolean onUriChosen(Uri r)
    {
        // Closes only when the host accepts the choice; otherwise the dialog stays open.
        DirectoryChooserListener listener = super.findHost(DirectoryChooserFragment.DirectoryChooserListener.class, false);
        if (listener.onUriChosen(r)) 
        {
            dismiss();
            return true;
        }
        
        return false;
    }
    
    @Override
    public final boolean onEntriesChosen(IListEntry[] ie)
    {
        // Picking several entries is always declined.
        return false;
    }
    
    @Override
    public final boolean onSaveLocationChosen(Uri s, Uri srcDirUri, IListEntry ds, String displayDirName, String suggestedName, String suggestedMimeType)
    {
        DirectoryChooserListener listener = super.findHost(DirectoryChooserFragment.DirectoryChooserListener.class, false);
        if (listener.onSaveLocationChosen(s, srcDirUri, ds, displayDirName, suggestedName, suggestedMimeType))
        {
            dismiss();
            return true;
        }

        return false;
    }
    
    @Override
    public final void onChooserDismissed()
    {
        DirectoryChooserListener listener = super.findHost(DirectoryChooserFragment.DirectoryChooserListener.class, false);
        // Always closes after telling the host, whatever the host does.
        listener.onChooserDismissed();
        dismiss();
    }

    /**
     * Checks whether the conversion onboarding has not been shown yet
     */
    public static boolean shouldShowOnboarding()
    {
        // Returns true until OK has been tapped once; Cancel does not clear it.
        return !PreferenceStore.getStore(ZamzarOnboardingFragment.class.getName())
                .getBoolean("ZAMZAR_ONBOARDING_SHOWN_ONCE", false);
    }

}
