/*
 * Pairs a Long with a Payments.BulkFeatureResult; the no-argument form holds 0 and a null result.
 */
package com.fenlerel.connect.client.common;

import android.util.Pair;

import com.fenlerel.connect.common.api.Payments;

public class TimestampedBulkFeatureResult extends Pair<Long, Payments.BulkFeatureResult> {

    public TimestampedBulkFeatureResult() {
        super(0L, null);
    }

    public TimestampedBulkFeatureResult(Long first, Payments.BulkFeatureResult second) {
        super(first, second);
    }
}
