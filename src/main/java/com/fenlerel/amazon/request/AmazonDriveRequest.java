/*
 * Builds and sends one authenticated HTTP request to a drive service and parses its JSON reply.
 * Callers add path segments and query parameters. They may also set a multipart body or a raw
 * content stream, and then call execute. execute turns the stored state into a URL through
 * buildUri and picks a transport: the Apache client when a multipart body is pending,
 * HttpURLConnection otherwise. A send consumes both the URL parts and the body, so that state must
 * be set again before each execute. Statuses of 400 and above become typed exceptions through
 * throwForStatus before the reply is parsed.
 */
package com.fenlerel.amazon.request;

import android.net.Uri;
import android.util.Log;

import com.fenlerel.amazon.AmazonDriveItem;
import com.fenlerel.office.exceptions.AccessDeniedException;
import com.fenlerel.office.exceptions.ClientErrorException;
import com.fenlerel.office.exceptions.DuplicateFileOnServerException;
import com.fenlerel.office.exceptions.InvalidTokenException;
import com.fenlerel.office.exceptions.RemoteFileNotFoundException;
import com.fenlerel.office.exceptions.ServerErrorException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public final class AmazonDriveRequest
{
	/**
	 * When true, buildUri roots the URL at driveBaseUrl plus "drive/v1" instead of baseUrl; upload
	 * sets it.
	 */
	public boolean	useDriveApi		= false;

	public String	httpMethod;
	/**
	 * Raw body used only on the HttpURLConnection path and only for POST or PUT; prepareConnection
	 * closes it after sending and clears the field.
	 */
	public InputStream	contentStream;
	public String	contentType;
	/**
	 * Sent as the Content-Length header, so it must equal the number of bytes contentStream
	 * yields.
	 */
	public long		contentLength;

	private final String				accessToken;
	private final String				driveBaseUrl;
	private final String				baseUrl;
	private List< String >					pathSegments	= new ArrayList< String >();
	private Map< String, String >	queryParams		= new HashMap< String, String >();
	/**
	 * Pending multipart body; while non-null, execute goes through the Apache client and
	 * contentStream is not used.
	 */
	private MultipartEntity multipartBody = null;

	public AmazonDriveRequest(String accessToken, String driveBaseUrl, String baseUrl)
	{
		this.accessToken = accessToken;
		this.driveBaseUrl = driveBaseUrl;
		this.baseUrl = baseUrl;
	}
	/**
	 * Maps an HTTP status to an exception and returns normally below 400. Example: 401 gives
	 * InvalidTokenException and 409 gives a ClientErrorException whose message upload checks to
	 * detect duplicates. 503 gives ServerErrorException, and 418 gives a ClientErrorException with
	 * no message.
	 */
	public static void throwForStatus(int responseCode) throws InvalidTokenException
	{
		switch (responseCode)
		{
			case 401:
				throw new InvalidTokenException ();
			case 403:
				throw new AccessDeniedException ();
			case 404:
				throw new RemoteFileNotFoundException ();
			case 409:
				throw new ClientErrorException ("File already exists");
			default:
				if (responseCode >= 500)
					throw new ServerErrorException ();
				if (responseCode >= 400)
					throw new ClientErrorException ();
			}
	}

	/**
	 * Replaces any pending multipart body. The "metadata" part is added only when metadata is
	 * non-null, followed by a "content" part carrying the stream under the given file name and
	 * type.
	 */
	private void setMultipartBody(JSONObject metadata, InputStream content, String filename, String contentType)
	{
		multipartBody = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

		try
		{
			if (metadata != null)
			{
				multipartBody.addPart("metadata", new StringBody(metadata.toString(), Charset.defaultCharset()));
			}

			multipartBody.addPart("content", new InputStreamBody(content, contentType, filename));
		}
		catch (UnsupportedEncodingException e)
		{
			// this shouldn't ever happen
			throw new RuntimeException(e);
		}
	}

	
	/**
	 * Appends each stored segment with appendPath, which percent-encodes it, then each query
	 * parameter. It clears both collections afterwards, so a second call with nothing new added
	 * yields only the root. Example: with useDriveApi set and segments nodes, abc, content, the
	 * result is driveBaseUrl/drive/v1/nodes/abc/content. Parameter order follows HashMap iteration
	 * and is unspecified.
	 */
	public Uri buildUri()
	{
		Uri.Builder b;
		if (useDriveApi)
			b = Uri.parse(driveBaseUrl).buildUpon().appendEncodedPath("drive/v1");
		else
			b = Uri.parse(baseUrl).buildUpon();

		for (String segment : pathSegments)
			b.appendPath(segment);
		pathSegments.clear();

		for (Map.Entry< String, String > kv : queryParams.entrySet())
			b.appendQueryParameter(kv.getKey(), kv.getValue());
		queryParams.clear();

		return b.build();
	}
	
	/**
	 * Uploads a stream as a drive node and returns the parsed node. metadataJson must be non-null
	 * in both branches because its "name" field supplies the file name. A null uploadId makes a
	 * new node with POST to nodes, sending the metadata and suppressing deduplication. Otherwise
	 * it sends a PUT to nodes/{uploadId}/content, which replaces only the content and sends no
	 * metadata.
	 */
	public final AmazonDriveItem upload(InputStream streamToUpload, 
										JSONObject metadataJson, 
										String mime,
										String uploadId) throws DuplicateFileOnServerException 
	{
		useDriveApi = true;
		List<String> pathSegms = new ArrayList<String>();
		pathSegms.add("nodes");
		
		boolean updateOrOverwrite = (uploadId != null);

		if (updateOrOverwrite)
		{	
			// update/ overwrite an existing file
			httpMethod = "PUT";
			pathSegms.add(uploadId); // existing Id;
			pathSegms.add("content");
			setMultipartBody(null, streamToUpload, metadataJson.getString("name"), mime);
		}
		else
		{
			// new upload
			httpMethod = "POST";
			setMultipartBody(metadataJson, streamToUpload, metadataJson.getString("name"), mime);

			// This local map shadows the field of the same name; addQueryParams copies its entry
			// into the field.
			Map<String,String> queryParams = new HashMap<String, String>(1);
			queryParams.put("suppress","deduplication");
			addQueryParams(queryParams);
		}
		
		
		addPathSegments(pathSegms);
		
		try
		{
			JSONObject json = execute();
			AmazonDriveItem node = AmazonDriveItem.fromJson(json);
			return node;
		}
		catch (ClientErrorException ex)
		{
			// A 409 reply comes out of throwForStatus with exactly this message and is turned into
			// DuplicateFileOnServerException; other client errors propagate unchanged.
			if ("File already exists".equals(ex.getMessage()))
				throw new DuplicateFileOnServerException();
			throw ex;
		}
	}

	/**
	 * Headers are set before getOutputStream because HttpURLConnection rejects request properties
	 * once connected. The field is cleared at the end even when no body was sent, so a stream set
	 * for a GET is dropped.
	 */
	public void prepareConnection(HttpURLConnection cnn) throws IOException
	{
		cnn.setDoInput(true);
		boolean hasBody = contentStream != null
			   &&	 ("POST".equals(httpMethod) || "PUT".equals(httpMethod));

		if (hasBody) cnn.setDoOutput(true);
		cnn.setRequestMethod(httpMethod);
		cnn.setRequestProperty("Authorization", "Bearer " + accessToken);

		// if there is a stream, upload it too
		if (hasBody)
		{
			cnn.setRequestProperty("Content-Type", contentType);
			cnn.setRequestProperty("Content-Length", String.valueOf(contentLength));

			OutputStream outStrm = null;
			InputStream inStrm = null;

			try
			{
				outStrm = cnn.getOutputStream();
				inStrm = contentStream;
				byte[] buffer = new byte[4096];

				for (int n; (n = inStrm.read(buffer)) != -1; )
					outStrm.write(buffer, 0, n);
			}
			finally
			{
				if(inStrm!=null)
					inStrm.close();
				if(outStrm!=null)
					outStrm.close();
			}

			cnn.getOutputStream().flush();
		}
		contentStream = null;
	}

	/**
	 * Appends in order and keeps duplicates; the segments wait until buildUri consumes them.
	 */
	public void addPathSegments(List<String> pathSegs)
	{
		for (String path : pathSegs)
			pathSegments.add(path);
	}

	/**
	 * Merges into the pending parameters; a key already present takes the new value.
	 */
	public void addQueryParams(Map<String, String> queryParams)
	{

		for (Map.Entry< String, String > param : queryParams.entrySet())
			this.queryParams.put(param.getKey(), param.getValue());
	}

	/**
	 * The whole reply is read into memory and decoded with the platform default charset. Any
	 * throwable, including IOException or JSONException, is rethrown unchanged through sneakyThrow
	 * although execute declares none. The finally block closes the reply stream and releases the
	 * connection or client.
	 */
	public JSONObject execute()
	{
		InputStream inStrm = null;
		boolean isError;
		int responseCode;
		HttpClient httpClient = null;
		HttpURLConnection cnn = null;

		URL url;
        try
        {
        	url = new URL(buildUri().toString());
        	
	        // check if we are using Apache client
			if (multipartBody != null) 
			{	
				httpClient = new DefaultHttpClient();
				
				HttpResponse response;
				
				HttpEntityEnclosingRequestBase req;
				
				URI uri;
				try
				{
					uri = url.toURI();
				}
				catch (URISyntaxException e)
				{
					// Reports a URISyntaxException as MalformedURLException, so both URL failures
					// surface the same way.
					throw new MalformedURLException();
				}
				
				if ("POST".equals(httpMethod))
				{
					req = new HttpPost(uri);
				}
				else if ("PUT".equals(httpMethod))
				{
					req = new HttpPut(uri);
				}
				else
					throw new IllegalStateException();

						
				// request params					
				req.setEntity(multipartBody);
				req.setHeader("Authorization", "Bearer " + accessToken);
				
				response = httpClient.execute(req);
				
				// the multipart body is sent only once
				multipartBody = null;
				
				responseCode = response.getStatusLine().getStatusCode();
				
				// Any status of 300 or more counts here, but isError only decides whether the body
				// is logged; exceptions come from throwForStatus.
				isError = responseCode >299;
				inStrm = response.getEntity().getContent();		
			}
			else
			{
				// use HttpURLConnection
				cnn = (HttpURLConnection)url.openConnection();
				prepareConnection(cnn);
				
				responseCode = cnn.getResponseCode();

				// read the response
				try
				{
					// getInputStream throws for error statuses, and then the error stream is read
					// instead; it may be null, which the read loop below allows.
					inStrm = cnn.getInputStream();
					isError = false;
				}
				catch (Throwable ex)
				{
					inStrm = cnn.getErrorStream();
					isError = true;
				}
			}
			
			byte[] buffer = new byte[4096];
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (inStrm != null)
				for (int n; (n = inStrm.read(buffer)) != -1;)
					bytes.write(buffer, 0, n);
			String contents = bytes.toString();
	
			if (isError)
				Log.w(AmazonDriveRequest.class.getSimpleName(), contents.toString());
	
			// The status is checked before parsing, so a 404 with a JSON body still throws
			// RemoteFileNotFoundException rather than returning that body.
			throwForStatus(responseCode);
	
			return new JSONObject(contents.toString());
		}
		catch(Throwable ex)
		{
			throw sneakyThrow(ex);
		}
		finally
		{
			if (inStrm != null)
			{
				try
				{
					inStrm.close();
				}
				catch (IOException e)
				{
				}
			}
			if (cnn != null)
				cnn.disconnect();
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
	}

	// rethrows any throwable unchanged, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

}
