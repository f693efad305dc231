package com.fenlerel.connect.common.api;

import com.fenlerel.connect.common.io.Command;
import com.fenlerel.connect.common.io.Param;
import com.fenlerel.connect.common.io.Path;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Licence side of the connect server: which features an account (or, signed out, a device) has
 * for a list of in-app items, and storing the purchases made on the device with the account.
 */
@Path("payments")
public interface Payments {

    /**
     * Features for each of the given in-app items / packages under a selector such as
     * "FILECOMMANDER_NOW". An empty map of in-apps means none.
     */
    @Command("getBulkFeatures")
    BulkFeatureResult getBulkFeatures(@Param("selector") String selector, @Param("inapps") List<String> inapps);

    /** Saves the payments with the signed-in account; the answer is keyed by payment id. */
    @Command("savePayments")
    Map<String, SavePaymentResult> savePayments(@Param("payments") List<PaymentIn> payments);

    /** A purchase as the device reports it. */
    class PaymentBase {
        private String id;
        private String inAppItemId;
        private Date validFrom;
        private Date validTo;
        private Map<String, String> payload;
        private String origin;
        private String product;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getInAppItemId() {
            return inAppItemId;
        }

        public void setInAppItemId(String inAppItemId) {
            this.inAppItemId = inAppItemId;
        }

        public Date getValidFrom() {
            return validFrom;
        }

        public void setValidFrom(Date validFrom) {
            this.validFrom = validFrom;
        }

        public Date getValidTo() {
            return validTo;
        }

        public void setValidTo(Date validTo) {
            this.validTo = validTo;
        }

        public Map<String, String> getPayload() {
            return payload;
        }

        public void setPayload(Map<String, String> payload) {
            this.payload = payload;
        }

        public String getOrigin() {
            return origin;
        }

        public void setOrigin(String origin) {
            this.origin = origin;
        }

        public String getProduct() {
            return product;
        }

        public void setProduct(String product) {
            this.product = product;
        }
    }

    class PaymentIn extends PaymentBase {
    }

    /** What one in-app item grants. */
    class FeaturesResult {
        public enum ValiditySource {
            payment, key
        }

        private Map<String, String> features;
        private String storageSize;
        private ValiditySource validitySource;
        private Date validTo;

        public FeaturesResult() {
        }

        public FeaturesResult(Map<String, String> features, String storageSize) {
            this.features = features;
            this.storageSize = storageSize;
        }

        public Map<String, String> getFeatures() {
            return features;
        }

        public String getStorageSize() {
            return storageSize;
        }

        public ValiditySource getValiditySource() {
            return validitySource;
        }

        public Date getValidTo() {
            return validTo;
        }
    }

    class BulkFeatureResult {
        private Map<String, FeaturesResult> inapps;
        private Date validTo;

        public BulkFeatureResult() {
        }

        public BulkFeatureResult(Map<String, FeaturesResult> inapps, Date validTo) {
            this.inapps = inapps;
            this.validTo = validTo;
        }

        /** Never null: no answer means no in-apps. */
        public Map<String, FeaturesResult> getInapps() {
            return inapps != null ? inapps : java.util.Collections.<String, FeaturesResult>emptyMap();
        }

        public Date getValidTo() {
            return validTo;
        }
    }

    class SavePaymentResult {
        /** Kept in this order: callers switch on the ordinal. */
        public enum Status {
            success, sessionExpired, paymentAlreadyExistsForAnotherUser, invalid
        }

        private Status status;
        private String anotherUserId;

        public SavePaymentResult() {
        }

        public SavePaymentResult(Status status, String anotherUserId) {
            this.status = status;
            this.anotherUserId = anotherUserId;
        }

        public Status getStatus() {
            return status;
        }

        public String getAnotherUserId() {
            return anotherUserId;
        }
    }
}
