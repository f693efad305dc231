package app.menu.overflow;

/**
 * onChanged carries no details, so receivers must query the current selection themselves.
 */
public interface SelectionObserver {

  /**
   * Called when selection changes.
   */
  void onChanged();
}
