/*
 * Static helpers that hold no state of their own, grouped by job: joining text with StringBuilder
 * or string concatenation, simple integer and float arithmetic, and reading Android resources,
 * toasts and bundles through the application object from BaseApplication.get(). A second group
 * drives the Dropbox SDK's Stone serializers over Jackson streams. Each write helper finishes the
 * value of one JSON field and then writes the next field's name. It returns the serializer the
 * caller must use for that next value, so a caller can chain one field into the next. The read
 * helpers build a nullable or list serializer and deserialize the parser's current value with it.
 */
package app.helpers;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dropbox.core.DbxWrappedException;
import com.dropbox.core.stone.StoneSerializer;
import com.dropbox.core.stone.StoneSerializers;
import com.dropbox.core.v2.teamlog.EventDetails;
import com.dropbox.core.v2.teamlog.EventType;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.libfilemng.entry.SpecialEntry;

import app.cache.HttpServerImpl;
import app.tags.TagManager;
import app.core2.BaseApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AppHelpers {

    /**
     * The addition and multiplication wrap silently on int overflow, so the result can be negative
     * and is only useful as a hash.
     */
    public static int hashCombine(String text, int seed, int factor) {
        return (text.hashCode() + seed) * factor;
    }

    /**
     * The offset is added to the size, so it must be negative to land inside the list: with 5
     * items, offset -1 returns index 4, the last item. An offset of 0 or more throws
     * IndexOutOfBoundsException.
     */
    public static Object listItemFromEnd(List list, int offset) {
        return list.get(list.size() + offset);
    }

    public static void appendCharSeparated(StringBuilder builder, String first, char separator, String second) {
        builder.append(first);
        builder.append(separator);
        builder.append(second);
    }

    /**
     * The offset is subtracted from the size, so with 5 items offset 1 returns index 4. Offset 0
     * or an offset above the size throws IndexOutOfBoundsException.
     */
    public static Object listItemBeforeEnd(List list, int offset) {
        return list.get(list.size() - offset);
    }

    public static void appendThree(StringBuilder builder, String first, String second, String third) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
    }

    /**
     * Uses the application context rather than an activity, so it works outside any UI. Strings
     * are resolved for the application's current configuration.
     */
    public static String getAppString(int resId) {
        return BaseApplication.get().getResources().getString(resId);
    }

    /**
     * The warning contains the builder's whole content, including anything it held before this
     * call.
     */
    public static void appendTwoAndLogWarning(StringBuilder builder, String first, String second, String tag) {
        builder.append(first);
        builder.append(second);
        Log.w(tag, builder.toString());
    }

    /**
     * The capacity is only the builder's starting size; longer output still grows the builder, but
     * a negative capacity throws NegativeArraySizeException.
     */
    public static String buildStringWithInt(int capacity, String first, int value) {
        return new StringBuilder(capacity).append(first).append(value).toString();
    }

    public static void appendFour(StringBuilder builder, String first, String second, String third, String fourth) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
    }

    /**
     * Example: ("w=", 3, ", h=", 4) gives "w=3, h=4".
     */
    public static String buildMixedString(int capacity, String first, int value, String second, int value2) {
        return new StringBuilder(capacity).append(first).append(value).append(second).append(value2).toString();
    }

    public static void appendThreeAndLogWarning(StringBuilder builder, String first, String second, String third, String tag) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        Log.w(tag, builder.toString());
    }

    public static String concatTwo(int capacity, String first, String second) {
        return new StringBuilder(capacity).append(first).append(second).toString();
    }

    /**
     * The field name is captured before nextToken() moves the parser onto that field's value. The
     * parser therefore advances whether or not the name matches, and the caller must read or skip
     * the value in both cases.
     */
    public static boolean isCurrentField(JsonParser parser, String name) throws IOException {
        String currentName = parser.getCurrentName();
        parser.nextToken();
        return name.equals(currentName);
    }

    public static String concatThree(int capacity, String first, String second, String third) {
        return new StringBuilder(capacity).append(first).append(second).append(third).toString();
    }

    public static Uri fileUri(String path) {
        return Uri.fromFile(new File(path));
    }

    /**
     * Multiplication happens before integer division, so precision is kept until the end: value
     * 150, min 100, scale 255, divisor 100 gives 50*255 = 12750, and 12750/100 = 127. Large
     * products can overflow int, and a divisor of 0 throws ArithmeticException.
     */
    public static int scaleRange(int value, int min, int scale, int divisor) {
        return (value - min) * scale / divisor;
    }

    public static String appendHex(int value, StringBuilder builder, String suffix) {
        // Integer.toHexString treats the int as unsigned, so -1 becomes "ffffffff" with no sign
        // and no leading zeros.
        builder.append(Integer.toHexString(value));
        builder.append(suffix);
        return builder.toString();
    }


    public static String appendErrorValue(DbxWrappedException exception, StringBuilder builder) {
        // The error value is appended through its toString().
        builder.append(exception.getErrorValue());
        return builder.toString();
    }

    public static String appendDetailsTagName(EventDetails.Tag tag, StringBuilder builder) {
        builder.append(tag.name());
        return builder.toString();
    }

    public static String appendEventTypeName(EventType.Tag tag, StringBuilder builder) {
        builder.append(tag.name());
        return builder.toString();
    }

    /**
     * Stores the string for keyResId under key in the map, then returns a different resource
     * string for valueResId. This lets the caller use the returned value in the next put.
     */
    public static String putStringAndGet(BaseApplication app, int keyResId, HashMap map, String key, int valueResId) {
        map.put(key, app.getString(keyResId));
        return app.getString(valueResId);
    }

    public static String appendClassName(Class type, StringBuilder builder, String suffix) {
        builder.append(type.getName());
        builder.append(suffix);
        return builder.toString();
    }

    public static String concatWithChar(String text, char separator, String other) {
        return text + separator + other;
    }

    public static String concatInt(String text, int value) {
        return text + value;
    }

    /**
     * Like listItemFromEnd, the offset is added to the length, so a negative offset trims the end:
     * "report.txt" with offset -4 and start 0 gives "report".
     */
    public static String substringFrom(String text, int offset, int start) {
        return text.substring(start, text.length() + offset);
    }

    public static int multiplyAdd(int a, int b, int c, int d) {
        return a * b + c + d;
    }

    /**
     * Same cut as substringFrom but with a positive offset: "report.txt" with offset 4 and start 0
     * gives "report". If start is beyond the computed end, StringIndexOutOfBoundsException is
     * thrown.
     */
    public static String substringWithoutEnd(String text, int offset, int start) {
        return text.substring(start, text.length() - offset);
    }

    public static String concatIntBetween(String text, int value, String other) {
        return text + value + other;
    }

    public static String concatFourParts(String text, int value, String other, int value2) {
        return text + value + other + value2;
    }

    public static String concatLong(String text, long value) {
        return text + value;
    }

    /**
     * The fragment is inserted through its toString(), and a null fragment appears as "null".
     */
    public static String concatFragment(String text, Fragment fragment, String other) {
        return text + fragment + other;
    }

    public static String concatStrings(String text, String other) {
        return text + other;
    }

    /**
     * Maps a float from one range to another. Example: value 0.5, min 0, scale 2, offset 1 gives
     * (0.5-0)*2+1 = 2.0.
     */
    public static float scaleAndOffset(float value, float min, float scale, float offset) {
        return (value - min) * scale + offset;
    }

    public static String concatThreeStrings(String first, String second, String third) {
        return first + second + third;
    }

    /**
     * Resolves the color through the application's resources, without any activity theme.
     */
    public static int getAppColor(int resId) {
        return BaseApplication.get().getResources().getColor(resId);
    }

    public static String appendProcessed(String text, StringBuilder builder) {
        builder.append(TagManager.getString(text));
        return builder.toString();
    }

    /**
     * Each call returns a new Bundle holding just this one entry, ready to be passed as arguments
     * or extras.
     */
    public static Bundle stringBundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    public static String appendBooleanResult(String key, boolean value, StringBuilder builder) {
        builder.append(TagManager.getBooleanOrDefault(key, value));
        return builder.toString();
    }

    public static Bundle booleanBundle(String key, boolean value) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(key, value);
        return bundle;
    }

    public static String appendIntAndString(StringBuilder builder, int value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }


    /**
     * Integer division truncates toward zero before the offset is added: 7*3/2+1 gives 21/2 = 10,
     * plus 1 = 11.
     */
    public static int scaleWithOffset(int value, int scale, int divisor, int offset) {
        return value * scale / divisor + offset;
    }

    /**
     * Ends one field and opens the next: the given serializer writes the current field's value,
     * then the next field's name is written. The returned boolean serializer is meant for that
     * next field's value, so the three steps must run in this order to keep the JSON valid.
     */
    public static StoneSerializer writeBooleanField(StoneSerializer serializer, String value, JsonGenerator generator, String fieldName) throws IOException {
        serializer.serialize(value, generator);
        generator.writeFieldName(fieldName);
        return StoneSerializers.boolean_();
    }

    public static String appendTwo(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    /**
     * Same sequence as writeBooleanField, but it hands back the string serializer for the next
     * field's value.
     */
    public static StoneSerializer writeStringField(StoneSerializer serializer, String value, JsonGenerator generator, String fieldName) throws IOException {
        serializer.serialize(value, generator);
        generator.writeFieldName(fieldName);
        return StoneSerializers.string();
    }

    public static String appendThreeToString(StringBuilder builder, String first, String second, String third) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        return builder.toString();
    }

    /**
     * The list is written by whatever serializer the caller passes in. Only the returned
     * serializer, for booleans, concerns the field named next.
     */
    public static StoneSerializer writeBooleanListField(StoneSerializer serializer, List list, JsonGenerator generator, String fieldName) throws IOException {
        serializer.serialize(list, generator);
        generator.writeFieldName(fieldName);
        return StoneSerializers.boolean_();
    }

    public static String appendFourToString(StringBuilder builder, String first, String second, String third, String fourth) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
        return builder.toString();
    }

    public static StoneSerializer writeStringListField(StoneSerializer serializer, List list, JsonGenerator generator, String fieldName) throws IOException {
        serializer.serialize(list, generator);
        generator.writeFieldName(fieldName);
        return StoneSerializers.string();
    }

    public static StringBuilder newStringBuilder(int capacity, String text) {
        return new StringBuilder(capacity).append(text);
    }

    /**
     * The returned serializer writes a list whose elements may each be null or an unsigned 64-bit
     * number.
     */
    public static StoneSerializer writeNullableUInt64ListField(StoneSerializer serializer, List list, JsonGenerator generator, String fieldName) throws IOException {
        serializer.serialize(list, generator);
        generator.writeFieldName(fieldName);
        return StoneSerializers.list(StoneSerializers.nullable(StoneSerializers.uInt64()));
    }

    public static StringBuilder newBuilderWithParts(int capacity, String first, String second, String third, String fourth) {
        return new StringBuilder(capacity).append(first).append(second).append(third).append(fourth);
    }


    public static StringBuilder newBuilder(String text) {
        return new StringBuilder().append(text);
    }

    /**
     * Opens a field without closing a previous value, so it suits a field written after another
     * helper has already written that value, or one that appears first in an object. A null value
     * is later written as JSON null.
     */
    public static StoneSerializer writeNullableBooleanField(JsonGenerator generator, String fieldName) throws IOException {
        generator.writeFieldName(fieldName);
        return StoneSerializers.nullable(StoneSerializers.boolean_());
    }

    public static StringBuilder newBuilderWithInt(String first, int value, String second) {
        return new StringBuilder().append(first).append(value).append(second);
    }

    public static int sumFour(int a, int b, int c, int d) {
        return a + b + c + d;
    }

    public static StringBuilder newBuilderTwo(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    /**
     * Writes only the field name. The caller must then serialize a list of strings with the
     * returned serializer.
     */
    public static StoneSerializer startStringListField(JsonGenerator generator, String fieldName) throws IOException {
        generator.writeFieldName(fieldName);
        return StoneSerializers.list(StoneSerializers.string());
    }

    public static StringBuilder newBuilderThree(String first, String second, String third) {
        return new StringBuilder().append(first).append(second).append(third);
    }

    public static StoneSerializer writeNullableStringField(JsonGenerator generator, String fieldName) throws IOException {
        generator.writeFieldName(fieldName);
        return StoneSerializers.nullable(StoneSerializers.string());
    }

    public static StringBuilder newBuilderFive(String first, String second, String third, String fourth, String fifth) {
        return new StringBuilder().append(first).append(second).append(third).append(fourth).append(fifth);
    }

    public static StoneSerializer writeNullableTimestampField(JsonGenerator generator, String fieldName) throws IOException {
        generator.writeFieldName(fieldName);
        return StoneSerializers.nullable(StoneSerializers.timestamp());
    }

    /**
     * String.valueOf turns a null text into "null", so a null input counts as length 4:
     * lengthPlus(null, 2) returns 6.
     */
    public static int lengthPlus(String text, int offset) {
        return String.valueOf(text).length() + offset;
    }

    /**
     * The primitive is boxed before serialization, because the serializer works with objects.
     */
    public static StoneSerializer writeBooleanValueField(boolean value, StoneSerializer serializer, JsonGenerator generator, String fieldName) throws IOException {
        serializer.serialize(Boolean.valueOf(value), generator);
        generator.writeFieldName(fieldName);
        return StoneSerializers.boolean_();
    }

    /**
     * Unlike Collections.singletonMap, the returned map is a mutable HashMap, so callers may add
     * more entries.
     */
    public static HashMap singletonMap(String key, String value) {
        HashMap map = new HashMap();
        map.put(key, value);
        return map;
    }


    /**
     * Each call wraps a new empty ArrayList, and any attempt to add to it throws
     * UnsupportedOperationException.
     */
    public static List emptyList() {
        return Collections.unmodifiableList(new ArrayList());
    }

    /**
     * Calls Debug.assertFailed() before returning. The exception is returned, not thrown, so the
     * caller must write "throw AppHelpers.createIllegalState()".
     */
    public static IllegalStateException createIllegalState() {
        Debug.assertFailed();
        return new IllegalStateException();
    }

    /**
     * Resolves the resource string first, then passes it to the server's createJson under the
     * given key.
     */
    public static JSONObject getJsonWithString(int resId, HttpServerImpl server, String key) {
        return server.createJson(key, BaseApplication.get().getString(resId));
    }

    /**
     * Returns null when the parser is at a JSON null; otherwise it returns a Boolean.
     */
    public static Object readNullableBoolean(JsonParser parser) throws IOException {
        return StoneSerializers.nullable(StoneSerializers.boolean_()).deserialize(parser);
    }

    /**
     * Uses the application context, so the toast outlives the calling screen. As with any Toast,
     * it must be called from a thread that has a Looper.
     */
    public static void showToast(int resId, int duration) {
        Toast.makeText(BaseApplication.get(), resId, duration).show();
    }

    public static Object readStringList(JsonParser parser) throws IOException {
        return StoneSerializers.list(StoneSerializers.string()).deserialize(parser);
    }


    public static Object readNullableString(JsonParser parser) throws IOException {
        return StoneSerializers.nullable(StoneSerializers.string()).deserialize(parser);
    }


    /**
     * Returns null for JSON null; otherwise it returns a parsed Date.
     */
    public static Object readNullableTimestamp(JsonParser parser) throws IOException {
        return StoneSerializers.nullable(StoneSerializers.timestamp()).deserialize(parser);
    }



    /**
     * findViewById returns null when an id is not in the activity's layout, and that case throws
     * NullPointerException here.
     */
    public static void setTwoViewsVisibility(ConverterActivity activity, int firstId, int firstVisibility, int secondId, int secondVisibility) {
        activity.findViewById(firstId).setVisibility(firstVisibility);
        activity.findViewById(secondId).setVisibility(secondVisibility);
    }

    /**
     * Both the list and each element are handled by the serializer, so a JSON null inside the
     * array becomes a null element.
     */
    public static Object readNullableUInt64List(JsonParser parser) throws IOException {
        return StoneSerializers.list(StoneSerializers.nullable(StoneSerializers.uInt64())).deserialize(parser);
    }

    /**
     * The analytics action and icon flag are set on entry, and it is entry1 that gets added to the
     * list.
     */
    public static void addConfiguredEntry(SpecialEntry entry, String analyticsAction, boolean makeIconWhite, ArrayList list, SpecialEntry entry1) {
        entry.setAnalyticsAction(analyticsAction);
        entry.setMakeIconWhite(makeIconWhite);
        list.add(entry1);
    }


    public static void showToastMessage(String text, int duration) {
        Toast.makeText(BaseApplication.get(), text, duration).show();
    }

    public static String concatWithNumber(String text, long number) {
        return text + number;
    }

    public static String concatWithInt(String text, int value) {
        return text + value;
    }

    /** Appends both texts to the builder and returns the builder's text. */
    public static String appendToString(StringBuilder builder, String text, String suffix) {
        return builder.append(text).append(suffix).toString();
    }

    public static StringBuilder concatToBuilder(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    /**
     * Returns a new mutable list on every call, unlike emptyList above.
     */
    public static <T> List<T> newList() {
        return new ArrayList<>();
    }

    public static boolean isOnMainThread() {
        // A thread that never prepared a Looper gets null from myLooper(), which never equals the
        // main looper, so the result is false.
        return android.os.Looper.myLooper() == android.os.Looper.getMainLooper();
    }

    /** Google Play services (and with it the Play Store's services) is installed on this device. */
    public static boolean hasGoogleServices() {
        try {
            // Looks up package info for the given package name with no extra flags. Only whether
            // the lookup succeeds matters; the returned info is ignored.
            BaseApplication.get().getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
