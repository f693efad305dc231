/*
 * PUT request type that passes a JSON response handler, path and body to the shared base, and
 * builds an HttpPut carrying the body as its entity.
 */
package com.microsoft.live;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

public final class x extends f<JSONObject> {
    public x(k session, HttpClient client, String path, HttpEntity body) {
        super(session, client, JsonResponseHandler.INSTANCE, path, body);
    }

    @Override
    public final String b() {
        return "PUT";
    }

    @Override
    protected final HttpUriRequest c() {
        // The URI is the string form of the inherited c, and the entity is the inherited e.
        HttpPut request = new HttpPut(this.c.toString());
        request.setEntity(this.e);
        return request;
    }
}
