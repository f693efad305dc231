/*
 * Fills a list dialog with one row per ActivityInfo. The count, item and id come straight from the
 * given list, and each row shows the app's label and icon, both loaded through the PackageManager.
 */
package app.backup;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlerel.filemano.R;

import java.util.List;

/**
 * The rows of the "open with" list dialog of FileBrowserActivity: each app's icon and label.
 */
public class OpenWithAdapter extends BaseAdapter {
	public final List<ActivityInfo> activities;
	public final Context context;

	/**
	 * The list is stored as given, not copied, so changing it outside the adapter changes the
	 * rows.
	 */
	public OpenWithAdapter(List<ActivityInfo> activities, Context context) {
		this.activities = activities;
		this.context = context;
	}

	@Override
	public int getCount() {
		return activities.size();
	}

	@Override
	public ActivityInfo getItem(int position) {
		return activities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so an id follows the position and not the app if the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row is reused when the list view offers one; otherwise open_with_item is
		// inflated. Both kinds of row are then filled the same way.
		if (view == null)
			view = LayoutInflater.from(context).inflate(R.layout.open_with_item, parent, false);
		ActivityInfo info = activities.get(position);
		PackageManager pm = context.getPackageManager();
		((TextView) view.findViewById(R.id.list_item_label)).setText(info.loadLabel(pm));
		((ImageView) view.findViewById(R.id.list_item_icon)).setImageDrawable(info.loadIcon(pm));
		return view;
	}
}
