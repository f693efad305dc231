/*
 * Lists request header names as string constants. @RequestHeader, @Example and @Description are
 * kept at run time, so reflection over the fields can list each header with its sample value and
 * label. RequestHeader can also carry Authorisation.Type values, and it carries none by default.
 * ALL groups five of the names, leaving out the signature, timestamp, client version, country and
 * gdpr headers.
 */
package com.fenlerel.connect.common.util;

import com.fenlerel.connect.common.io.Authorisation;
import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Example;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface ApiHeaders {
    @Description("Account id")
    @Example("d6f8f409-ea90-4628-b878-bcd582607bed")
    @RequestHeader
    String ACCOUNT_ID = "account";

    String RESPONSE_LANG_NORM = "lang_norm";
    String RESPONSE_COUNTRY = "country";

    @RequestHeader
    @Example("...signature...")
    String ACCESS_SIGN = "sign";

    @RequestHeader
    @Example("0123456789")
    String ACCESS_TS = "ts";

    @RequestHeader
    @Example("com.fenlerel.office")
    @Description("Application")
    String APPLICATION_ID = "app";

    @RequestHeader
    @Example("5.0.12")
    String CLIENT_VERSION = "clv";

    @RequestHeader
    @Example("US")
    String MS_CONNECT_COUNTRY = "ms_connect_country";

    @RequestHeader
    @Example("true")
    String GDPR = "gdpr";

    @RequestHeader
    @Example("en_US")
    @Description("Language")
    String LANG = "lang";

    @RequestHeader
    @Example("msc://f51fa8fd-973c-40ba-ab25-337c68f8cb0d")
    @Description("Device id")
    String PUSH_TOKEN = "pushtkn";

    @RequestHeader
    @Example("11dbd9cc-8f95-471a-a673-57f4d9e24f66")
    @Description("Token acquired from the server if the account is logged in")
    String ACCESS_TOKEN = "tkn";

    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface RequestHeader {
        Authorisation.Type[] value() default {};
    }

    String[] ALL = new String[] {
            APPLICATION_ID,
            LANG,
            PUSH_TOKEN,
            ACCOUNT_ID,
            ACCESS_TOKEN
    };
}
