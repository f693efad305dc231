/*
 * Shows a fullscreen list of home entries with check boxes and hands the checked ones to the
 * parent fragment when the dialog closes. onActivityCreated starts a LocationsLoader, whose result
 * goes to updateItems. updateItems rebuilds items in display order and fills checkedItems with one
 * slot per row. ItemAdapter reads both: getItemViewType picks a row kind from the item's class,
 * and CheckableViewHolder clicks flip the slot for their row. checkedItems is saved in
 * onSaveInstanceState and read back in onCreate. onDismiss collects every row whose slot is true,
 * and it does not filter by row type.
 */
package com.fenlerel.files.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.ThemeSettingDialogFragment;
import com.fenlerel.monetization.MonetizationUtils;

import app.backup.FileManagerUtils;
import app.billing.purchase.LicenseManager;
import app.analytics.events.Analytics;
import app.share.FullscreenDialog;
import app.util.DensityUtils;
import app.melvetor.home.DefaultHomeEntry;
import app.melvetor.home.HomeItem;
import app.melvetor.home.LibraryHomeEntry;
import app.melvetor.home.LocationsLoader;
import app.melvetor.home.NamedHomeEntry;
import app.overlay.api.OverlayConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog that displays categories and accounts for the user to pick which
 * ones they want on home.
 */
public class AddHomeItemsDialog extends DialogFragment implements LoaderManager.LoaderCallbacks,
		ThemeSettingDialogFragment.ThemeChoiceListener {

	/**
	 * The adapter reads this list directly, so it is cleared and refilled in place rather than
	 * replaced. checkedItems is index-aligned with it.
	 */
	public List<HomeItem> items = new ArrayList<HomeItem>(0);

	public ItemAdapter mAdapter = new ItemAdapter();
	/**
	 * One slot per row of items. It is null until updateItems runs, unless it was restored from a
	 * saved state.
	 */
	public boolean[]	checkedItems;

	public interface OnItemsSelectedListener {
		void onItemsSelected(List<HomeItem> items);
	}

	@Override
	public void onThemeChosen(int theme) {
		// On non-legacy devices row 0 is the PremiumBannerItem, whose view type 6 is built as a
		// ThemeSwitchViewHolder; rebinding it updates the theme name it shows.
		mAdapter.notifyItemChanged(0);
	}

	public static class HeaderItem extends HomeItem {
		public HeaderItem(String title) {
			this.title = title;
		}
	}

	public static class PremiumBannerItem extends HomeItem {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loader id 0 with no arguments; onCreateLoader ignores both and returns a
		// LocationsLoader.
		LoaderManager.getInstance(this).initLoader(0, null, this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restored check states are reused when they still match the rows. updateItems builds
			// them from arguments otherwise.
			checkedItems = savedInstanceState.getBooleanArray("itemChecked");
		}

		// Passes dismiss as the callback, so that receiver can close the dialog, which also runs
		// onDismiss and delivers the current selection.
		FileManagerUtils.createAccountReceiver(AddHomeItemsDialog.this, this::dismiss);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		FullscreenDialog dialog = new FullscreenDialog(getActivity());
		dialog.setTitle(R.string.customize_title);
		dialog.toolbar.setTitleTextAppearance(getActivity(), R.style.FullscreenDialogToolbarActionBarTitleTextStyle);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public Loader<List<HomeItem>> onCreateLoader(int i, Bundle bundle) {
		return new LocationsLoader();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RecyclerView view = (RecyclerView) inflater.inflate(R.layout.home_add_items_container, container, false);
		view.setLayoutManager(new LinearLayoutManager(getActivity()));
		view.setAdapter(mAdapter);
		return view;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// If the loader has not delivered yet, items is empty and the listener receives an empty
		// list; otherwise checkedItems must have a slot for every row.
		List<HomeItem> selected = new ArrayList<HomeItem>();
		for (int i = 0; i < items.size(); ++i) {
			if (checkedItems[i]) {
				selected.add(items.get(i));
			}
		}

		// The parent fragment must implement OnItemsSelectedListener; otherwise the cast throws,
		// and with no parent the call throws NullPointerException.
		OnItemsSelectedListener listener = (OnItemsSelectedListener) getParentFragment();
		listener.onItemsSelected(selected);
	}

	@Override
	public void onLoadFinished(Loader loader, Object value) {
		updateItems((List<HomeItem>) value);

	}

	public void updateItems(List<HomeItem> items) {
		// The copy is needed because the field is cleared next, and the old rows are still needed
		// to carry check states across.
		List<HomeItem> previous = new ArrayList<HomeItem>(this.items);
		this.items.clear();

		// The banner row exists only on non-legacy devices, so every later row index shifts by one
		// between device types.
		if (! MonetizationUtils.isLegacyDevice()) {
			this.items.add(new PremiumBannerItem());
		}

		this.items.add(new HeaderItem(getActivity().getString(R.string.home_subheader_categories)));
		ArrayList<NamedHomeEntry> namedEntries /* accounts */ = new ArrayList<NamedHomeEntry>();
		// Library and default entries keep loader order under the categories header. Named entries
		// are gathered and appended after an accounts header, which is added only when at least
		// one exists. Items of any other type are dropped.
		for (HomeItem item : items) {
			if (item instanceof LibraryHomeEntry ||
					item instanceof DefaultHomeEntry) {
				this.items.add(item);
			} else if (item instanceof NamedHomeEntry) {
				namedEntries.add((NamedHomeEntry)item);
			}
		}
		if (namedEntries.size() > 0) {
			this.items.add(new HeaderItem(getActivity().getString(R.string.home_subheader_accounts)));
			this.items.addAll(namedEntries);
		}

		// Arguments must contain "visibleItems". A row keeps the check state of the same entry in
		// the previous list, or restored states when they match the rows; otherwise it starts
		// checked when that list contains its resolved Uri.
		ArrayList visible = getArguments().getParcelableArrayList("visibleItems");
		boolean[] previousChecked = checkedItems;
		checkedItems = new boolean[this.items.size()];
		// Example: after rotation, previous is empty, so a restored array of the same length is
		// copied slot by slot. On a reload, suppose previous was [banner, header, A, B] with slots
		// [false, false, true, false] and the new rows are [banner, header, B, A]. The row for A
		// finds index 2 in previous and stays checked.
		for (int i = 0; i < this.items.size(); ++i) {
			Object uri = this.items.get(i).resolveUri();
			// indexOfUri returns the first match, so rows that share a Uri, including null ones,
			// all take the state of the first such previous row.
			int old = previous.isEmpty() ? -1 : indexOfUri(previous, uri);
			if (previousChecked != null && previous.isEmpty() && previousChecked.length == checkedItems.length) {
				checkedItems[i] = previousChecked[i];
			} else if (previousChecked != null && old >= 0 && old < previousChecked.length) {
				checkedItems[i] = previousChecked[old];
			} else {
				checkedItems[i] = visible.contains(uri);
			}
		}

		// A full refresh is used because rows may have been added, removed or reordered.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Compares with equals and treats two nulls as equal; returns -1 when nothing matches.
	 */
	private static int indexOfUri(List<HomeItem> list, Object uri) {
		for (int i = 0; i < list.size(); ++i) {
			Object other = list.get(i).resolveUri();
			if (uri == null ? other == null : uri.equals(other)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onLoaderReset(Loader loader) {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// May store null when no load has happened; onCreate then reads back null and updateItems
		// falls back to the visibleItems argument.
		outState.putBooleanArray("itemChecked", checkedItems);
	}

	public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public int getItemViewType(int position) {
			// Classes are tested in this order and the first match wins. Hidden default entries
			// get type 5, which creates a LockedCategoryViewHolder, and anything unmatched gets
			// type 1.
			HomeItem item = items.get(position);
			if (item instanceof PremiumBannerItem) {
				return 6;
			}
			else if (item instanceof NamedHomeEntry) {
				return 2;
			} else if (item instanceof DefaultHomeEntry) {
				return item.hidden ? 5 : 4;
			} else if (item instanceof HeaderItem) {
				return 3;
			} else {
				return 1;
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {

			// LockedCategoryViewHolder is a CheckableCategoryViewHolder, so locked rows are bound
			// by that branch; the theme switch row only refreshes its subtitle.
			if (holder instanceof AccountViewHolder) {
				NamedHomeEntry item = (NamedHomeEntry)items.get(i);
				AccountViewHolder vh = (AccountViewHolder) holder;
				vh.nameView.setText(item.title);
				vh.typeView.setText(item.subtitle);
				vh.checkBox.setTag(item);
				vh.checkBox.setChecked(checkedItems[i]);
			} else if (holder instanceof CheckableCategoryViewHolder) {
				HomeItem item = items.get(i);
				CheckableCategoryViewHolder vh = (CheckableCategoryViewHolder) holder;
				vh.nameView.setText(item.title);
				vh.checkBox.setTag(item);
				vh.checkBox.setChecked(checkedItems[i]);
				vh.iconView.setImageResource(item.iconResId);
			} else if (holder instanceof LabelViewHolder) {
				LabelViewHolder vh = (LabelViewHolder) holder;
				vh.labelView.setText(items.get(i).title);
			} else if (holder instanceof CategoryViewHolder) {
				CategoryViewHolder vh = (CategoryViewHolder) holder;
				vh.nameView.setText(items.get(i).title);
				vh.checkBox.setTag(items.get(i));
				vh.checkBox.setChecked(checkedItems[i]);
				vh.iconView.setImageResource(items.get(i).iconResId);
			} else if (holder instanceof ThemeSwitchViewHolder) {
				ThemeSwitchViewHolder vh = (ThemeSwitchViewHolder) holder;
				vh.subtitleView.setText(ThemeSettingDialogFragment.getCurrentThemeName());
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			LayoutInflater infalter = LayoutInflater.from(viewGroup.getContext());
			// The inverse of getItemViewType; type 6, and any unknown type, falls to the theme
			// switch layout.
			if (i == 2) {
				return new AccountViewHolder(infalter.inflate(R.layout.home_add_account, viewGroup, false));
			} else if (i == 4) {
				return new CheckableCategoryViewHolder(infalter.inflate(R.layout.home_add_category, viewGroup, false));
			} else if (i == 5) {
				return new LockedCategoryViewHolder(infalter.inflate(R.layout.home_add_category, viewGroup, false));
			} else if (i == 3){
				return new LabelViewHolder(infalter.inflate(R.layout.home_add_header, viewGroup, false));
			} else if (i == 1) {
				return new CategoryViewHolder(infalter.inflate(R.layout.home_add_category, viewGroup, false));
			} else {
				return new ThemeSwitchViewHolder(infalter.inflate(R.layout.switch_theme_layout, viewGroup, false));
			}
		}

		public class ThemeSwitchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			public TextView subtitleView;

			public ThemeSwitchViewHolder(View view) {
				super(view);
				TypedValue typedValue = new TypedValue();
				// typedValue is reused: after the second resolveAttribute below, it holds the
				// title colour rather than the background.
				getActivity().getTheme().resolveAttribute(R.attr.ms_list_grid_background_color_themed, typedValue, true);
				view.setBackgroundResource(typedValue.resourceId);

				TextView title = view.findViewById(R.id.change_theme_title);
				subtitleView = view.findViewById(R.id.change_theme_subtitle);
				subtitleView.setText(ThemeSettingDialogFragment.getCurrentThemeName());

				getActivity().getTheme().resolveAttribute(R.attr.customize_item_title_color, typedValue, true);
				title.setTextColor(ContextCompat.getColor(getActivity(), typedValue.resourceId));

				view.setPadding(DensityUtils.dpToPx(16), view.getPaddingTop(), DensityUtils.dpToPx(16), view.getPaddingBottom());
				view.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {

				Analytics.newEvent("fc_theme_switched")
						.putParam("fc_theme_switched_from", "Home")
						.send();
				ThemeSettingDialogFragment dialogFragment = new ThemeSettingDialogFragment();
				// Shown with this dialog's child fragment manager, so its lifecycle is tied to
				// this dialog.
				dialogFragment.show(AddHomeItemsDialog.this.getChildFragmentManager(), "themeSettings");
			}
		}

		public class AccountViewHolder extends CheckableViewHolder {

			public TextView typeView;
			public TextView nameView;

			public AccountViewHolder(View view) {
				super(view);
				typeView = (TextView) view.findViewById(R.id.account_type);
				nameView = (TextView) view.findViewById(R.id.account_name);
			}
		}

		public class CategoryViewHolder extends CheckableViewHolder {

			public TextView nameView;
			public ImageView iconView;

			public CategoryViewHolder(View view) {
				super(view);
				nameView = (TextView) view.findViewById(R.id.category_name);
				iconView = (ImageView) view.findViewById(R.id.category_icon);
			}
		}

		public class CheckableCategoryViewHolder extends CheckableViewHolder {
			public TextView nameView;
			public ImageView iconView;

			public CheckableCategoryViewHolder(View view) {
				super(view);
				nameView = (TextView) view.findViewById(R.id.category_name);
				checkBox = (CheckBox) view.findViewById(R.id.check_box);
				iconView = (ImageView) view.findViewById(R.id.category_icon);
			}
		}

		public class LockedCategoryViewHolder extends CheckableCategoryViewHolder {
			public LockedCategoryViewHolder(View itemView) {
				super(itemView);

				// The lock is decided once, when the holder is created, and not on each bind, so
				// recycled holders keep their enabled state. Disabled views receive no clicks, so
				// a locked row's slot cannot be flipped.
				boolean activeSubscription = LicenseManager.getInstance().isPremium();
				if (OverlayConfig.refreshSettings() && !activeSubscription) {
					checkBox.setEnabled(false);
					itemView.setEnabled(false);
				}
			}
		}

		public class CheckableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

			public CheckBox checkBox;

			public CheckableViewHolder(View view) {
				super(view);
				view.setOnClickListener(this);
				checkBox = (CheckBox) view.findViewById(R.id.check_box);
				checkBox.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				// Both the row and its check box route clicks here. The check box toggles its own
				// drawing, and notifyItemChanged then rebinds it from checkedItems so the two
				// agree.
				if (v.equals(checkBox) || v.equals(itemView)) {
					int position = getAdapterPosition();
					// NO_POSITION occurs while the row is being removed or the adapter is waiting
					// for layout; the click is ignored then.
					if (position != RecyclerView.NO_POSITION) {
						checkedItems[position] = !checkedItems[position];
						mAdapter.notifyItemChanged(position);
					}
				}
			}
		}

		public class LabelViewHolder extends RecyclerView.ViewHolder {

			public TextView labelView;

			public LabelViewHolder(View view) {
				super(view);
				labelView = (TextView) view.findViewById(R.id.label);
			}
		}
	}
}
