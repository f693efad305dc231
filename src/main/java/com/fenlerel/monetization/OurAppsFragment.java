/*
 * Shows a full-screen dialog listing items loaded through PromoViewModel, and finishes the host
 * activity when it is dismissed. onCreateView starts at most one load per view model: the
 * isLoading flag keeps a recreated view from loading again, and the existing LiveData is observed
 * instead. OurAppsObserver receives this fragment and handles the results. onCreateDialog titles
 * the dialog and switches to a close icon when hosted by OurAppsExitActivity.
 */
package com.fenlerel.monetization;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.filemano.R;

import app.anon.OurAppsObserver;
import app.anon.PromoViewModel;
import app.core2.TaskFinishActivity;
import app.share.FullscreenDialog;

public class OurAppsFragment extends DialogFragment {
    public static final int defaultValue = 0;
    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView.Adapter adapter;
    public FullscreenDialog titleDialog;
    public PromoViewModel viewModel;

    /**
     * The activity this fragment is attached to, or null when detached.
     */
    public final FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.our_apps_fragment, container, false);
        viewModel = new ViewModelProvider(this).get(PromoViewModel.class);
        LiveData mItems;
        // isLoading is never cleared here, so it marks that the load has started; after a
        // configuration change the retained view model skips the load and the same LiveData is
        // observed again.
        if (!viewModel.isLoading) {
            viewModel.ourApps = new MutableLiveData<>();
            viewModel.isLoading = true;
            viewModel.loader.loadItems(viewModel.ourApps::setValue);
            mItems = viewModel.ourApps;
        } else {
            mItems = viewModel.ourApps;
        }
        mItems.observe(this, new OurAppsObserver(this));
        return view;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);

        final Activity activity = getActivity();
        // Skipped when the activity is already finishing so it isn't finished twice; with
        // REMOVE_TASK_ON_DISMISS in its intent the whole task is removed instead.
        if (activity != null && !activity.isFinishing()) {
            if (activity.getIntent().hasExtra("REMOVE_TASK_ON_DISMISS"))
                TaskFinishActivity.finishActivityAndRemoveTask(activity);
            else
                activity.finish();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        titleDialog = new FullscreenDialog(activity);
        titleDialog.setTitle(R.string.apps_promo_feature_title);

        if (activity instanceof OurAppsExitActivity)
            titleDialog.setNavigationIconRes(R.drawable.ic_close_white);
        return titleDialog;
    }
}
