/*
 * Provides the largest-folders card item and its view holder. A tap, if the premium feature is
 * available, logs an analytics event and opens LargestFoldersFragment with the bound item's folder
 * URI and title. Any two LargestFoldersItem objects compare equal and the card never reports
 * itself empty. As a result, CategoriesModel.putItem replaces an existing one in place instead of
 * adding a second.
 */
package analyzer.cards;

import static android.os.Build.VERSION_CODES.LOLLIPOP;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.analyzer2.LargestFoldersFragment;
import com.fenlerel.filemano.R;
import com.fenlerel.registration2.types.PremiumFeatures;

import app.helpers.AppHelpers;
import app.backup.ThemeHelper;
import e.k.navigation.open.FileBrowserHost;
import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import com.fenlerel.connect.client.utils.ThemeUtils;

import java.io.File;
import java.util.List;

public class LargestFoldersItem extends AnalyzerCard {
	public LargestFoldersItem(String label, int imageId, Uri rootUri, List<File> mediaRoots,
			int count) {
		super(label, imageId, rootUri, null, count);
	}


	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LargestFoldersItem))
			return false;
		return true;
	}

	@Override public boolean isEmpty() {
		return false;
	}

	/**
	 * item is not set by the constructor; it must be assigned before a tap, because onClick reads
	 * its folderUri and title.
	 */
	public static class LargestFoldersHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		public TextView  detailsText;
		public ImageView chevron;
		public TextView labelText;
		public TextView valueText;

		public ImageView thumbImage;

		public AnalyzerCard item;
		public FileBrowserHost      navigator;

		public LargestFoldersHolder(final View v, FileBrowserHost navigator) {
			super(v);
			this.navigator = navigator;

			labelText = itemView.findViewById(R.id.card_item_label);
			detailsText = itemView.findViewById(R.id.details_advanced);
			chevron = itemView.findViewById(R.id.chevron);
			thumbImage = itemView.findViewById(R.id.card_item_image);
			valueText = itemView.findViewById(R.id.card_item_description);
			// The theme is read once when the holder is created.
			isLightTheme = ThemeHelper.isLightTheme(v.getContext());

			Context context = v.getContext();
			View root = v.findViewById(R.id.card_root);
			root.setOnClickListener(this);
			// Below API 21 the constructor returns early, leaving only the ripple background
			// unset; the click listener is already attached at this point.
			if (Build.VERSION.SDK_INT < LOLLIPOP) {
				return;
			}
			root.setBackgroundResource(ThemeUtils.resolveResourceId(context,
					android.R.attr.selectableItemBackgroundBorderless));
		}


		@Override
		public void onClick(View v) {
			// Without the storage info premium feature, the tap opens nothing and logs no event.
			if (!PremiumFeatures.isAvailable((FragmentActivity) v.getContext(), PremiumFeatures.STORAGE_INFO)) {
				return;
			}
			FirebaseEvent newEvent = Analytics.newEvent("analyzer_card_opened");
			newEvent.putParam("card_opened", "Largest folders");
			newEvent.send();
			Fragment f = new LargestFoldersFragment();
			Bundle args = new Bundle();
			args.putParcelable("folder_uri", item.folderUri);
			args.putString("title", item.title);
			args.putString("analyzer2_selected_card", "Largest folders");
			f.setArguments(args);
			navigator.showFragment(f);
		}

		/**
		 * Both colors are resolved once, when the class is loaded.
		 */
		public static final int titleColor =
				AppHelpers.getAppColor(R.color.go_premium_payment_method_title);
		public static final int accentColor =
				AppHelpers.getAppColor(R.color.fab_yellow_default);
		public        boolean   isLightTheme;

	}
}
