/*
 * Shows a confirmation screen inside PcftActivity with a title, description and two buttons whose
 * texts come from the fragment arguments. The continue and close buttons get listeners built
 * around the activity's welcomeHelper ServerController. Each time the fragment resumes it hides
 * the activity toolbar.
 */
package com.fenlerel.http_server;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenlerel.filemano.R;

import e.k.pcftui.ServerController;
import e.k.pcftui.WelcomeCloseListener;
import e.k.pcftui.WelcomeContinueListener;

public class PcftWelcomeFragment extends Fragment {
	public static final int initialValue = 0;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.http_server_ok_cancel_fragment, container, false);
		
		// The host must be a PcftActivity; any other activity makes this cast throw
		// ClassCastException.
		PcftActivity pcftActivity = (PcftActivity) getActivity();
		ServerController controller = pcftActivity.welcomeHelper;
		
		final Bundle args = this.getArguments();
        
		// Without arguments the texts set in the layout stay unchanged.
		if (args != null) {
			((TextView)view.findViewById(R.id.ok_cancel_fragment_title)).setText(args.getString("title_string"));
			((TextView)view.findViewById(R.id.ok_cancel_fragment_description)).setText(args.getString("desc_string"));
			((TextView)view.findViewById(R.id.ok_cancel_fragment_ok_btn)).setText(args.getString("pos_btn_string"));
			((TextView)view.findViewById(R.id.ok_cancel_fragment_cancel_btn)).setText(args.getString("neg_btn_string"));
        }
		
		view.findViewById(R.id.ok_cancel_fragment_ok_btn).setOnClickListener(new WelcomeContinueListener(controller));
		view.findViewById(R.id.ok_cancel_fragment_cancel_btn).setOnClickListener(new WelcomeCloseListener(controller));
		
	    return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		PcftActivity activity= (PcftActivity) getActivity();
		// INVISIBLE hides the toolbar but keeps its layout space.
		activity.toolbar.setVisibility(View.INVISIBLE);
	}
}
