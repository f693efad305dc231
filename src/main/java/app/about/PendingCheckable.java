/*
 * A single-method contract for objects that report pending uploads.
 */
package app.about;

public interface PendingCheckable {
	boolean hasPendingUploads();
}
