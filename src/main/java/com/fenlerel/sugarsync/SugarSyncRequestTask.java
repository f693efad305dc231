package com.fenlerel.sugarsync;

import android.app.Activity;
import android.content.DialogInterface;

import com.fenlerel.android.ui.ProgressDialogTask;
import com.fenlerel.net.HttpConnection;
import com.fenlerel.office.common.R;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * This is an abstract asynchronous task for interaction with the SugarSync API.
 * It provides a framework for doing such interactions.
 * <p>
 * See the code for SugarSyncLoginTask for an example of use.
 */
public abstract class SugarSyncRequestTask extends ProgressDialogTask {

	
	//	Fields
	
	
	/**
	 * 	Error that caused this task to quit, if any; null otherwise.
	 */
	protected Throwable			error = null;

	/**
	 * 	An interface to SugarSync, from which responses and status information 
	 * 	can be obtained.
	 */
	protected HttpConnection	connection = null;
	
	/**
	 * 	HTTP response code from SugarSync.
	 */
	protected int				responseCode = -1;
	
	/**
	 * HTTP response message from SugarSync.
	 */
	protected String			responseMessage = null;

	/**
	 * 	These are required to log in to SugarSync.
	 */
	protected final String username, password;
	
	/**
	 * Callback server for the asynchronous task.
	 */
	protected final TaskListener	listener;
	
	// 	Methods
	
	
	SugarSyncRequestTask(String username, String password, TaskListener listener) {
		super(R.string.online_docs_progress_title, 
				R.string.common_accountprogress_message);
		this.username = username;
		this.password = password;
		this.listener = listener;
	}

	/**
	 * This method performs the network request and response.  It is the core of
	 * this entire class: everything else supports this method.
	 */
	private Void performRequest() {
		setMessage(R.string.connecting_sugarsync);
		
		refreshProgress();
		
		//	Get the request body
		String msg = getRequestBody();
		
		OutputStream out = null;
		try {

			//	Open connection and get streams to send credentials.
			//	Special processing for setup of background thread interruption 
			//	(cancel) operation.
			URL api = getUrl();
			// The connection and its stream are assigned while holding the task's lock. Code that
			// locks the task therefore sees either no connection or a configured one.
			synchronized (SugarSyncRequestTask.this) {
				connection = ConnectionFactory.create(api);
				connection.addHeader("Content-Type", "application/xml; charset=UTF-8");
				connection.setPost();
				connection.setChunked();
				connection.setMethod("POST");
				out = new BufferedOutputStream(connection.getRequestBody());
			}
			out.write(msg.getBytes());
			out.flush();
			
			// Cancellation is checked only after the body has been sent. A cancelled task reads no
			// response and leaves error null.
			if (isCancelled()) {
				return null;
			}
			
			responseCode = connection.getStatusCode2();
			responseMessage = connection.getReasonPhrase2();
			
			//	Process the response entity.  If this is an error response, 
			//	the entity might have an error descriptor.
			parseResponse();

		} catch (Throwable e) {
			// Any failure, including one from parseResponse, is stored rather than thrown;
			// subclasses report it in onPostExecute.
			error = e;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// A close failure replaces any error recorded earlier.
					error = e;
				}
			}
			if (connection != null) {
				// Aborted on success too, so a connection is never reused after one request.
				connection.abort();
			}
		}
		
		return null;
	}
	
	/**
	 * The server address of the SugarSync service URL.
	 * @throws MalformedURLException
	 */
	protected abstract URL getUrl () throws MalformedURLException; 

	/**
	 * The complete request body, formatted as an XML string.
	 * 
	 * @return The XML request from this task
	 */
	protected abstract String getRequestBody();
	
	/**
	 * Process the response from the server.
	 * 
	 * @throws IOException, ParserConfigurationException, SAXException
	 */
	protected abstract void parseResponse() 
			throws IOException, ParserConfigurationException, SAXException;
	
	@Override
	protected Object doInBackground(Object... params) {
		// Always null; the results travel in responseCode, responseMessage, error and subclass
		// fields.
		return performRequest();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// cancel(true) may interrupt the background thread while the request is in progress.
		cancel(true);
		super.onCancel(dialog);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		listener.onTaskCancelled();
	}
	
	/**
	 * Callbacks through which the tasks report results and failures.
	 */
	public interface TaskListener {
		void onTaskCancelled();
		
		void onError(
				int responseCode, 
				String responseMessage, 
				Throwable error, 
				Activity parentActivity);
		
		void onErrorWithBody(
				int statusCode,
				String statusMessage,
				String responseBody,
				Throwable error,
				Activity parentActivity);
		
		void onLoginResult(
				String username,
				String location,
				String userId,
				int responseCode);
		
		void onSignUpSuccess(
				String username,
				String password,
				Activity parentActivity);
	}
	
}
