/*
 * Declares the single remote call under "subscriptions": applyKey sends a subscription key and
 * answers a SubscriptionResult with that key and the date until which it is valid.
 */
package com.fenlerel.connect.common.api;

import com.fenlerel.connect.common.io.Command;
import com.fenlerel.connect.common.io.Param;
import com.fenlerel.connect.common.io.Path;

import java.util.Date;

/** Subscription keys bought elsewhere, applied to the signed-in account. */
@Path("subscriptions")
public interface Subscriptions {
    @Command("applyKey")
    SubscriptionResult applyKey(@Param("key") String key);

    class SubscriptionResult {
        private String key;
        private Date validTo;

        public String getKey() {
            return key;
        }

        public Date getValidTo() {
            return validTo;
        }
    }
}
