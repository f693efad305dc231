package app.core.base.ui;

/**
 * Marks a view that reports the end of its nested scroll (HandlerView, through its own
 * onScrollFinishCallback); the interface adds no members.
 */
public interface ScrollCallbackHost {
}
