/*
 * Uploads a stream to a OneDrive folder through an upload session in 5 MiB chunks. It also
 * collects paged results, derives parent and item URIs and resolves a URI to an item builder.
 * upload needs client set first. It creates the session under the resolved parent, then sends each
 * chunk with its offset and the total length, retrying with growing delays. It stops when a
 * response carries the finished item or an error.
 */
package app.onedrive;

import android.net.Uri;
import android.os.ConditionVariable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.office.onlineDocs.accounts.OneDriveAccount;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.OneDriveErrorCodes;

import app.errors.ErrorUtils;
import app.helpers.AppHelpers;

import e.l.a.b.b;
import e.l.a.d.f_2;
import e.l.a.d.o_2;
import e.l.a.d.q0;
import e.l.a.d.t;
import e.l.a.d.z;
import e.l.a.e.d0;
import e.l.a.f.h_2;
import e.l.a.f.j_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class OneDriveUploader
{
    public interface PageLoader
        <TItem, TRequestBuilder extends j_2>
    {
        @NonNull
        h_2<TItem, TRequestBuilder> loadPage(
            @NonNull TRequestBuilder builder
        ) throws ClientException;
    }

    @Nullable
    public static <TItem, TRequestBuilder extends j_2>
    List<TItem> collectAllItems(
        @NonNull h_2<TItem, TRequestBuilder> page,
        @NonNull PageLoader<TItem, TRequestBuilder> loader
    )
        throws ClientException
    {
        // Items come from the first page's field a, then from each page the loader returns. Null
        // is returned when no page held any item, never an empty list.
        List<TItem> allItems = null;
        e.l.a.f.a cast
            = (e.l.a.f.a) page;
        if(cast.a != null) {
            if (cast.a.size() > 0)
                allItems = new ArrayList<>(cast.a);
        }
        // The first builder is the initial page's field b, and each next one is a() of the page
        // just loaded. The loop ends when that gives null.
        for (j_2
             builder = cast.b;
             builder != null;
             builder = page.a()
             ) {
            page = loader.loadPage( (TRequestBuilder) builder );
            List<TItem> items = page.b();
            if (items != null) {
                if (items.size() > 0) {
                    if (allItems == null)
                        allItems = new ArrayList<>(items);
                    else
                        allItems.addAll(items);
                }
            }
        }
        return allItems;
    }

    @Nullable
    public static Uri getParentUri( @NonNull Uri uri )
    {
        List<String> paths = uri.getPathSegments();
        // With fewer than two segments there is no parent, so /a gives null. For /a/b/c, the path
        // is rebuilt from a and b.
        if(paths.size() - 1 < 1) {
            return null;
        }

        Uri.Builder builder = uri.buildUpon();
        builder.path(paths.get(0) );
        for(int I = 1; I < paths.size() - 1; I++)
        {
            builder.appendPath(paths.get(I) );
        }

        return builder.build();
    }

    @NonNull
    public static Uri buildItemUri(
        @NonNull OneDriveAccount account,
        @Nullable Uri parent,
        @NonNull t item
    ) {
        // A null parent means the item is the account root, whose URI comes from the account. If
        // the account has none, that is an illegal state.
        if(parent == null){
            @Nullable
            Uri uri = account.toUri();
            if(uri == null)
                throw AppHelpers.createIllegalState();
            return uri;
        }
        // A child URI appends one segment, made of item.i and item.f joined by '*'.
        String id = AppHelpers.concatWithChar( item.i, '*', item.f );
        Uri.Builder builder = parent.buildUpon();
        builder.appendPath( id );
        return builder.build();
    }

    public OneDriveUploader( @NonNull OneDriveAccount account )
    {
        this.account = account;
    }

    @NonNull
    public final OneDriveAccount account;

    @Nullable
    public o_2 client = null;

    @NonNull
    public final e.l.a.d.h_2 getDriveService()
    {
        if(client == null)
            throw AppHelpers.createIllegalState();
        return client.c();
    }

    @NonNull
    public final z resolveItem( @NonNull Uri uri ){
        String wildcard = ErrorUtils.getWildcardExtension(uri);
        e.l.a.d.h_2 service = getDriveService();
        if(wildcard != null)
            return service.d(wildcard);
        return new z(
            service.c("root"),
            service.a_4,
                null
        );
    }

    @NonNull
    public final t upload(
        @NonNull Uri parent,
        @NonNull String name,
        @NonNull InputStream stream,
        int byteLength
    ) throws ClientException, IOException
    {
        // Fail Fast :)
        if(client == null)
            throw AppHelpers.createIllegalState();

        e.l.a.d.d_2 options = new e.l.a.d.d_2();

        List opts = Collections.singletonList(
            new e.l.a.h.c_2("@name.conflictBehavior", "replace")
        );

        ConditionVariable condition = new ConditionVariable();

        // Create the upload session for the target item
        e.l.a.f.d_2 itemBuilder = resolveItem(parent);
        // The child is addressed by path: the parent URL, then ":/", the name and ":".
        String itemUrl = AppHelpers.appendFourToString(new StringBuilder(), itemBuilder.b, ":/", name, ":");
        o_2 itemClient = itemBuilder.a_4;
        new ArrayList<>();
        String sessionUrl = itemUrl + "/action.createUploadSession";
        List sessionOptions = AppHelpers.newList();
        f_2 sessionRequest = new f_2(sessionUrl, itemClient, sessionOptions, options);
        d0 uploadSession = (q0) sessionRequest.d(2, sessionRequest.g);
        Objects.requireNonNull(uploadSession);
        if (byteLength <= 0) {
            throw new InvalidParameterException("Stream size should larger than 0.");
        }
        String uploadUrl = uploadSession.a;
        e.l.a.b.c_2 responseHandler = new e.l.a.b.c_2<>(t.class);

        // 5 MiB per chunk
        byte[] bytes = new byte[5242880];
        // readSoFar is both the count of bytes sent and the offset of the next chunk. read may
        // return less than 5 MiB, and only the bytes actually read are sent.
        int readSoFar = 0;
        ClientException uploadException = null;
        Object uploaded = null;
        while (readSoFar < byteLength) {
            int length = stream.read( bytes );
            if( length == -1 )
                break;
            b request = new b(uploadUrl, client, opts, bytes, length, 3, readSoFar, byteLength);
            e.l.a.d.c_2 result;
            // Send the chunk, retrying with a growing delay until it is accepted or retries run out
            while (true) {
                int retry = request.d;
                int maxRetry = request.c;
                if (retry >= maxRetry) {
                    result = new e.l.a.d.c_2<>(new ClientException("Upload session failed to many times.", null,
                            OneDriveErrorCodes.UploadSessionIncomplete));
                    break;
                }
                try {
                    // The delay is retry squared times 2000 ms: 0 before the first attempt, 2000
                    // ms before the second and 8000 ms before the third.
                    Thread.sleep(retry * 2000 * retry);
                } catch (InterruptedException ex) {
                    ((e.l.a.g.a) request.b.c.a()).b("Exception while waiting upload file retry", ex);
                    // Restoring the interrupt flag keeps the interruption visible to callers, and
                    // the upload stops with InterruptedIOException.
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException("Upload interrupted while waiting to retry.");
                }
                try {
                    result = request.b.c.b().a(request.b, e.l.a.d.c_2.class, request.a, responseHandler);
                } catch (ClientException ex) {
                    Objects.requireNonNull((e.l.a.g.a) request.b.c.a());
                    // A thrown ClientException counts as an empty result, so the attempt is
                    // retried.
                    result = null;
                }
                if (result != null && (result.a != null || result.b != null)) {
                    break;
                }
                request.d++;
            }
            // When field a is set, it is taken as the uploaded item and the loop ends. When field
            // b is set without a, the chunk counts as accepted and the next one is read.
            if( result.a != null ){
                synchronized( condition ){
                    condition.open();
                }
                uploaded = result.a;
                break;
            }
            // With neither field set, field c holds the error. If c is also null, the loop moves
            // on to the next chunk.
            if( result.b == null ){
                uploadException = result.c;
                if( uploadException != null ){
                    synchronized( condition ){
                        condition.open();
                    }
                    break;
                }
            }
            readSoFar += length;
        }

        // The condition is opened in the loop when the upload completes or fails, and here when
        // the stream ended without a final item.
        if( uploaded == null && uploadException == null ){
            // Running out of data without a final item becomes an incomplete-session error. That
            // covers both reaching byteLength and reaching the end of the stream.
            uploadException = new ClientException("Upload session incomplete.", null,
                    OneDriveErrorCodes.UploadSessionIncomplete);
            synchronized( condition ){
                condition.open();
            }
        }
        // Every path to this point has already opened the condition, so block returns at once.
        synchronized( condition ){
            condition.block();
        }

        if( uploadException != null )
            throw uploadException;

        t uploadedItem = (t) uploaded;
        Objects.requireNonNull(uploadedItem);
        return uploadedItem;
    }
}
