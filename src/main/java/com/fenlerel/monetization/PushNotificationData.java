/*
 * Turns one push message into a checkable object with an absolute expiry. The public constructor
 * reads the activeTo entry of the data map and converts it into validTo. The private Jackson
 * creator restores an instance whose validTo is already converted. Both validity checks need a
 * tag-enable flag and an unexpired validTo, and they differ only in which flag is consulted.
 */
package com.fenlerel.monetization;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.anon.PushNotificationManager;
import app.tags.TagManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class PushNotificationData
{
    public static final String PUSH_TAG = "tag";
    public static final String TITLE = "title";
    public static final String MESSAGE = "message";

    /**
     * SimpleDateFormat keeps mutable state, so each thread gets its own instance; this one prints
     * GMT wall-clock time to whole seconds.
     */
    private static final ThreadLocal<SimpleDateFormat> sdfGMT=new ThreadLocal<SimpleDateFormat>(){
		protected SimpleDateFormat initialValue()
		{
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			return sdf;
		}
	};
	/**
	 * Same pattern in the device's default time zone, used to read back the text the GMT formatter
	 * printed.
	 */
	private static final ThreadLocal<SimpleDateFormat> sdfLocal=new ThreadLocal<SimpleDateFormat>(){
		protected SimpleDateFormat initialValue()
		{
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
			return sdf;
		}
	};

    /**
     * Reinterprets the GMT wall-clock reading of an instant as local time: at UTC+2, 12:00:00 GMT
     * becomes 12:00:00 local, which is two hours earlier. Milliseconds are dropped by the pattern,
     * and if parsing fails the input instant is returned unchanged.
     */
    public static long convertDateIgnoringTimeZone(long ago)
    {
        Date d=new Date(ago);
        String s=sdfGMT.get().format(d);
        try
        {
            d=sdfLocal.get().parse(s);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return d.getTime();
    }

    @JsonProperty("id")
    private final String _id;

    @JsonProperty("topic")
    private final String _topic;

    @JsonProperty("sendTime")
    private final long _sendTime;

    @JsonProperty("validTo")
    private final long _validTo;

    // push data
    @JsonProperty("data")
    private final Map<String, String> _data;

    public PushNotificationData(String id, String topic, Map<String, String> data, long sendTime) throws IllegalArgumentException
    {
        _id = id;
        _data = data;
        _topic = topic;
        _sendTime = sendTime;

        // check activeTo value
        String activeTo = data.get("activeTo");
        // A missing key and an empty string both end here; a null data map has already failed with
        // NullPointerException.
        if (TextUtils.isEmpty(activeTo))
            throw new IllegalArgumentException("activeTo field is empty");

        long validAgo;

        try
        {
            // Any parse failure, such as a decimal like 1.5 or a value past Long.MAX_VALUE,
            // becomes IllegalArgumentException.
            validAgo = Long.parseLong(activeTo);
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("activeTo field is not a number");
        }
        // The shift happens only here; the Jackson creator stores validTo as given, so a
        // deserialized object is not shifted twice.
        _validTo = convertDateIgnoringTimeZone(validAgo);
    }

    @JsonCreator
    private PushNotificationData(
        @JsonProperty("topic") String topic,
        @JsonProperty("id") String id,
        @JsonProperty("validTo") long validTo,
        @JsonProperty("data") Map<String, String> data,
        @JsonProperty("sendTime") long sendTime)
    {
        _id = id;
        _data = data;
        _topic = topic;
        _validTo = validTo;
        _sendTime = sendTime;
    }

    public Map<String, String> getData()
    {
        return _data;
    }

    public String getID()
    {
        return _id;
    }

    /**
     * Milliseconds since sendTime; negative when sendTime lies in the future.
     */
    public long getTimeDelay()
    {
        return System.currentTimeMillis() - _sendTime;
    }

    public String getTopic()
    {
        return _topic;
    }

    @JsonIgnore
    public boolean isValidCrossPromo()
    {
        boolean res;
        final Map<String, String> data = getData();

        res = PushNotificationManager.isCrossPromoEnabled(data.get(PUSH_TAG));
        if (!res)
            return false;

        // The message counts as expired once the current time reaches validTo.
        return System.currentTimeMillis() < _validTo;
    }

    @JsonIgnore
    public boolean isValidPush()
    {
        boolean res;
        final Map<String, String> data = getData();

        // first check the tag
        String tag = data.get(PUSH_TAG);
        SharedPreferences monetizationPrefs = PushNotificationManager.monetizationPrefs;
        // An empty or missing tag is rejected outright. Otherwise tag 7, for example, reads the
        // flag enablePushNotificationTag7, which defaults to false.
        res = !TextUtils.isEmpty(tag) &&
                TagManager.getBooleanOrDefault("enablePushNotificationTag" + tag, false);

        if (!res)
            return false;

        // check for "validTo" field
        return System.currentTimeMillis() < _validTo;
    }

}
