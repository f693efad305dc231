/*
 * Callbacks that VideoClient posts to the main thread about the stream.
 */
package com.fenlerel.screensharing.impl;

public interface ViewerListener {
	public void onReady(boolean endedOnControllerRequest);
	public void onResize(int videoWidth, int videoHeight);
	public void onStop();
}
