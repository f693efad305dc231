/*
 * Each sign-in call sends the provider number as type together with a credential from that
 * provider and reads back an ApiToken of this service. connectByXchangeCode is overloaded under
 * one command name, the second form adding a string map sent as extra.
 */
package com.fenlerel.connect.common.api;

import com.fenlerel.connect.common.beans.ApiToken;
import com.fenlerel.connect.common.io.Command;
import com.fenlerel.connect.common.io.Param;
import com.fenlerel.connect.common.io.Path;

import java.util.Map;

/** Sign-in through another provider (ConnectType: 2 facebook, 3 google, 5 apple, 6 huawei). */
@Path("connect")
public interface Connect {
    @Command("connectById")
    ApiToken connectById(@Param("type") long type, @Param("id") String idToken);

    @Command("connectByToken")
    ApiToken connectByToken(@Param("type") long type, @Param("token") String token);

    @Command("connectByXchangeCode")
    ApiToken connectByXchangeCode(@Param("type") long type, @Param("code") String code);

    @Command("connectByXchangeCode")
    ApiToken connectByXchangeCode(@Param("type") long type, @Param("code") String code, @Param("extra") Map<String, String> extra);

    @Command("connectByWebXchangeCode")
    ApiToken connectByWebXchangeCode(@Param("type") long type, @Param("code") String code);

    /**
     * Takes an application name and answers a boxed Boolean, so the result may be null as well as
     * true or false.
     */
    @Command("checkConnectEnabled")
    Boolean checkConnectEnabled(@Param("application") String application);
}
