/*
 * Frame layout for the house-ad fallback shown when a banner gets no fill. It parses the
 * configured fallback order from a tag and can fill a banner layout with fixed title and content
 * strings in both orientations; getFailbackType returns null.
 */
package app.ads;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;

import app.tags.TagManager;
import app.core2.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class FailbackBannerLayout extends FrameLayout {

    protected FailbackBannerLayout() {
        super(null);
    }

    /**
     * Splits the "bannerNoFillContent" tag on '|' into fallback kinds. Known names are kept
     * trimmed and in their own case, and anything else becomes "FenlerelApps", e.g.
     * "OfficeSuiteForPC | x" gives [OfficeSuiteForPC, FenlerelApps]. An empty tag gives an
     * empty list; on an exception, the entries added so far are kept.
     */
    private List<String> getDecomposeNativeFailbacks() {
        List<String> decomposedBannerNoFillContentOrder = new ArrayList<>();
        // A missing tag falls back to FenlerelApps, giving the list [FenlerelApps].
        String advertName = TagManager.getStringWithFallback("bannerNoFillContent", "FenlerelApps");
        if (!TextUtils.isEmpty(advertName)){
			try {
				// The pipe is escaped because split takes a regex; for example "a||b" yields an
				// empty middle entry, which becomes FenlerelApps.
				String[] originalBannerNoFillContentOrder = advertName.split("\\|");
				for (String bannerContent : originalBannerNoFillContentOrder) {
					String bannerContentOk = bannerContent.trim();
					if ("OfficeSuiteForPC".equalsIgnoreCase(bannerContentOk)) {
						decomposedBannerNoFillContentOrder.add(bannerContentOk);
					} else if ("FenlerelApps".equalsIgnoreCase(bannerContentOk)) {
						decomposedBannerNoFillContentOrder.add(bannerContentOk);
					} else {
						decomposedBannerNoFillContentOrder.add("FenlerelApps");
					}
				}
			} catch (Throwable t) {
				Debug.logException(t);
			}
        }
        return decomposedBannerNoFillContentOrder;
    }

    /**
     * Writes the same title and content into both the horizontal and vertical text views, so
     * whichever variant the layout shows is filled, then selects the vertical title, which lets a
     * marquee-ellipsized TextView scroll. All four ids must exist in bannerLayout, or findViewById
     * returns null and the call throws.
     */
    private void setWindowsBannerContent(View bannerLayout) {
        String boldTitle = BaseApplication.get().getString(R.string.windows_os_ad_banner_native_bold_title);
        String content = BaseApplication.get().getString(R.string.windows_os_ad_banner_native_content);
        ((TextView) bannerLayout.findViewById(R.id.title_message_horiz)).setText(boldTitle);
        ((TextView) bannerLayout.findViewById(R.id.title_message_vert)).setText(boldTitle);
        ((TextView) bannerLayout.findViewById(R.id.subtitle_message_horiz)).setText(content);
        ((TextView) bannerLayout.findViewById(R.id.subtitle_message_vert)).setText(content);
        ((TextView) bannerLayout.findViewById(R.id.title_message_vert)).setSelected(true);
    }

    /**
     * Returns null, reporting no fallback type.
     */
    public String getFailbackType(){
        return null;
    }

}
