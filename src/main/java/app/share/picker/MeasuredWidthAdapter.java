package app.share.picker;

/**
 * Marks a spinner adapter whose drop-down is as wide as its widest item:
 * SpinnerProUIOnlyNotify measures the items before its popup first opens. Declares no methods.
 */
public interface MeasuredWidthAdapter {
}
