/*
 * Receives either the resulting Uri or the error that prevented one.
 */
package com.fenlerel.office;

import android.net.Uri;

public interface ResultCallback2
{
	void onUriResult(Uri uri);
	void onError(Throwable e);
}
