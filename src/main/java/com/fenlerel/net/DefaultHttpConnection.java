/*
 * Implements HttpConnection on Apache HttpClient for one request and response. The request is
 * built lazily: GET by default, POST once setPost was called, or PUT, POST or DELETE through
 * setMethod. The body is buffered in memory via getRequestBody and sent on the first call to
 * getStatusCode2 or getReasonPhrase2. getHeader, getHeaders and getInputStream read that stored
 * response, so one of those two calls must come first. setMethod replaces the request, dropping
 * headers added before it. Checked I/O errors are rethrown unchecked, and after abort any send
 * attempt throws ConnectionClosedException.
 */
package com.fenlerel.net;

import com.fenlerel.office.exceptions.AccessDeniedException;
import com.fenlerel.office.exceptions.ClientErrorException;
import com.fenlerel.office.exceptions.InvalidTokenException;
import com.fenlerel.office.exceptions.RemoteFileNotFoundException;
import com.fenlerel.office.exceptions.ServerErrorException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.ConnectionClosedException;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class DefaultHttpConnection implements HttpConnection
{
    public DefaultHttpConnection(URL url)
    {
        _url = url;
    }

    /**
     * setPost only has an effect if it is called before the request is first built here or by
     * setMethod.
     */
    private void prepareRequest()
    {
        if (_req == null)
        {
            if (_usePost)
                _req = new HttpPost(_url.toString());
            else
                _req = new HttpGet(_url.toString());
        }
    }

    private void execute()
    {
        if (_aborted)
        {
            throw sneakyThrow(new ConnectionClosedException(""));
        }

        try
        {
            prepareRequest();
            // A body is attached only to requests that accept an entity (POST, PUT); bytes written
            // for GET or DELETE are ignored.
            if (_requestBody != null &&
                _req instanceof HttpEntityEnclosingRequest)
            {
                // The entity supplies its own length, and HttpClient rejects a request that
                // already has a Content-Length header, so a caller-set one is removed.
                _req.removeHeaders("Content-Length");

                ByteArrayEntity entity = new ByteArrayEntity(_requestBody.toByteArray());
                // _chunkSize starts at -1 and setChunked sets it to 0, so any value of 0 or more
                // means chunked transfer.
                if (_chunkSize >= 0)
                    entity.setChunked(true);
                ((HttpEntityEnclosingRequest) _req).setEntity(entity);
            }
            _resp = _client.execute(_req);
        }
        catch (ClientProtocolException e)
        {
            // ClientProtocolException is converted to a plain IOException that keeps only the
            // message.
            throw sneakyThrow(new IOException(e.getMessage()));
        }
        catch (IOException e)
        {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final OutputStream getRequestBody()
    {
        if (_requestBody == null)
            _requestBody = new ByteArrayOutputStream();
        return _requestBody;
    }

    @Override
    public final void checkStatusCode(int statusCode, String httpMethod) throws InvalidTokenException
    {
        // Codes below 300 pass, and so do 3xx codes, since no branch matches them. For example,
        // 401 gives InvalidTokenException, 404 gives RemoteFileNotFoundException, 503 gives
        // ServerErrorException and 418 gives ClientErrorException.
        if (statusCode >= 300)
        {
            if (statusCode == 401)
                throw new InvalidTokenException();
            if (statusCode == 403)
                throw new AccessDeniedException(httpMethod);
            if (statusCode == 404)
                throw new RemoteFileNotFoundException(httpMethod);
            if (statusCode >= 500)
                throw new ServerErrorException();
            if (statusCode >= 400)
                throw new ClientErrorException();
        }
    }

    @Override
    public final void setMethod(String method)
    {
        // Matching is case-sensitive; any other value, including "GET", trips the assert when
        // assertions are enabled and otherwise becomes a POST.
        if (method.equals("PUT"))
            _req = new HttpPut(_url.toString());
        else if (method.equals("POST"))
            _req = new HttpPost(_url.toString());
        else if (method.equals("DELETE"))
            _req = new HttpDelete(_url.toString());
        else
        {
            assert (false);
            _req = new HttpPost(_url.toString());
        }
    }

    @Override
    public final void addHeader(String name, String value)
    {
        // Makes sure a request object exists so the header has something to attach to.
        prepareRequest();
        _req.addHeader(name, value);
    }

    @Override
    public final int getStatusCode2()
    {
        if (_aborted)
        {
            throw sneakyThrow(new ConnectionClosedException(""));
        }

        // The request is sent at most once; later calls reuse the stored response.
        if (_resp == null)
            execute();
        return _resp.getStatusLine().getStatusCode();
    }

    @Override
    public final String getHeader(String name)
    {
        Header header = _resp.getFirstHeader(name);
        return header != null ? header.getValue() : null;
    }

    @Override
    public final String getReasonPhrase2()
    {
        if (_aborted)
        {
            throw sneakyThrow(new ConnectionClosedException(""));
        }

        if (_resp == null)
            execute();
        return _resp.getStatusLine().getReasonPhrase();
    }

    @Override
    public final Map<String, List<String>> getHeaders()
    {
        Map<String, List<String>> headers;
        // Built once from the response and cached, so later calls return the same map.
        if (_responseHeaders != null)
            headers = _responseHeaders;
        else
        {
            headers = new HashMap<String, List<String>>();
            // first convert the headers from the Apache format to the one useful to us
            HeaderIterator it = _resp.headerIterator();
            if (it != null)
                while (it.hasNext())
                {
                    Header h = it.nextHeader();
                    // Values are split into header elements, so "Cache-Control: no-cache,
                    // no-store" becomes ["no-cache", "no-store"]. A repeated header name
                    // overwrites the earlier entry.
                    HeaderElement[] els = h.getElements();
                    if (els != null)
                    {
                        List<String> val = new ArrayList<String>(els.length);
                        for (HeaderElement el : els)
                            val.add(el.toString());
                        headers.put(h.getName(), val);
                    }
                }
            _responseHeaders = headers;
        }
        return headers;
    }

    @Override
    public final InputStream getInputStream()
    {
        try
        {
            return _resp.getEntity().getContent();
        }
        catch (IOException e)
        {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final void setPost()
    {
        _usePost = true;
    }

    @Override
    public final void setChunked()
    {
        // Only switches chunking on; the value 0 is never used as a chunk size.
        _chunkSize = 0;
    }

    @Override
    public final void abort()
    {
        // _aborted is volatile, so an abort from another thread is seen by a later execute, which
        // then refuses to send.
        if (_req != null)
            _req.abort();
        _aborted = true;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // T is inferred as RuntimeException at each call site, so the compiler demands no throws
        // clause. The RuntimeException return type lets callers write "throw sneakyThrow(...)" to
        // end the method.
        throw (T) thrown;
    }

    private      URL                      _url;
    private      HttpResponse             _resp;
    private      ByteArrayOutputStream    _requestBody;
    /**
     * Stays null until prepareRequest or setMethod creates it.
     */
    private      HttpUriRequest           _req;
    private      boolean                  _usePost = false;
    private      int                      _chunkSize = -1;
    /**
     * Cache for getHeaders, filled on its first call.
     */
    private      Map<String, List<String>> _responseHeaders;
    /**
     * Each connection gets its own client instance.
     */
    private DefaultHttpClient _client = new DefaultHttpClient();
    private volatile boolean                _aborted = false;
}
