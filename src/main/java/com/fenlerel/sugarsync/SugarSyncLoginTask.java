/*
 * Signs a user in to SugarSync by posting an XML authorization request through
 * SugarSyncRequestTask, which calls getUrl, getRequestBody and then parseResponse on a background
 * thread. parseResponse stores the Location header and the user ID from an XML body in fields.
 * onPostExecute passes them with the response code to the listener's onLoginResult, and then calls
 * onError.
 */
package com.fenlerel.sugarsync;

import android.app.Activity;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

final public class SugarSyncLoginTask extends SugarSyncRequestTask {
	
	
	//	Fields
	
	
	/**
	 * Provide the Activity for dialog management.
	 */
	private WeakReference<Activity> activityRef;

	/**
	 * The first Location response header, or null if there is none.
	 */
	private String location = null;
	
	/**
	 * The text of the first user element in an XML body, or null if the body is not XML.
	 */
	private String userId = null;
	
	
	//	Constructors
	
	
	public SugarSyncLoginTask(
			TaskListener listener, 
			String username, 
			String password, 
			Activity parentActivity) {
		super (username, password, listener);
		// Held weakly so the task does not keep the activity alive; onPostExecute may therefore
		// pass null.
		activityRef = new WeakReference<Activity>(parentActivity);
	}
	

	//	Methods	

	/*
	 * @see com.fenlerel.sugarsync.SugarSyncRequestTask#getUrl()
	 */
	@Override
	protected final URL getUrl() throws MalformedURLException {
		return new URL ("https://api.sugarsync.com/authorization");
	}
	
	
	/*
	 * @see com.fenlerel.sugarsync.SugarSyncRequestTask#getRequestBody()
	 */
	@Override
	protected final String getRequestBody() {
		// Escaping keeps the XML well formed: a&b becomes a&amp;b.
		return String.format(
				Locale.US, 
                "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" +
                "<authRequest>\n" +
                "<username>%s</username>\n" +
                "<password>%s</password>\n" +
                "<accessKeyId>%s</accessKeyId>\n" +
                "<privateAccessKey>%s</privateAccessKey>\n" +
                "</authRequest>\n",
                TextUtils.htmlEncode(username),
                TextUtils.htmlEncode(password),
                "YOUR_ACCESS_KEY_ID",		// Access Key ID
                "YOUR_PRIVATE_ACCESS_KEY");  // Private Access Key
		}

	/*
	 * @see com.fenlerel.sugarsync.SugarSyncRequestTask#parseResponse()
	 */
	@Override
	protected final void parseResponse() 
			throws IOException, ParserConfigurationException, SAXException {
        // Set by performRequest before this method is called.
        Map<String, List<String>> headers = connection.getHeaders();
        
        //	Extract the location (REST API endpoint) and the user ID if there 
        //	is anything to extract.
        InputStream in = null;
		try {
			in = new BufferedInputStream(connection.getInputStream());  //	in finally
			
			if (headers != null && headers.get("Location") != null) {
				location = headers.get("Location").get(0);
			}
			
			if (headers != null
					&& headers.get("Content-Type") != null
					&& headers.get("Content-Type").get(0).contains("application/xml")) {
		        DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
		        fact.setExpandEntityReferences(false);
		        DocumentBuilder builder = fact.newDocumentBuilder();
	        	
	            //	Look for the user ID in the body if there is one.
	        	Document doc = builder.parse(in);
	        	
	        	// Reads the text node under the first user element, so <user>u1</user> gives u1.
	        	Node userNode = doc.getElementsByTagName("user").item(0);
	        	userId = userNode.getFirstChild().getNodeValue();
			}			
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}


	@Override
	public final void onPostExecute (Object result) {
		// onError runs after onLoginResult on every completion, so the listener decides whether
		// the code or error means failure.
		super.onPostExecute ((Void)result);
		((TaskListener)listener).onLoginResult(
				username, 
				location, 
				userId, 
				responseCode);
		
		//	Give the last word to the implementation.
		((TaskListener)listener).onError(
				responseCode, 
				responseMessage, 
				error,
				activityRef.get());
	}
	
}
