/*
 * Talks to Amazon Drive for one AmazonDriveAccount. It obtains tokens through the Login with
 * Amazon authorization manager, discovers the content and metadata endpoints, and lists, reads,
 * creates and uploads nodes. Each operation first calls ensureSession, which fills the
 * package-visible token and endpoint fields, caches them on the account and saves it.
 * listChildren, createFolder, uploadFile and openContentStream loop on InvalidTokenException. On
 * each such exception they call reauthorize, which blocks the calling thread until the sign-in
 * callback signals, then clears accessToken so the next pass fetches a fresh token.
 */
package com.fenlerel.amazon;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager;
import com.amazon.identity.auth.device.authorization.api.AuthorizationListener;
import com.amazon.identity.auth.device.authorization.api.AuthzConstants;
import com.amazon.identity.auth.device.shared.APIListener;
import com.fenlerel.amazon.request.AmazonDriveRequest;
import app.core2.BaseApplication;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.net.DefaultHttpConnection;
import com.fenlerel.net.HttpConnection;
import com.fenlerel.office.AccountMethods;
import com.fenlerel.office.exceptions.CanceledException;
import com.fenlerel.office.exceptions.DuplicateFileOnServerException;
import com.fenlerel.office.exceptions.InvalidTokenException;
import com.fenlerel.office.exceptions.NetworkException;
import com.fenlerel.office.filesList.IListEntry;
import com.fenlerel.office.onlineDocs.OnlineDocsUtils;
import com.fenlerel.office.onlineDocs.accounts.AmazonDriveAccount;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AmazonDriveClient {
	/**
	 * Receives the result of the static login flow.
	 */
	public interface AccountCallback {
		public void onSuccess2(final AmazonDriveAccount account);
		public void onError2(final AuthError error);
	}

	/**
	 * Requested both for interactive authorization and for silent token fetches in ensureSession.
	 */
	private static final String[] scopes = {"profile", "clouddrive:read", "clouddrive:write"};
	public final AmazonDriveAccount account;
	public final AmazonAuthorizationManager authManager;

	/**
	 * The endpoints and token are filled by ensureSession and passed into every
	 * AmazonDriveRequest, including the one built by AmazonDriveAccountEntry. reauthorize sets
	 * accessToken back to null so that the next ensureSession fetches a new one.
	 */
	String contentEndpoint;
	String metadataEndpoint;
	String accessToken;
	/**
	 * authLock and authCondition hand the outcome of an asynchronous authorization back to the
	 * thread blocked in reauthorize, and authResult and authError carry that outcome.
	 */
	private final ReentrantLock authLock = new ReentrantLock();
	private final Condition authCondition = authLock.newCondition();
	private Bundle authResult;
	private AuthError authError;

	/**
	 * Asks the server only when the account has no cached root id. It queries nodes filtered to
	 * the root folder, takes the id of the first element of data, and saves it on the account so
	 * later calls skip the request. An empty data array makes getJSONObject(0) throw
	 * JSONException.
	 */
	private String getRootFolderId(final AmazonDriveRequest request) throws JSONException {
		String result = account._rootFolderId;
		if (result == null) {
			request.httpMethod = "GET";
			request.useDriveApi = false;
			request.addPathSegments(new ArrayList<String>(1) {{add("nodes");}});
			request.addQueryParams(new HashMap<String, String>() {{put("filters", "kind:FOLDER AND isRoot:true");}});
			result = request.execute().getJSONArray("data").getJSONObject(0).getString("id");
			account._rootFolderId = result;
			AccountMethods.get().save(account);
		}

		return result;
	}

	public AmazonDriveClient(AmazonDriveAccount account) {
		this.account = account;
		// Starts from the token saved on the account, so a stored session is reused without
		// prompting.
		this.accessToken = this.account._accessToken;
		authManager = new AmazonAuthorizationManager(BaseApplication.get(), Bundle.EMPTY);
	}

	/**
	 * Signs a new account in. It records the current task for MsAmazonAuthActivity to bring back,
	 * runs interactive authorization, then reads the profile e-mail and builds an
	 * AmazonDriveAccount from it. Success is posted to the main thread through mainHandler, while
	 * errors reach onError2 on whichever thread the callback arrives. A cancel only clears the
	 * saved task and calls neither callback method.
	 */
	public static void login(final AccountCallback callback) {
		Activity currentActivity = BaseApplication.get().getCurrentActivity();

		// With no current activity, -1 is stored. clearResume ignores it because it only moves
		// tasks whose id is above zero.
		if (currentActivity != null)
			MsAmazonAuthActivity.saveResumeId(currentActivity.getTaskId());
		else
			MsAmazonAuthActivity.saveResumeId(-1);

		final AmazonAuthorizationManager manager = new AmazonAuthorizationManager(BaseApplication.get(), Bundle.EMPTY);
		manager.authorize(scopes, Bundle.EMPTY, new AuthorizationListener() {
			@Override
			public void onSuccess(Bundle response) {
				MsAmazonAuthActivity.clearResume();

				manager.getProfile(new APIListener() {
					@Override
					public void onSuccess(Bundle response) {
						Bundle profile = response.getBundle(AuthzConstants.BUNDLE_KEY.PROFILE.val);
						String email = profile.getString(AuthzConstants.PROFILE_KEY.EMAIL.val);

						final AmazonDriveAccount account = new AmazonDriveAccount(email);
						BaseApplication.mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onSuccess2(account);
							}
						});
					}

					@Override
					public void onError(AuthError ae) {
						callback.onError2(ae);
					}
				});
			}

			@Override
			public void onError(AuthError ae) {
				callback.onError2(ae);
			}

			@Override
			public void onCancel(Bundle cause) {
				MsAmazonAuthActivity.clearResume();
			}
		});
	}

	@SneakyThrows
	public InputStream openContentStream(String fileId) {
		int again;
		InputStream result = null;
		do {
			again = 0;
			try {
				ensureSession();
				AmazonDriveRequest request = new AmazonDriveRequest(accessToken, contentEndpoint, metadataEndpoint);
				request.httpMethod = "GET";
				request.useDriveApi = true;
				request.addPathSegments(new ArrayList<String>() {{
					add("nodes");
					add(fileId);
					add("content");
				}});
				java.net.URL url = new java.net.URL(request.buildUri().toString());
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				request.prepareConnection(connection);
				// If throwForStatus rejects the status code, the connection is disconnected before
				// the exception is rethrown, so an InvalidTokenException pass does not keep it
				// open into the retry.
				try {
					AmazonDriveRequest.throwForStatus(connection.getResponseCode());
				} catch (final Exception e) {
					connection.disconnect();
					throw e;
				}
				result = connection.getInputStream();
			} catch (final InvalidTokenException e) {
				again = 1;
				reauthorize();
			}
		} while (again != 0);
		return result;
	}

	/**
	 * Creates a folder by POSTing a JSON node to nodes, with a parent URI that has no file id
	 * standing for the root folder. Example body: {"name":"Docs","kind":"FOLDER","parents":["<root
	 * id>"]}. The parsed response becomes the new entry, listed under parent.
	 */
	public AmazonDriveAccountEntry createFolder(Uri parent, String name) throws CanceledException, JSONException {
		AmazonDriveAccountEntry result = null;
		boolean again;

		do {
			again = false;
			try {
				ensureSession();
				JSONObject content = new JSONObject();
				content.put("name", name);
				content.put("kind", "FOLDER");
				AmazonDriveRequest request = new AmazonDriveRequest(accessToken, contentEndpoint, metadataEndpoint);
				String parentFileId = OnlineDocsUtils.getFileId(parent);
				if (parentFileId == null) {
					parentFileId = getRootFolderId(request);
				}
				JSONArray parents = new JSONArray();
				parents.put(parentFileId);
				content.put("parents", parents);

				request.httpMethod = "POST";
				request.useDriveApi = false;
				request.addPathSegments(new ArrayList<String>() {{add("nodes");}});

				byte[] body = content.toString().getBytes();
				ByteArrayInputStream bodyStream = new ByteArrayInputStream(body);
				long bodyLength = body.length;
				request.contentStream = bodyStream;
				request.contentLength = bodyLength;
				request.contentType = "application/json";
				JSONObject response = request.execute();

				AmazonDriveItem uploadedFile = AmazonDriveItem.fromJson(response);
				result = new AmazonDriveAccountEntry(this, uploadedFile, parent);
			} catch (final InvalidTokenException e) {
				again = true;
				reauthorize();
			}
		} while (again);

		return result;
	}

	/**
	 * Uploads content as a new file under parent, or replaces the file overwritingFileId when one
	 * is given, in which case no parents list is sent. The metadata JSON holds the name and kind
	 * FILE, and request.upload returns the stored item that becomes the entry.
	 */
	public AmazonDriveAccountEntry uploadFile(InputStream is, Uri parent, String name, String type, String overwritingFileId) throws CanceledException, DuplicateFileOnServerException, JSONException {
		AmazonDriveAccountEntry result = null;
		boolean again;

		do {
			again = false;
			// Set once the content goes out: the request reads and closes the stream.
			boolean streamSent = false;
			try {
				ensureSession();
				JSONObject content = new JSONObject();
				content.put("name", name);
				content.put("kind", "FILE");

				AmazonDriveRequest request = new AmazonDriveRequest(accessToken, contentEndpoint, metadataEndpoint);
				if (overwritingFileId == null) {
					String parentFileId = OnlineDocsUtils.getFileId(parent);
					if (parentFileId == null) {
						parentFileId = getRootFolderId(request);
					}
					JSONArray parents = new JSONArray();
					parents.put(parentFileId);
					content.put("parents", parents);
				}
				streamSent = true;
				AmazonDriveItem uploadedFile = request.upload(is, content, type, overwritingFileId);
				result = new AmazonDriveAccountEntry(this, uploadedFile, parent);
			} catch (final InvalidTokenException e) {
				again = true;
				reauthorize();
				if (streamSent) {
					// A rejected upload cannot send its stream again: the new token is saved for
					// the next upload and the rejection passed on.
					ensureSession();
					throw e;
				}
			}
		} while (again);

		return result;
	}

	@SneakyThrows
	final void ensureSession() {
		if (accessToken == null) {
			Future<Bundle> future = authManager.getToken(scopes, null);
			Bundle result;
			try {
				result = future.get();
			} catch (InterruptedException e) {
				e.printStackTrace();
				throw new IOException();
			} catch (ExecutionException e) {
				e.printStackTrace();
				throw new IOException();
			}

			Object future_type = result.get(AuthzConstants.BUNDLE_KEY.FUTURE.val);
			if (AuthzConstants.FUTURE_TYPE.SUCCESS == future_type) {
				String token = result.getString(AuthzConstants.BUNDLE_KEY.TOKEN.val);
				accessToken = token;
				account._accessToken = token;
				AccountMethods.get().save(account);
			} else if (AuthzConstants.FUTURE_TYPE.ERROR == future_type) {
				AuthError error = AuthError.extractError(result);
				switch (error.getCategory()) {
					case NETWORK:
						throw new NetworkException();
				}
				throw new RuntimeException(error);
			} else {
				throw new CanceledException();
			}
		}

		// Endpoints come from the account's cache unless either is missing or the cache was
		// refreshed more than 24 hours (86,400,000 ms) ago. For example, a cache refreshed 25
		// hours ago is expired and is fetched again from the endpoint service with the bearer
		// token.
		if (contentEndpoint == null || metadataEndpoint == null) {
			String endpointContent = account._endpointContent;
			String endpointMetadata = account._endpointMetadata;
			boolean endpointExpired = System.currentTimeMillis() - account._endpointRefreshedDate > 24 * 3600 * 1000;

			if (endpointContent == null || endpointMetadata == null || endpointExpired) {
				java.net.URL url = new java.net.URL("https://drive.amazonaws.com/drive/v1/account/endpoint");
				HttpConnection connection = new DefaultHttpConnection(url);
				connection.addHeader("Authorization", "Bearer " + accessToken);
				int statusCode = connection.getStatusCode2();
				AmazonDriveRequest.throwForStatus(statusCode);

				InputStream stream = connection.getInputStream();
				byte[] buf = new byte[4096];
				StringBuilder sb = new StringBuilder();

				int readed;
				try {
					while ((readed = stream.read(buf)) != -1) {
						sb.append(new String(buf, 0, readed));
					}
				} finally {
					stream.close();
				}

				JSONObject dict = new JSONObject(sb.toString());
				contentEndpoint = dict.getString("contentUrl");
				metadataEndpoint = dict.getString("metadataUrl");
				account._endpointContent = contentEndpoint;
				account._endpointMetadata = metadataEndpoint;
				// Stamping the refresh time restarts the 24-hour window.
				account._endpointRefreshedDate = System.currentTimeMillis();
				AccountMethods.get().save(account);
			} else {
				contentEndpoint = endpointContent;
				metadataEndpoint = endpointMetadata;
			}
		}
	}

	/**
	 * Lists the direct children of the folder at uri, using the root when uri has no file id, with
	 * a filter on kind and parents, and wraps each node as an entry under uri. An empty data array
	 * yields an empty result.
	 */
	public IListEntry[] listChildren(Uri uri) throws CanceledException, JSONException {
		IListEntry[] result = new IListEntry[0];
		boolean again;

		do {
			again = false;
			try {
				ensureSession();

				AmazonDriveRequest request = new AmazonDriveRequest(accessToken, contentEndpoint, metadataEndpoint);
				String fileId = OnlineDocsUtils.getFileId(uri);
				if (fileId == null)
					fileId = getRootFolderId(request);

				List<AmazonDriveItem> items = new ArrayList<AmazonDriveItem>();
				request.httpMethod = "GET";
				request.useDriveApi = false;
				request.addPathSegments(new ArrayList<String>(1) {{add("nodes");}});
				final String fileId2 = fileId;
				request.addQueryParams(new HashMap<String, String>() {{
					// Example filter for parent id abc: kind:(FILE* OR FOLDER*) AND parents:abc.
					put("filters", "kind:(FILE* OR FOLDER*) AND parents:" + fileId2);}});
				JSONObject response = request.execute();
				JSONArray data = response.getJSONArray("data");
				for (int i = 0; i < data.length(); ++i) {
					JSONObject obj = data.getJSONObject(i);
					String name = obj.getString("name");
					String id = obj.getString("id");
					if (name == null || id == null)
						continue;
					AmazonDriveItem item = AmazonDriveItem.fromJson(obj);
					items.add(item);
				}

				result = new IListEntry[items.size()];
				for (int j = 0; j < items.size(); ++j) {
					result[j] = new AmazonDriveAccountEntry(this, items.get(j), uri);
				}
			} catch (final InvalidTokenException e) {
				again = true;
				reauthorize();
			}
		} while (again);

		return result;
	}

	/**
	 * Fetches a single node's metadata. Unlike the listing calls it has no token retry, so an
	 * InvalidTokenException goes straight to the caller. A node whose status is trash, in any
	 * letter case, yields null.
	 */
	public IListEntry getEntry(Uri uri) {
		ensureSession();
		String fileId = OnlineDocsUtils.getFileId(uri);

		AmazonDriveRequest request = new AmazonDriveRequest(accessToken, contentEndpoint, metadataEndpoint);
		request.httpMethod = "GET";
		request.useDriveApi = false;
		request.addPathSegments(new ArrayList<String>() {{
			add("nodes");
			add(fileId);
		}});
		AmazonDriveItem result = AmazonDriveItem.fromJson(request.execute());
		return "trash".equalsIgnoreCase(result.status) ?
				null : new AmazonDriveAccountEntry(this, result, UriOps.getParentUri(uri));
	}

	/**
	 * Puts the thread asleep and performs reauthorization in response message loop resuming thread afterwards.
	 */
	final void reauthorize() throws CanceledException {
		// The lock is held from before authorize starts until awaitUninterruptibly releases it.
		// signalWaiter must take the same lock, so a callback on another thread cannot signal
		// before this thread is waiting.
		authLock.lock();
		try {
			// Clearing both results first makes the outcome unambiguous: authResult set means
			// success, authError set means failure, and neither set means cancel.
			authError = null;
			authResult = null;
			Activity currentActivity = BaseApplication.get().getCurrentActivity();
			if (currentActivity != null)
				MsAmazonAuthActivity.saveResumeId(currentActivity.getTaskId());
			else
				MsAmazonAuthActivity.saveResumeId(-1);

			authManager.authorize(scopes, Bundle.EMPTY, new AuthorizationListener() {
				private void signalWaiter() {
					authLock.lock();
					try {
						MsAmazonAuthActivity.clearResume();
						authCondition.signalAll();
					} finally {
						authLock.unlock();
					}
				}

				@Override
				public void onSuccess(Bundle response) {
					authResult = response;
					signalWaiter();
				}

				@Override
				public void onError(AuthError ae) {
					authError = ae;
					signalWaiter();
				}

				@Override
				public void onCancel(Bundle cause) {
					signalWaiter();
				}
			});

			// Interrupts are ignored, so only one of the three listener callbacks ends the wait.
			authCondition.awaitUninterruptibly();
		} finally {
			authLock.unlock();
		}

		// The new token is not read from the response. Clearing accessToken makes the next
		// ensureSession fetch it through getToken.
		if (authResult != null) {
			accessToken = null;
		} else if (authError != null) {
			switch (authError.getCategory()) {
				case NETWORK:
					throw new NetworkException();
			}
			throw new RuntimeException(authError);
		} else {
			// A cancel ends the caller's retry loop with CanceledException.
			throw new CanceledException(true);
		}
	}
}
