/*
 * Read-only view of a listing: its title, span count and loading flag.
 */
package app.ribbon.viewoptions;

public interface ListingState {
    String getTitle();

    int getSpanCount2();

    boolean isLoading();
}
