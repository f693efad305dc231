/*
 * Supplies the form parameters for an OAuth refresh-token grant. The constructor checks that the
 * refresh token and scope are non-empty and keeps them, and a appends refresh_token, scope and
 * grant_type pairs to the list it is given.
 */
package com.microsoft.live;

import android.text.TextUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicNameValuePair;

public class y extends z {
    /**
     * Holds the negation of desiredAssertionStatus, so the checks below run only when assertions
     * are enabled for this class. Otherwise the values are stored unchecked.
     */
    static final boolean assertionsDisabled = (!y.class.desiredAssertionStatus());
    private final OAuth.GrantType e = OAuth.GrantType.REFRESH_TOKEN;
    private final String f;
    private final String g;

    public y(HttpClient client, String loginUrl, String refreshToken, String scope) {
        super(client, loginUrl);
        // With assertions on, a null or empty token or scope throws AssertionError. For example, a
        // scope of "" passes the null check and then fails the isEmpty check.
        if (assertionsDisabled || refreshToken != null) {
            if (assertionsDisabled || !TextUtils.isEmpty(refreshToken)) {
                if (assertionsDisabled || scope != null) {
                    if (assertionsDisabled || !TextUtils.isEmpty(scope)) {
                        this.f = refreshToken;
                        this.g = scope;
                        return;
                    }
                    throw new AssertionError();
                }
                throw new AssertionError();
            }
            throw new AssertionError();
        }
        throw new AssertionError();
    }

    @Override
    protected final void a(List<NameValuePair> params) {
        // The pairs are appended without replacing any already in the list, and grant_type uses
        // the enum's toString.
        params.add(new BasicNameValuePair("refresh_token", this.f));
        params.add(new BasicNameValuePair("scope", this.g));
        params.add(new BasicNameValuePair("grant_type", this.e.toString()));
    }
}
