/*
 * Wraps a Box API client for one account and turns its calls into list entries, uploads, downloads
 * and thumbnails. Sign-in runs in two halves. waitForAuth launches an account activity and blocks
 * on this object's monitor. An AuthListener, fed by the static authenticate dialog, then stores a
 * cancel flag, error text or token and calls notifyAll. Every network method ends with
 * checkTokenRefresh, which persists a token the library has replaced and then throws
 * ACCOUNT_REFRESHED instead of returning. authToken, authState and errors are the state shared
 * with the listener.
 */
package com.fenlerel.boxnet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.annotation.SuppressLint;

import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxandroidlibv2.dao.BoxAndroidFile;
import com.box.boxandroidlibv2.dao.BoxAndroidFolder;
import com.box.boxandroidlibv2.views.OAuthWebView;
import com.box.boxandroidlibv2.viewlisteners.OAuthWebViewListener;
import com.box.boxjavalibv2.BoxClient;
import com.box.boxjavalibv2.dao.BoxCollaboration;
import com.box.boxjavalibv2.dao.BoxCollection;
import com.box.boxjavalibv2.dao.BoxFile;
import com.box.boxjavalibv2.dao.BoxFolder;
import com.box.boxjavalibv2.dao.BoxItem;
import com.box.boxjavalibv2.dao.BoxOAuthToken;
import com.box.boxjavalibv2.dao.BoxTypedObject;
import com.box.boxjavalibv2.dao.BoxUser;
import com.box.boxjavalibv2.events.OAuthEvent;
import com.box.boxjavalibv2.exceptions.BoxServerException;
import com.box.boxjavalibv2.interfaces.IAuthEvent;
import com.box.boxjavalibv2.interfaces.IAuthFlowMessage;
import com.box.boxjavalibv2.interfaces.IFileTransferListener;
import com.box.boxjavalibv2.requests.requestobjects.BoxFileUploadRequestObject;
import com.box.boxjavalibv2.requests.requestobjects.BoxFolderRequestObject;
import com.box.boxjavalibv2.requests.requestobjects.BoxImageRequestObject;
import com.box.restclientv2.exceptions.BoxRestException;
import com.fenlerel.boxnet.exception.BoxNetException;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.hooks.HostRegistry;
import com.fenlerel.office.AccountAuthActivity;
import com.fenlerel.office.exceptions.AccountAuthCanceledException;
import com.fenlerel.office.filesList.IListEntry;
import com.fenlerel.office.onlineDocs.OnlineDocsUris;
import com.fenlerel.office.onlineDocs.accounts.BoxNetAccountV2;
import com.fenlerel.office.res.R;
import com.fenlerel.office.util.BooleanHolder;
import com.fenlerel.office.util.DialogUtils;
import com.fenlerel.util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;

public final class BoxNetClient
{
	/**
	 * The instance client and the static authenticate both build their clients from these same two
	 * HostRegistry values.
	 */
	private final String appKey = HostRegistry.getAppName();
	private final String appSecret = HostRegistry.getAppVersion();

	public final BoxNetAccountV2 account;
	public BoxClient client;
	/**
	 * The last token known to be saved for the account; checkTokenRefresh compares it by reference
	 * with the client's current token. The auth listener writes it under this object's monitor.
	 */
	BoxOAuthToken authToken;

	/**
	 * The listener sets this to true when the user cancels sign-in, and waitForAuth reads it. It
	 * must be assigned before waitForAuth runs.
	 */
	public BooleanHolder authState;
	/**
	 * Collects error text from failed sign-ins; a non-empty value after waking makes waitForAuth
	 * throw. It must be assigned before waitForAuth runs.
	 */
	public StringBuilder errors;

	public BoxNetClient(final BoxNetAccountV2 account, final BoxOAuthToken authToken)
	{
		this.account = account;
		final BoxNetAccountV2 boxNetAccount = this.account;
		client = new BoxAndroidClient(appKey, appSecret);
		// Registers the account to be told by the library when it refreshes the token.
		client.addOAuthRefreshListener(boxNetAccount);
		this.authToken = authToken;
	}

	/**
	 * Shows the Box OAuth dialog and reports the outcome to the listener.
	 */
	public static void authenticate(final Activity activity, final AuthListener listener, final int requestCode)
	{
		final String key = HostRegistry.getAppName();
		final String secret = HostRegistry.getAppVersion();
        OAuthWebView oAuthWebView = new OAuthWebView(activity, null);
        oAuthWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        // A fresh client separate from any BoxNetClient instance. On success it is handed to the
        // listener, which reads its token.
        final BoxAndroidClient newClient = new BoxAndroidClient(key, secret);

        // Tell Client not to show Redirect page
        oAuthWebView.setAllowShowingRedirectPage(false);

        oAuthWebView.initializeAuthFlow(newClient, activity);
		final Dialog dialog;
        dialog = new FullscreenDialog2(activity);
        dialog.setContentView(oAuthWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        // Cancelling the dialog reports onAuthCancelled, so a thread waiting in waitForAuth is
        // released.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			
			@Override
			public void onCancel(DialogInterface dialog)
			{
				listener.onAuthCancelled(activity);				
			}
		});
        DialogUtils.show(dialog);
        // Only the OAUTH_CREATED event leads to success. Failures arrive through
        // onAuthFlowException, onError or onSslError, and each dismisses the dialog before
        // reporting.
        newClient.authenticate(oAuthWebView, false, new OAuthWebViewListener()
        {

            @Override
            public void onAuthFlowMessage(IAuthFlowMessage message)
 {
            }

            @Override
            public void onAuthFlowEvent(IAuthEvent event, IAuthFlowMessage message)
 {
                if (event == OAuthEvent.OAUTH_CREATED)
                {
                	// The user lookup is a network call, so it runs off the UI thread.
                	// onPostExecute then dismisses the dialog and reports back on the UI thread.
                	new AsyncTask()
					{
						
						private String fetchUserLogin()
 {
							// Any failure leaves the login null, and that null is passed on to
							// onAuthSuccess.
							String userName = null;
		            		try	{
		            			userName = newClient.getUsersManager().getCurrentUser(null).getLogin();
		            		} catch (Exception e) {
		            			e.printStackTrace();
		            		}
		            		return userName;
						}

						@Override
						protected Object doInBackground(Object... params)
						{
							final String user = fetchUserLogin();
							return user;
						}
						
						@Override
						protected void onPostExecute(Object result)
 {
							final String login;
							login = (String) result;
							dialog.dismiss();
							listener.onAuthSuccess(newClient, login, requestCode, activity);
						}
						
					}.execute(new ObjectUtils.Null[0]);
                }
            }

            @Override
            public void onAuthFlowException(Exception e)
 {
				dialog.dismiss();
				// I/O failures get the localized network message instead of the raw exception
				// text.
				if (e instanceof IOException)
				{
					listener.onAuthError(dialog.getContext().getString(R.string.network_exception), activity);
				}
				else
				{
					listener.onAuthError(e.getMessage(), activity);
				}
            }

            @Override
            public void onError(int errorCode, String description, String failingUrl)
 {
            	dialog.dismiss();
            	listener.onAuthError(description, activity); 
            }

            @SuppressLint("NewApi")
            @Override
            public void onSslError(SslErrorHandler handler, SslError error)
 {
            	// The page load is refused, and the failure is reported like any other error, with
            	// the network message as its description.
            	handler.cancel();
            	onError(error.getPrimaryError(), dialog.getContext().getString(R.string.network_exception), error.getUrl());
            }
        });
	}

	/**
	 * The owner always has access. Anyone else is refused only when one of the item's
	 * collaborations names their login with a role other than editor. Example: a "viewer"
	 * collaboration for this login gives false, while collaborations for other users only give
	 * true. Login comparison ignores case. The collaboration lookup costs an extra request and can
	 * itself throw ACCOUNT_REFRESHED.
	 */
	private boolean canAccess(final BoxItem boxItem) throws BoxServerException, BoxRestException
	{
		boolean canAccess;
		final String myLogin = account.getName(); 
		BoxUser owner = boxItem.getOwnedBy();
		if (owner == null || !myLogin.equalsIgnoreCase(owner.getLogin()))
		{
			// not owner ? then check for collaboration
			final List<BoxCollaboration> collabs = client.getFoldersManager().getFolderCollaborations(boxItem.getId(), null);
			checkTokenRefresh();
			canAccess = true;
			for (final BoxCollaboration col : collabs)
 {
				// a collaboration of this user without the editor role denies access
				if (myLogin.equalsIgnoreCase(col.getAccessibleBy().getLogin())
						&& !"editor".equalsIgnoreCase(col.getRole()))
				{
					canAccess = false;
					break;
				}
			}
		}
		else
		{
			canAccess = true;
		}
		return canAccess;
	}

	/**
	 * Downloads a preview image for the file id passed as dropboxPath and decodes it. width and
	 * height set the minimum bounds, big the maximum width and medium the maximum height. The
	 * result is null when the stream can't be decoded.
	 */
	public Bitmap getThumbnail(String dropboxPath, int width, int height, int big, int medium, String rev)
	{
		final BoxImageRequestObject reqObj = BoxImageRequestObject.previewRequestObject();
		reqObj.setMaxHeight(medium);
		reqObj.setMinHeight(height);
		reqObj.setMinWidth(width);
		reqObj.setMaxWidth(big);
		InputStream inputStream = client.getFilesManager().downloadThumbnail(dropboxPath, rev, reqObj);
		try
		{
			// This sits inside the try, so the stream is closed even when a refreshed token makes
			// this throw.
			checkTokenRefresh();
			return BitmapFactory.decodeStream(inputStream);
		}
		finally
		{
			IoUtils.closeQuietly(inputStream);
		}
	}

	/**
	 * Builds the uri of the file's folder by appending each ancestor folder to the account's root
	 * uri, in path order. Example: a path collection of root, A, B yields root/A/B, and each
	 * segment is marked editable. Entries that aren't folders are skipped.
	 */
	public Uri getPathUri(BoxAndroidFile boxFile)
	{
		Uri pathUrl = account.toUri(); //A root url.
		BoxCollection pathCollection = boxFile.getPathCollection(); //Must skip the (zeroth) root entry.
		ArrayList<BoxTypedObject> folders = pathCollection.getEntries();
		// Starting at 1 skips the root entry, which account.toUri() already stands for.
		for (int i = 1; i < folders.size(); i ++)
		{
			final BoxTypedObject boxObj = folders.get(i);
			if (boxObj instanceof BoxAndroidFolder)
			{
				final BoxAndroidFolder boxFolder = (BoxAndroidFolder)boxObj;
				pathUrl = BoxNetUris.buildEntryUri(pathUrl, boxFolder.getId(), boxFolder.getName(), true);
			}
		}
		return pathUrl;
	}
	
	/**
	 * Uploads the stream as a new file when fileId is null, and otherwise as a new version of
	 * fileId. On interruption the token is still checked, so a refreshed token replaces the
	 * InterruptedException with ACCOUNT_REFRESHED. The check after success throws once the upload
	 * has already taken effect, and its result is then dropped.
	 */
	public BoxAndroidFile uploadStream(InputStream is, String fileId, String newVersionNewName, String name) throws BoxServerException, BoxRestException, InterruptedException
	{
		BoxAndroidFile retVal;
		try
		{
			if (fileId == null)
			{
				final BoxFileUploadRequestObject requestObject = BoxFileUploadRequestObject.uploadFileRequestObject(name, newVersionNewName, is);
				retVal = (BoxAndroidFile) client.getFilesManager().uploadFile(requestObject);
			}
			else
			{
				final BoxFileUploadRequestObject requestObject = BoxFileUploadRequestObject.uploadNewVersionRequestObject(newVersionNewName, is);
				retVal = (BoxAndroidFile) client.getFilesManager().uploadNewVersion(fileId, requestObject);
			}
		}
		catch (InterruptedException e)
		{
			checkTokenRefresh();
			throw e;
		}
		checkTokenRefresh();
		return retVal;
	}

	/**
	 * A refreshed token makes this throw after the folder already exists on the server.
	 */
	public BoxAndroidFolder createFolder2(String name, String parentId) throws BoxServerException, BoxRestException
	{
		final BoxFolderRequestObject requestObject = BoxFolderRequestObject.createFolderRequestObject(name, parentId);
		final BoxAndroidFolder boxFolderCreated = (BoxAndroidFolder) client.getFoldersManager().createFolder(requestObject);
		checkTokenRefresh();
		return boxFolderCreated;
	}
	
	/**
	 * Works like uploadStream for a local file and attaches the listener for progress. Here only a
	 * fileId of "0" selects a new-file upload. Any other value, null included, uploads a new
	 * version of that id.
	 */
	public BoxFile uploadLocalFile(File file, String newName, String fileId, String name, IFileTransferListener listener) throws BoxServerException, BoxRestException, InterruptedException
	{
		BoxFile retVal;
		try
		{
			if ("0".equals(fileId))
			{
				final BoxFileUploadRequestObject requestObject = BoxFileUploadRequestObject.uploadFileRequestObject(name, newName, file);
				requestObject.setListener(listener);
				retVal = client.getFilesManager().uploadFile(requestObject);
			}
			else
			{
				final BoxFileUploadRequestObject requestObject = BoxFileUploadRequestObject.uploadNewVersionRequestObject(newName, file);
				requestObject.setListener(listener);
				retVal = client.getFilesManager().uploadNewVersion(fileId, requestObject);
			}
		}
		catch (InterruptedException e)
		{
			checkTokenRefresh();
			throw e;
		}
		checkTokenRefresh();
		return retVal;
	}
	
	/**
	 * Returns the open download stream, which the caller must close. If the token was refreshed,
	 * the stream is closed before ACCOUNT_REFRESHED propagates.
	 */
	public InputStream downloadFile2(String boxId)
	{
		final InputStream inputStream = client.getFilesManager().downloadFile(boxId, null);
		try
		{
			checkTokenRefresh();
		}
		catch (BoxNetException e)
		{
			IoUtils.closeQuietly(inputStream);
			throw e;
		}
		return inputStream;
	}
	
	public void waitForAuth()
	{
		AccountAuthActivity.start(account);
		synchronized (this)
		{
			try
			{
				// An interrupt ends the wait quietly, and the checks below run on whatever state
				// has been set.
				wait();
			}
			catch (InterruptedException ex)
			{
			}
		}
		// A cancel takes precedence over errors. With neither, the token stored by the listener is
		// loaded into a new client.
		if (authState.value)
		{
			throw new RuntimeException(new AccountAuthCanceledException());
		}
		else if (errors.length() > 0)
		{
			throw new BoxNetException(errors.toString());
		}
		client = new BoxAndroidClient(appKey, appSecret);
		authenticateWithToken();
	}

	/**
	 * Fetches pages of up to 1000 items and advances offset by each page's size until it reaches
	 * the total count. Example: 2500 items take requests at offsets 0, 1000 and 2000. An empty or
	 * missing first page leaves totalCount at 0 and ends the loop. Only name, size, modification
	 * time and owner are requested, and the owner feeds canAccess. The token is checked once,
	 * after all pages.
	 */
	public IListEntry[] listEntries(final Uri uri) throws BoxServerException, BoxRestException
 {
		final ArrayList<IListEntry> result = new ArrayList<IListEntry>();
        int offset = 0;
        int totalCount = 0;
        do // the folder items are fetched page by page
		{
            final BoxCollection collection;
			final String fId = String.valueOf(OnlineDocsUris.getEntryId(uri));
            final BoxFolderRequestObject requestObj1 = BoxFolderRequestObject.getFolderItemsRequestObject(1000, offset);
            requestObj1.addField("name");
            requestObj1.addField("size");
            requestObj1.addField("modified_at");
            requestObj1.addField("owned_by");
            collection = client.getFoldersManager().getFolderItems(fId, requestObj1);

            final List<BoxTypedObject> entries;
			if (collection != null)
			{
				entries = collection.getEntries();
			}
			else
			{
				entries = null;
			}
			if (entries != null)
			{
				// Folders in an editable location each get their own write check through
				// canAccess, one extra request per folder. Files simply inherit the location's
				// flag. In a read-only location, folders are read-only too.
				final boolean editable = OnlineDocsUris.isEditable(uri);
				for (int i = 0; i < entries.size(); i++)
				{
					final BoxTypedObject boxObject = entries.get(i);
					if (boxObject instanceof BoxAndroidFolder)
					{
						final BoxAndroidFolder boxFolder = (BoxAndroidFolder) boxObject;

						boolean canWrite;
						if (editable)
						{
							canWrite = canAccess(boxFolder);
						}
						else
							canWrite = editable;
						final BoxNetFolderEntry boxNetFolderEntry = new BoxNetFolderEntry(account, uri, boxFolder, canWrite);
						result.add(boxNetFolderEntry);
					}
					if (boxObject instanceof BoxAndroidFile)
					{
						final BoxAndroidFile boxFile = (BoxAndroidFile) boxObject;
						final BoxNetFileEntry boxNetFileEntry = new BoxNetFileEntry(account, uri, boxFile, editable);
						result.add(boxNetFileEntry);
					}
				}
				offset += entries.size();
				totalCount = collection.getTotalCount();
			}
		} while (totalCount > offset);
        checkTokenRefresh();
		return result.toArray(new IListEntry[result.size()]);
	}
	
	/**
	 * Looks the id up as a file first and, if the server rejects that, as a folder. A "trashed"
	 * error from either lookup yields null, while other folder-lookup errors propagate. Both kinds
	 * of entry use the uri's parent as their parent uri.
	 */
	public IListEntry getEntry(Uri uri) throws BoxServerException, BoxRestException
	{
	    BoxNetListEntry entry = null;
	    BoxFile boxFile = null;
	    try
	    {
	        boxFile = client.getFilesManager().getFile(OnlineDocsUris.getEntryId(uri), null);
	        checkTokenRefresh();
	        entry = new BoxNetFileEntry(account, UriOps.getParentUri(uri), (BoxAndroidFile)boxFile, OnlineDocsUris.isEditable(uri));
	    }
	    catch (BoxServerException serverEx)
	    {
	        try
	        {
	            if (serverEx.getError() != null && "trashed".equalsIgnoreCase(serverEx.getError().getCode()))
	            {
	                entry = null;
	            }
	            else if (boxFile == null) //try folder:
	            {
	                final BoxFolder boxFolder = client.getFoldersManager().getFolder(OnlineDocsUris.getEntryId(uri), null);
	                checkTokenRefresh();
	                entry = new BoxNetFolderEntry(account, UriOps.getParentUri(uri), (BoxAndroidFolder)boxFolder, OnlineDocsUris.isEditable(uri));
	            }
	        } catch (BoxServerException serverEx2)
	        {
	            if (serverEx2.getError() != null && "trashed".equalsIgnoreCase(serverEx2.getError().getCode()))
	            {
	                entry = null;
	            }
	            else
	            {
	                throw serverEx2;
	            }
	        }
	    }
	    return entry;
	}
	
	/**
	 * Loads authToken into the current client, and later requests use it.
	 */
	public void authenticateWithToken()
	{
		client.authenticate(authToken);
	}

	/**
	 * Detects a token the library replaced during the last request. If it differs by reference
	 * from authToken, the new token is saved to the account and loaded into the client.
	 * ACCOUNT_REFRESHED is then thrown instead of returning normally.
	 */
	public void checkTokenRefresh()
	{
		final BoxOAuthToken authData = client.getAuthData();
		if (!(authData == authToken && authData.hashCode() == authToken.hashCode()))
		{
			authToken = authData;
			account.saveToken(authToken);
			System.out.println("Box Token refreshed!");
			authenticateWithToken();
			throw new BoxNetException(BoxNetException.Status.ACCOUNT_REFRESHED);
		}
	}
	
	/**
	 * Callbacks through which authenticate reports a cancel, a success with the signed-in client
	 * and login, or an error message.
	 */
	public interface AuthListener
 {
		void onAuthCancelled(final Activity activity);
		void onAuthSuccess(BoxClient boxclient, final String loginName, final int requestCode, final Activity activity);
		void onAuthError(final String error, final Activity activity);
	}
	
	/**
	 * A dialog in the platform's fullscreen, title-less black theme that hosts the sign-in web
	 * view.
	 */
	private static final class FullscreenDialog2 extends Dialog
	{
		public FullscreenDialog2(Context context)
 {
			super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	    }
	}
}
