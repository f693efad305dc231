/* Stands in for a type of the OneDrive auth/session layer that the app's app.onedrive2 classes build on
 * (an outside library no registry serves). Own code written from those callers: only what they name. */
package sdk.upload;

/** The parameters of an upload (the app reads none of them). */
public class UploadParams {
}
