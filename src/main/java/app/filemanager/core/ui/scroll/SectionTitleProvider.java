package app.filemanager.core.ui.scroll;

/**
 * An adapter that names the section an item belongs to, for the bubble a fast scroller shows
 * while the list is dragged.
 */
public interface SectionTitleProvider {
    /** The title of the section of the item at the adapter position; empty for none. */
    String getSectionTitle(int position);
}
