package com.fenlerel.sugarsync;

import android.app.Activity;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * This task processes a request to sign up a new account with SugarSync.
 */
final public class SugarSyncSignUpTask extends SugarSyncRequestTask {
	
	//	Fields

	/**
	 * The body of the response from SugarSync, which we only use on error.
	 */
	private String responseBody = null;
	
	/**
	 * Provide the Activity for dialog management.
	 */
	private WeakReference<Activity> activityRef;
	
	
	//	Constructors
	
	
	public SugarSyncSignUpTask(String username, String password, 
			TaskListener listener, Activity parentActivity) {
		super (username, password, listener);
		activityRef = new WeakReference<Activity>(parentActivity);
	}

	
	//	Methods

	/*
	 * @see com.fenlerel.sugarsync.SugarSyncRequestTask#getUrl()
	 */
	@Override
	protected final URL getUrl() throws MalformedURLException {
		// Sign-up uses the provisioning host, not the API host used by login and delete.
		return new URL (
				"https://provisioning-api.sugarsync.com/users");
	}
	

	/*
	 * @see com.fenlerel.sugarsync.SugarSyncRequestTask#getRequestBody()
	 */
	@Override
	protected final String getRequestBody() {
		// Same fields as the login body except email, written without line breaks.
		return String.format(
				Locale.US, 
                "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                "<user>" +
                "<email>%s</email>" +
                "<password>%s</password>" +
                "<accessKeyId>%s</accessKeyId>" +
                "<privateAccessKey>%s</privateAccessKey>" +
                "</user>",
                TextUtils.htmlEncode(username),
                TextUtils.htmlEncode(password),
                "YOUR_ACCESS_KEY_ID"		// Access Key ID
                ,"YOUR_PRIVATE_ACCESS_KEY");  // Private Access Key
	}
	
	/*
	 * @see com.fenlerel.sugarsync.SugarSyncRequestTask#parseResponse()
	 */
	@Override
	protected final void parseResponse() throws IOException {
        InputStream in = null;
		try {
			in = new BufferedInputStream(connection.getInputStream());
			
			//	The response body may be a "user" XML document or (if it has an 
			//	error code) just an error message.  Read it all in so that we 
			//	can display it later if it is an error.
			
			//	First, read in all data from the response.
			byte[] buffer = new byte[1024];
			
			// The whole body is kept whatever the status; onPostExecute passes it on only for
			// failures.
			StringBuilder errorMsgBuf = new StringBuilder();
			int bytesRead = in.read(buffer);
			while (bytesRead != -1)
			{
			    errorMsgBuf.append(new String(buffer, 0, bytesRead));
			    bytesRead = in.read(buffer);
			}
			
			responseBody = errorMsgBuf.toString();
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	
	@Override
	protected final void onPostExecute (Object result) {
		super.onPostExecute((Void)result);
		
		// Any stored exception or a status of 400 or above counts as failure. Lower codes,
		// including redirects, count as success.
		if (error != null || responseCode >= 400) {
			if (listener != null) {
				listener.onErrorWithBody(
						responseCode, 
						responseMessage, 
						responseBody, 
						error,
						activityRef.get());
			}
		} else {
			if (listener != null) {
				listener.onSignUpSuccess(
						username, 
						this.password, 
						activityRef.get());
			}
		}
	}
	
}
