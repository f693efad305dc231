package app.backup.host;

import androidx.annotation.Nullable;

/**
 * The floating action button a screen asks for: its menu, the menu flag, its icon (0 or less: no
 * icon) and the icon's description.
 */
public class FabConfig {
	public final int menuId;
	public final boolean flag;
	public final int iconRes;
	@Nullable
	public final CharSequence description;

	public FabConfig(int menuId, boolean flag, int iconRes, @Nullable CharSequence description) {
		this.menuId = menuId;
		this.flag = flag;
		this.iconRes = iconRes;
		this.description = description;
	}
}
