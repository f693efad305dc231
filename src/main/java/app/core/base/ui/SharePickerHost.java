package app.core.base.ui;

/**
 * Marks the activity of the bottom share picker (FcBottomSharePickerActivity); its members come from
 * ShareFileActivity, so the interface adds none.
 */
public interface SharePickerHost {
}
