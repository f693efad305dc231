/*
 * Contract for one HTTP exchange: configure method, headers and body, then read the status,
 * headers and response stream; DefaultHttpConnection implements it on Apache HttpClient.
 */
package com.fenlerel.net;

import com.fenlerel.office.exceptions.InvalidTokenException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public interface HttpConnection
{
    void abort();

    void addHeader(String name, String value);

    void checkStatusCode(int statusCode, String message) throws InvalidTokenException;

    int getStatusCode2();

    String getHeader(String name);

    String getReasonPhrase2();

    Map<String, List<String>> getHeaders();

    OutputStream getRequestBody();

    InputStream getInputStream();

    void setMethod(String method);

    void setPost();

    void setChunked();
}
