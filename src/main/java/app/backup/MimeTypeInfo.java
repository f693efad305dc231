/*
 * Holds a type's label and icon, loading the label from its string resource on first use and
 * caching it.
 */
package app.backup;

import com.fenlerel.filemano.R;

import app.core2.BaseApplication;

public class MimeTypeInfo {
    public int labelRes = -1;
    public String label;
    public String summary;

    public int iconRes = R.drawable.ic_mime_unknown;
    public int iconAttr = -1;

    public int extra = -1;

    public int getIconRes() {
        // iconAttr replaces iconRes only once a summary is set and iconAttr is not the -1 default.
        return summary != null && iconAttr >= 0 ? iconAttr : iconRes;
    }

    public String getLabel() {
        if (label == null && labelRes >= 0) {
            label = BaseApplication.get().getString(labelRes);
        }
        return label;
    }

    public void setLabel(String label) {
        // An empty label is stored as null, so getLabel falls back to labelRes again.
        this.label = label != null && label.length() <= 0 ? null : label;
    }

    public void checkSummary(CharSequence path) {
        if (path != null) {
            path.length();
        }
    }
}
