/*
 * Base entry that builds a slash-joined location path. Non-root entries always load icons, and
 * roots load them only when selected.
 */
package com.fenlerel.libfilemng.entry;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.fragment.LocationInfo;

import app.backup.common.CommonHelpers;
import app.backup.FileOps;

import java.util.List;

public abstract class BaseLockableEntry extends BaseEntry
{
    public String getLocationString()
    {
        List<LocationInfo> locInfos = FileOps.getLocationInfo2(getUri());
        // Pinned entries drop the last location, guarded by Debug.check on a size above one.
        // ["Internal","Docs","a"] gives "Internal/Docs/a", or "Internal/Docs" when pinned, and an
        // empty list gives "".
        if (isPinned() && Debug.check(locInfos.size() > 1))
            locInfos=locInfos.subList(0,locInfos.size() - 1);
        String ret = "";
        for(int pos=0; pos<locInfos.size(); pos++)
        {
            ret = CommonHelpers.newBuilder(ret).append(locInfos.get(pos).name).toString();
            if(pos < locInfos.size() - 1)
                ret = CommonHelpers.concatStrings(ret, "/");
        }
        return ret;
    }

    @Override
    public boolean isIconLoadable()
    {
        return isRoot() ? isSelected() : true;
    }
}
