/*
 * Collects attribution and install context for an analytics event and sends it through Analytics.
 * The no-argument constructor snapshots TagManager attribution strings, seconds since EULA
 * agreement and since first install, the purchase provider's name, version 2, a test flag and a
 * tamper flag. Callers then set a required source and an optional cta with the chaining setters
 * and call track(). track() builds an event named by getEventName(), fills it and sends it.
 * Subclasses override those steps and use the copy constructors to carry every captured value into
 * the next event.
 */
package com.fenlerel.monetization.tracking;

import app.helpers.AppHelpers;
import connect.login.ConnectConfig;
import app.core2.BaseApplication;
import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import app.eula.EulaUtils;
import app.iap.web.PurchaseHelper;
import app.about.utils.ActivityUtils;
import app.overlay.api.OverlayConfig;
import app.tags.TagManager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public class PremiumHintShown implements Serializable
{
    public static final Companion Companion = new Companion(null);
    /**
     * Required: fillEvent, buildDetails, toString and the copy constructor all throw
     * UninitializedPropertyAccessException while this is null.
     */
    private PremiumTracking.Source source;
    private final String afStatus;
    private final String afMediaSource;
    private final String afCampaign;
    private final String afKeywords;
    private final String abTestGroup;
    private final long timeSinceFirstUse;
    private final long timeSinceFirstInstall;
    private final String store;
    private final int version;
    private final boolean isTest;
    private final boolean isTampered;
    private PremiumTracking.CTA cta;
    private String trackingId;

    /**
     * Null or empty values are skipped, so the event carries no key for them rather than an empty
     * value.
     */
    public final void addOptionalParam(FirebaseEvent firebaseEvent, String key, String value) {
        Intrinsics.checkNotNullParameter(firebaseEvent, "event");
        if (!(value == null || value.length() <= 0)) {
            firebaseEvent.putParam(key, value);
        }
    }

    /**
     * The two elapsed times are recomputed here at call time, so they can differ from the values
     * captured at construction and sent by fillEvent; 90,500 ms after agreement, for example,
     * prints 90. Unset optional values print as null.
     */
    public String buildDetails() {
        String string;
        long currentTimeMillis = System.currentTimeMillis();
        StringBuilder builder = AppHelpers.newBuilder("source = ");
        PremiumTracking.Source source = this.source;
        String text = null;
        if (source != null) {
            string = source.toString();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("source");
            throw null;
        }
        builder.append(string).append("\ncta = ");
        PremiumTracking.CTA cta = this.cta;
        if (cta != null) {
            text = cta.toString();
        }
        return builder.append(text).append("\ntime_since_first_use = ").append((currentTimeMillis - EulaUtils.getAgreeTimeMsc()) / 1000).append("\ntime_since_first_install = ").append((currentTimeMillis - ActivityUtils.getFirstInstallTime()) / 1000).append("\ntrackingID = ").append((Object) this.trackingId).append("\nstore = ").append(this.store).append("\naf_status = ").append((Object) this.afStatus).append("\naf_media_source = ").append((Object) this.afMediaSource).append("\naf_campaign = ").append((Object) this.afCampaign).append("\naf_keywords = ").append((Object) this.afKeywords).append("\nab_test_group = ").append((Object) this.abTestGroup).append("\nversion = ").append(this.version).append("\nis_test = ").append(this.isTest).append("\nis_tampered = ").append(this.isTampered).toString();
    }

    /**
     * Required values are put unconditionally and optional strings go through addOptionalParam.
     * Subclasses call this first and then append their own keys.
     */
    public void fillEvent(FirebaseEvent firebaseEvent) {
        Intrinsics.checkNotNullParameter(firebaseEvent, "event");
        PremiumTracking.Source source = this.source;
        if (source != null) {
            firebaseEvent.putParam("source", source.toString());
            PremiumTracking.CTA cta = this.cta;
            addOptionalParam(firebaseEvent, "cta", cta == null ? null : cta.toString());
            firebaseEvent.putParam("time_since_first_use", this.timeSinceFirstUse);
            firebaseEvent.putParam("time_since_first_install", this.timeSinceFirstInstall);
            addOptionalParam(firebaseEvent, "trackingID", this.trackingId);
            addOptionalParam(firebaseEvent, "af_status", this.afStatus);
            addOptionalParam(firebaseEvent, "af_media_source", this.afMediaSource);
            addOptionalParam(firebaseEvent, "af_campaign", this.afCampaign);
            addOptionalParam(firebaseEvent, "af_keywords", this.afKeywords);
            addOptionalParam(firebaseEvent, "ab_test_group", this.abTestGroup);
            firebaseEvent.putParam("store", this.store);
            firebaseEvent.putParam("is_test", this.isTest);
            firebaseEvent.putParam("is_tampered", this.isTampered);
            firebaseEvent.putParam("version", this.version);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("source");
        throw null;
    }

    public String getEventName() {
        return "premium_hint_shown";
    }

    /**
     * The event name and the filling are both resolved on the runtime class, so a subclass
     * instance sends its own event through this same method.
     */
    public final void track() {
        String eventName = getEventName();
        FirebaseEvent event = Analytics.newEvent(eventName);
        Intrinsics.checkNotNullExpressionValue(event, "build(eventName)");
        fillEvent(event);
        event.send();
    }

    /**
     * T is inferred from the caller's target type and the cast is unchecked, so assigning the
     * result to a type this object does not have fails with ClassCastException at the call site.
     */
    public final <T extends PremiumHintShown> T setCta(PremiumTracking.CTA cta) {
        Intrinsics.checkNotNullParameter(cta, "cta");
        this.cta = cta;
        return (T) this;
    }

    public final <T extends PremiumHintShown> T setSource(PremiumTracking.Source source) {
        Intrinsics.checkNotNullParameter(source, "source");
        this.source = source;
        return (T) this;
    }

    @Override
    public String toString() {
        // Prefixes Object's class-and-hash text, and throws like buildDetails when source is
        // unset.
        return super.toString() + ' ' + getEventName() + "(\n" + buildDetails() + "\n)";
    }

    public PremiumHintShown(String afStatus, String afMediaSource, String afCampaign, String afKeywords, String abTestGroup, long timeSinceFirstUse, long timeSinceFirstInstall, String store, int version, boolean isTest, boolean isTampered) {
        this.afStatus = afStatus;
        this.afMediaSource = afMediaSource;
        this.afCampaign = afCampaign;
        this.afKeywords = afKeywords;
        this.abTestGroup = abTestGroup;
        this.timeSinceFirstUse = timeSinceFirstUse;
        this.timeSinceFirstInstall = timeSinceFirstInstall;
        this.store = store;
        this.version = version;
        this.isTest = isTest;
        this.isTampered = isTampered;
    }

    /**
     * Copies the captured values instead of taking fresh ones, so elapsed times still reflect when
     * the first event was built.
     */
    public PremiumHintShown(PremiumHintShown premiumHintShown) {
        this(premiumHintShown.afStatus, premiumHintShown.afMediaSource, premiumHintShown.afCampaign, premiumHintShown.afKeywords, premiumHintShown.abTestGroup, premiumHintShown.timeSinceFirstUse, premiumHintShown.timeSinceFirstInstall, premiumHintShown.store, premiumHintShown.version, premiumHintShown.isTest, premiumHintShown.isTampered);
        Intrinsics.checkNotNullParameter(premiumHintShown, "premiumHintShown");
        this.cta = premiumHintShown.cta;
        PremiumTracking.Source source = premiumHintShown.source;
        if (source != null) {
            this.source = source;
            this.trackingId = premiumHintShown.trackingId;
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("source");
        throw null;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
        }
    }

    public PremiumHintShown() {
        // The two clocks are read separately, and division by 1000 truncates to whole seconds.
        // isTampered is true only when either optional flag is Boolean.TRUE; null counts as not
        // tampered.
        this(TagManager.getString("af_status"), TagManager.getString("af_media_source"), TagManager.getString("af_campaign"), TagManager.getString("af_keywords"), TagManager.getString("ab_test_group"), (System.currentTimeMillis() - EulaUtils.getAgreeTimeMsc()) / 1000, (System.currentTimeMillis() - ActivityUtils.getFirstInstallTime()) / 1000, PurchaseHelper.createPurchaseHandler(null, OverlayConfig.getIapProvider()).getName(), 2, ConnectConfig.hasOverrides, Intrinsics.areEqual(Boolean.TRUE, BaseApplication.get().getOptionalFlagTwo()) || Intrinsics.areEqual(Boolean.TRUE, BaseApplication.get().getOptionalFlagOne()));
    }
}
