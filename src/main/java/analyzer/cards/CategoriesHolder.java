/*
 * Binds a CategoriesModel to the storage categories card and opens the library shortcuts screen
 * when the card is tapped. bind sets the grid's column count from the orientation and the screen
 * width. It builds one AnalyzerCategoryItem per entry in sizesByType, plus one item with a null
 * type that holds the remaining used space. While the model is loading, the chevron and "more"
 * text are shown as blinking placeholders. The percent label and a single chart slice for used
 * space both switch to the error color above 90 percent. onClick reads the model, categories and
 * sizes that bind stored, so bind must run before the card can be clicked.
 */
package analyzer.cards;

import static android.content.res.Configuration.ORIENTATION_LANDSCAPE;
import static android.os.Build.VERSION_CODES.LOLLIPOP;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.analyzer2.AnalyzerCategoryItem;
import com.fenlerel.analyzer2.Chart2;
import com.fenlerel.analyzer2.LibraryShortcutsFragment;
import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.registration2.types.PremiumFeatures;

import app.core2.BaseApplication;
import app.backup.ThemeHelper;
import e.k.navigation.open.FileBrowserHost;
import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import com.fenlerel.connect.client.utils.ThemeUtils;
import app.about.utils.ActivityUtils;
import app.share.picker.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The fields from model to categories are filled by bind and later passed on by onClick into the
 * fragment arguments.
 */
public class CategoriesHolder extends RecyclerView.ViewHolder implements
		View.OnClickListener {
	public final RecyclerView categoriesGrid;

	public FileBrowserHost host;
	public Chart2          chart;
	public TextView        percentText;
	public TextView        moreText;
	public ImageView       chevron;

	public CategoriesModel        model;
	public long vaultSize;
	public long apkCategorySize;
	public List<AnalyzerCategoryItem> categories;

	public CategoriesHolder(final View v, FileBrowserHost host) {
		super(v);
		View root = v.findViewById(R.id.card_root);
		root.setOnClickListener(this);
		this.host = host;
		percentText = itemView.findViewById(R.id.analyzer_used_storage_percentage);
		moreText = itemView.findViewById(R.id.more);
		chevron = itemView.findViewById(R.id.chevron);
		categoriesGrid = itemView.findViewById(R.id.categories_grid);
		// The layout manager starts with two columns, and bind resets the span count on every
		// call.
		categoriesGrid.setLayoutManager(new GridLayoutManager(null, 2));
		chart = v.findViewById(R.id.analyzer_chart_v2);

		// The borderless selectable background is applied only on API 21 and above; on older
		// versions the root keeps its layout background.
		if (Build.VERSION.SDK_INT >= LOLLIPOP) {
			Context context = v.getContext();
			root.setBackgroundResource(ThemeUtils.resolveResourceId(context,
			android.R.attr.selectableItemBackgroundBorderless));
		}
	}

	public final void bind(CategoriesModel model)
	{
		this.model = model;
		// This is -1 when any category size in the model is still negative (unknown); the -1 is
		// still added as the last grid item below.
		long remaining = model.getRemainingSize();

		int actualSizeDp = itemView.getContext().getResources().getConfiguration().screenWidthDp;

		int actualOrientation = itemView.getContext().getResources().getConfiguration().orientation;


		GridLayoutManager layoutManager = (GridLayoutManager) categoriesGrid.getLayoutManager();

		// Portrait phones always get 2 columns. In landscape or on a tablet, the threshold
		// dimension (in pixels) is divided by density to get dp. For example, 1200px at density 2
		// gives 600dp, so a screenWidthDp of 640 gets 3 columns.
		if (actualOrientation != ORIENTATION_LANDSCAPE && !DeviceUtils.isTabletLayout(itemView.getContext(), false))
			layoutManager.setSpanCount(2);
		else {
			if (actualSizeDp >= BaseApplication.get().getResources().getDimension(R.dimen.analyzer_threshold_category_columns_count) / BaseApplication.get().getResources().getDisplayMetrics().density){
				layoutManager.setSpanCount(3);
			} else {
				layoutManager.setSpanCount(2);
			}
		}

		categories = new ArrayList<>();
		
		// sizesByType is an EnumMap, so items follow the LibraryType declaration order; values are
		// -1 for types not yet measured since reset.
		for (Map.Entry<LibraryType, Long> entry : model.sizesByType.entrySet())
			categories.add(new AnalyzerCategoryItem(entry.getKey(), entry.getValue()));

		// The null type marks the "remaining" item; LibraryShortcutsLoader skips items with a null
		// type.
		categories.add(new AnalyzerCategoryItem(null, remaining));


		vaultSize = model.vaultSize;
		apkCategorySize = model.apkCategorySize;



		// The placeholder look uses the same skeleton color for the text and its background so the
		// text is hidden, then starts the shared blink animation.
		if (model.loading) {
			chevron.setImageDrawable(null);

			if (ThemeHelper.isLightTheme(itemView.getContext())) {
				chevron.setBackgroundColor(BaseApplication.get().getResources().getColor(R.color.skeleton_gray));
				moreText.setBackgroundColor(BaseApplication.get().getResources().getColor(R.color.skeleton_gray));
				moreText.setTextColor(BaseApplication.get().getResources().getColor(R.color.skeleton_gray));
			}
			else {
				chevron.setBackgroundColor(BaseApplication.get().getResources().getColor(R.color.skeleton_gray_dark_theme));
				moreText.setBackgroundColor(BaseApplication.get().getResources().getColor(R.color.skeleton_gray_dark_theme));
				moreText.setTextColor(BaseApplication.get().getResources().getColor(R.color.skeleton_gray_dark_theme));
			}

			CategoriesModel.setLoadingAnimation(chevron, true);
			CategoriesModel.setLoadingAnimation(moreText, true);
		}
		else {


			// Restores the real chevron and transparent backgrounds; the animation must be cleared
			// explicitly because the views may still carry it from a loading bind.
			chevron.setImageResource(R.drawable.ic_chevron_right);
			chevron.setBackgroundColor(Color.TRANSPARENT);
			moreText.setBackgroundColor(Color.TRANSPARENT);

			if (ThemeHelper.isLightTheme(itemView.getContext())){
				moreText.setTextColor(BaseApplication.get().getResources().getColor(R.color.go_premium_payment_method_title));
				chevron.setColorFilter(BaseApplication.get().getResources().getColor(R.color.go_premium_payment_method_title));
			} else {

				chevron.setColorFilter(BaseApplication.get().getResources().getColor(R.color.on_boarding_secondary));
				moreText.setTextColor(BaseApplication.get().getResources().getColor(R.color.on_boarding_secondary));

			}
			CategoriesModel.setLoadingAnimation(chevron, false);
			CategoriesModel.setLoadingAnimation(moreText, false);
		}


		// A new adapter is created on every bind, and the grid is frozen so it does not scroll or
		// re-lay out inside the card.
		AnalyzerCategoryItem.CategoryAdapter adapter = new AnalyzerCategoryItem.CategoryAdapter(categories);
		categoriesGrid.setAdapter(adapter);
		categoriesGrid.setLayoutFrozen(true);

		percentText.setText(BaseApplication.get().getString(R.string.percent, model.storageInfo.percent));

		// Same 90 percent rule as the chart slice below, so the label and the slice share the
		// error color.
		if (model.storageInfo.percent > 90){

			percentText.setTextColor(BaseApplication.get().getResources().getColor(R.color.ms_errorColor));
		} else {

			TypedValue value = new TypedValue();
			percentText.getContext().getTheme().resolveAttribute(R.attr.analyzer_chart_data_color, value, true);
			percentText.setTextColor(value.data);

		}
		// Slices are cleared first because the chart persists across binds; free space is the base
		// value and used space is the only slice added.
		chart.slices.clear();
		chart.baseValue = model.storageInfo.free;

		if (model.storageInfo.percent > 90) {
			chart.addSlice(model.storageInfo.used, R.color.ms_errorColor, true);

		} else if (ThemeHelper.isLightTheme(itemView.getContext())){
			chart.addSlice(model.storageInfo.used, R.color.color_2196f3, true);

		} else {
			chart.addSlice(model.storageInfo.used, R.color.color_ffca28, true);
		}



		// postInvalidate asks the chart to redraw with the new slices.
		chart.postInvalidate();


	}

	/**
	 * Does nothing when the storage info premium feature is unavailable; the view's context must
	 * be a FragmentActivity for the cast to work.
	 */
	@Override public void onClick(View v) {

		if (!PremiumFeatures.isAvailable((FragmentActivity) v.getContext(), PremiumFeatures.STORAGE_INFO)) {
			return;
		}

		// Taps are ignored while the model is loading, so a half-filled category list is never
		// passed on.
		if (!model.loading) {
			FirebaseEvent newEvent = Analytics.newEvent("analyzer_card_opened");
			newEvent.putParam("card_opened", "Categories");
			newEvent.send();
			Bundle args = new Bundle();
			args.putSerializable("viewMode", DirViewMode.List);
			args.putParcelable("rootUri", model.uri);
			args.putString("analyzer2_selected_card", "Categories");
			args.putLong("vaultSize", vaultSize);
			args.putLong("apkCategorySize", apkCategorySize);

			// The list passed on includes the null-typed remaining item built in bind.
			ActivityUtils.putLibraryItems(args, "libraries", categories);

			Fragment f = new LibraryShortcutsFragment();
			f.setArguments(args);
			host.showFragment(f);
		}
	}

}
