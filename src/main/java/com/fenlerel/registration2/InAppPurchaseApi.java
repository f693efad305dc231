/*
 * Models in-app purchase offers, mainly as Price values that hold amounts in micro-units and turn
 * them into display strings. A Price is built in one of two ways. The Jackson creator derives its
 * duration and type from the product id. The static factories take them explicitly, either as
 * arguments or together with product-details JSON read by the parse helpers. Formatting prefers
 * the introductory amount when one is set and uses a pattern chosen from the currency code.
 * PricesByType collects Price objects into named slots and a keyed map for callers. Callbacks and
 * listeners report request results, and DurationMask packs IapDuration bits into a set that can be
 * tested.
 */
package com.fenlerel.registration2;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.monetization.GoPremiumTracking;

import app.billing.purchase.IapConfig;
import app.share.picker.DateTimeUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves only as a namespace for the nested types; it declares no abstract methods of its own.
 */
public interface InAppPurchaseApi {
    public interface PriceMarker {};
    public interface ProductMarker {};

    /**
     * The Jackson creator in Price only ever yields premium or one of the three font types;
     * premium2 and premium3 can only be set through the explicit-type constructors and factories.
     */
    enum IapType {
        premium,
        fontsExtended,
        fontsJapanese,
        fontsExtendedJapanese,
        premium2,
        premium3,
    };

    // Subscriptions (yearly, monthly) have their period in the product id, e.g. ".yearly" or ".monthly", whereas one-time items have no such extension.
    enum IapDuration {
        /**
         * Each constant has its own power-of-two bit (1, 2, 4, 8), so DurationMask can OR them
         * without collisions; unknown uses bit 8 rather than 0, so an empty mask does not report
         * supporting it.
         */
        unknown     (8),
        oneoff      (1),
        monthly     (2),
        yearly      (4);

        // the bit mask of this value
        public final int bitMask;

        IapDuration(int bitMask) {
            this.bitMask = bitMask;
        }
    } ;

    /**
     * Only these eight properties are serialized; duration, type and both format strings are
     * ignored and rebuilt by the JsonCreator constructor when read back.
     */
    @JsonPropertyOrder({"id", "priceMicros", "currency", "freeTrialPeriod", "priceIntroductoryMicros", "periodIntroductoryPrice", "cyclesIntroductoryPrice", "originalJson"})
    public class Price  implements Serializable {
        // Every micro-unit amount is divided by this to get a currency value, e.g. 4990000 micros
        // becomes 4.99.
        public static double MICROS = 1e6;

        @JsonProperty("priceMicros")            private Long _priceMicros;
        @JsonProperty("priceIntroductoryMicros") private Long _priceIntroductoryMicros;
        @JsonProperty("id")                     private String _id;
        @JsonProperty("currency")               private String _currency;
        @JsonProperty("freeTrialPeriod")        private String _freeTrialPeriod = null;
        @JsonProperty("periodIntroductoryPrice")    private String _periodIntroductoryPrice = null;
        @JsonProperty("cyclesIntroductoryPrice")    private Integer _cyclesIntroductoryPrice = null;
        @JsonIgnore                             private IapDuration _duration;
        @JsonIgnore                             private IapType _type;
        // Holds the currency code, a space and the numeric pattern, e.g. "EUR %.2f", while
        // _formattedPrice holds the pattern alone, e.g. "%.2f".
        @JsonIgnore                             private String _format;
        @JsonIgnore                             private String _formattedPrice;
        @JsonProperty("originalJson")           private String _originalJson;

        // Used by Jackson; it passes null type and duration to the full constructor and then
        // derives both from the id, so a null id throws NullPointerException at the first suffix
        // check.
        @JsonCreator
        public Price(@JsonProperty("id") String ID, @JsonProperty("priceMicros") Long pm, @JsonProperty("currency") String currency, @JsonProperty("freeTrialPeriod") @Nullable String freeTrialPeriod,
            @JsonProperty("priceIntroductoryMicros") @Nullable Long priceIntroductoryMicros,
            @JsonProperty("periodIntroductoryPrice") @Nullable String periodIntroductoryPrice,
            @JsonProperty("cyclesIntroductoryPrice") @Nullable Integer cyclesIntroductoryPrice,
            @JsonProperty("originalJson") @Nullable String originalJson)
        {
            // The delegating call must come first in a Java constructor, which is why type and
            // duration are filled in only afterwards.
            this(pm, currency, ID, null, null, freeTrialPeriod, priceIntroductoryMicros,
                periodIntroductoryPrice, cyclesIntroductoryPrice, originalJson);
            // The period must be the final suffix; any id without ".yearly" or ".monthly" at its
            // end counts as one-off, e.g. "app.premium.yearly" gives yearly and "app.premium"
            // gives oneoff.
            if (ID.endsWith(".yearly")) {
                _duration = IapDuration.yearly;
            } else if (ID.endsWith(".monthly")) {
                _duration = IapDuration.monthly;
            } else {
                _duration = IapDuration.oneoff;
            }

            // ".extended_japanese" is tested before ".extended" because it contains that shorter
            // marker; otherwise "x.fonts.extended_japanese" would be classed as fontsExtended. The
            // type markers may appear anywhere in the id.
            if (ID.contains(".extended_japanese")) {
                _type = IapType.fontsExtendedJapanese;
            } else if (ID.contains(".extended")) {
                _type = IapType.fontsExtended;
            } else if (ID.contains(".japanese")) {
                _type = IapType.fontsJapanese;
            } else {
                _type = IapType.premium;
            }
        }

        public Price(Long pm, String currency, String ID, IapType type, IapDuration duration) {
            this(pm, currency, ID, type, duration, null);
        }

        public Price(Long pm, String currency, String ID, IapType type, IapDuration duration, @Nullable String freeTrialPeriod) {
            this(pm, currency, ID, type, duration, freeTrialPeriod, null, null, null, null);
        }

        // All other constructors end here. Both format strings are fixed at construction from the
        // currency, so they never follow later changes; a null currency gives "null %.2f" as
        // _format, since StringBuilder appends null as the text "null".
        public Price(Long pm, String currency, String ID, IapType type, IapDuration duration, @Nullable String freeTrialPeriod,
                     @Nullable Long priceIntroductoryMicros,
                     @Nullable String periodIntroductoryPrice,
                     @Nullable Integer cyclesIntroductoryPrice,
                     @Nullable String originalJson) {
            _priceIntroductoryMicros = priceIntroductoryMicros;
            _priceMicros = pm;
            _id = ID;
            _type = type;
            _duration = duration;
            _currency = currency;
            // For example, currency "JPY" gives "JPY %.0f" and currency "USD" gives "USD %.2f".
            _format = new StringBuilder().append(currency).append(" ").append(getPriceFormat(currency)).toString();
            _formattedPrice = getPriceFormat(currency);
            _freeTrialPeriod = freeTrialPeriod;
            _periodIntroductoryPrice = periodIntroductoryPrice;
            _cyclesIntroductoryPrice = cyclesIntroductoryPrice;
            _originalJson = originalJson;
        }

        public String getCurrency() {
            return _currency;
        }

        // Defaults to the pattern with the currency prefix.
        public String getPriceDiscountedAndFormatted(float discount) {
            return getPriceDiscountedAndFormatted(discount, true);
        }

        @JsonIgnore
        public String getPriceDiscountedAndFormatted(float discount,
                                                     boolean formatted) {
            Debug.checkSilently(discount >= 1.0f);
            // The result works back to the price before a discount fraction by dividing the
            // display price by (1 - discount), e.g. 7.49 with discount 0.25 gives 7.49 / 0.75 =
            // 9.9867, shown as "9.99". String.format without a Locale uses the device locale, so
            // the decimal separator can vary.
            String fmt = formatted ? _format : _formattedPrice;
            return String.format(fmt, getDisplayPrice() / (1.0f - discount));
        }

        @JsonIgnore
        public String getPriceFormatted() {
            return String.format(_format, getDisplayPrice());
        }

        // May be null when the Price came from JSON that lacked "price_amount_micros", because
        // parsePriceMicros returns null in that case.
        public Long getPriceMicros() {
            return _priceMicros;
        }

        @Nullable
        public String getFreeTrialPeriod() {
            return _freeTrialPeriod;
        }

        @JsonIgnore
        @Nullable
        public Long getIntroductoryPriceMicros() {
            return _priceIntroductoryMicros;
        }

        @JsonIgnore
        @Nullable
        public Double getIntroductoryPrice() {
            if (_priceIntroductoryMicros == null) {
                return null;
            }
            // For example, 990000 introductory micros give 0.99.
            return ((double)_priceIntroductoryMicros) / MICROS;
        }

        // Checks only the amount; the period and cycle fields are stored independently and may be
        // set while this returns false.
        public boolean hasIntroductoryPrice() {
            return _priceIntroductoryMicros != null;
        }

        @Nullable
        public Integer introductoryPriceCycles() {
            return _cyclesIntroductoryPrice;
        }

        @Nullable
        public String introductoryPricePeriod() {
            return _periodIntroductoryPrice;
        }

        @Nullable
        public String getOriginalJson() {
            return _originalJson;
        }

        // Always the regular price, even when an introductory price exists; contrast
        // getDisplayPrice.
        @JsonIgnore
        public Double getPrice() {
            return ((double)_priceMicros) / MICROS;
        }

        // Prefers the introductory amount, e.g. regular 29990000 with introductory 14990000 gives
        // 14.99. Every formatted, discounted and per-month getter except
        // getPriceNonDiscountedFormatted builds on this value.
        @JsonIgnore
        public Double getDisplayPrice() {
            if (_priceIntroductoryMicros != null) {
                return ((double)_priceIntroductoryMicros) / MICROS;
            } else {
                return ((double)_priceMicros) / MICROS;
            }
        }

        @JsonIgnore
        public long getDisplayPriceMicros() {
            if (_priceIntroductoryMicros != null) {
                return _priceIntroductoryMicros;
            } else {
                return _priceMicros;
            }
        }

        @JsonIgnore
        public String getPriceNonDiscountedFormatted(boolean formatted) {
            // Uses the regular price, so an introductory offer does not change this string.
            return String.format(formatted ? _format : _formattedPrice, getPrice());
        }

        @JsonIgnore
        public Double getPriceYearlyForMonth() {
            // A plain division with no rounding, e.g. 59.99 / 12 = 4.99916…;
            // complexRoundYearlyPriceForMonth is the rounded variant.
            return getDisplayPrice() / 12;
        }

        // Sums over every match of DateTimeUtils.PERIOD_PATTERN, counting a year as 365 days and a
        // week as 7, and skips any number that fails to parse instead of failing. A null or empty
        // period gives 0. Following the group layout below, "P1Y2W" would give 365 + 14 = 379.
        public int getFreeTrialPeriodInDays() {
            if (TextUtils.isEmpty(_freeTrialPeriod)) {
                return 0;
            }
            int days = 0;
            Matcher matcher = DateTimeUtils.PERIOD_PATTERN.matcher(_freeTrialPeriod);
            // groups 1/2: years, 3/4: weeks, 5/6: days
            while (matcher.find()) {
                if (matcher.group(1) != null) {
                    try {
                        days += Integer.valueOf(matcher.group(2)) * 365;
                    } catch (Exception ignored) {
                    }
                }
                if (matcher.group(3) != null) {
                    try {
                        days += Integer.valueOf(matcher.group(4)) * 7;
                    } catch (Exception ignored) {
                    }
                }
                if (matcher.group(5) != null) {
                    try {
                        days += Integer.valueOf(matcher.group(6));
                    } catch (Exception ignored) {
                    }
                }
            }
            return days;
        }

        @JsonIgnore
        public String getYearlyPriceForMonthDiscountedAndFormatted(float discount) {
            Debug.checkSilently(discount >= 1.0f);
            // Rounds the per-month figure first and only then divides by (1 - discount), so the
            // discounted result is not rounded again before formatting.
            return String.format(_format, complexRoundYearlyPriceForMonth(getDisplayPrice()) / (1.0f - discount));
        }

        // Floors the yearly price divided by 12, keeping cents unless the yearly price is a whole
        // number of at least 100. For example, 59.99 gives 4.99916 × 100 = 499.9, floored to 499,
        // then 4.99. A whole 99 is under 100 and gives 8.25, 120 gives 10, and 119 gives 9.9167
        // floored to 9.
        public static double complexRoundYearlyPriceForMonth(double priceWholeYear) {
            double price;
            // if has fractional part
            if (    ( priceWholeYear - (int)priceWholeYear ) > 0 ||
                    ( priceWholeYear < 100 )
            ) {
                // compute price 2 digits after dot; divide by 12; floor; divide by 100 (to set back to two digits after the dot)
                price = ((int) ((priceWholeYear / 12.00) * 100)) / 100.00;
            } else {
                // compute price for month (yearly / 12); floor; result is without fractional part (flooring)
                price = (int) (priceWholeYear / 12.00);
            }
            return price;
        }

        @JsonIgnore
        public String getYearlyPriceForMonthFormatted() {
            return String.format(_format, complexRoundYearlyPriceForMonth(getDisplayPrice()));
        }

        // Maps the currency to the number of decimals to show. It compares in lower case under
        // Locale.ENGLISH so the device locale cannot change the matching, e.g. "KRW" gives "%.3f"
        // and "HUF" gives "%.0f". Unknown or null codes fall back to two decimals.
        public final String getPriceFormat(String priceCurrencyCode) {
            if (priceCurrencyCode == null) {
                return "%.2f";
            }

            switch (priceCurrencyCode.toLowerCase(Locale.ENGLISH)) {
                case "crc"://Costa Rican Colon
                case "huf":
                case "jpy":
                case "pkr":
                case "¥":
                    return "%.0f";

                case "clp":
                case "cop":
                case "idr":
                case "krw":
                case "vnd":
                case "lbp":
                    return "%.3f";

                default:
                    return "%.2f";
            }
        }

        @JsonIgnore
        public boolean isOneTime() {
            return _duration == IapDuration.oneoff;
        }

        @JsonIgnore
        public boolean isMonthly() {
            return _duration == IapDuration.monthly;
        }

        @JsonIgnore
        public boolean isYearly() {
            return _duration == IapDuration.yearly;
        }

        @JsonIgnore
        public IapDuration getDuration() {
            return _duration;
        }

        // There is no predicate for the premium types; callers that need one must compare with the
        // other predicates or getDuration.
        @JsonIgnore
        public boolean isJapaneseFonts() {
            return _type == IapType.fontsJapanese;
        }

        @JsonIgnore
        public boolean isExtendedFonts() {
            return _type == IapType.fontsExtended;
        }

        @JsonIgnore
        public boolean isExtendedJapaneseFonts() {
            return _type == IapType.fontsExtendedJapanese;
        }

        @JsonIgnore
        public String getFormattedPrice() {
            return _formattedPrice;
        }

        @JsonIgnore
        public String getFormat() {
            return _format;
        }

        public String getID() {
            return _id;
        }

        // Builds a debug string that joins type and duration, e.g. "PREMIUM_YEARLY". premium2 and
        // premium3 fall to the default branch, so they print as "UNKNOWN" followed directly by the
        // duration, e.g. "UNKNOWNMONTHLY".
        @Override
        public String toString() {
            StringBuilder retVal = new StringBuilder();
            retVal.append("Price(");

            retVal.append("type=");
            switch (_type) {
                case fontsExtended:{
                    retVal.append("FONTS_EXTENDED_");
                } break;
                case fontsExtendedJapanese:{
                    retVal.append("FONTS_EXTENDED_JAPANESE_");
                } break;
                case fontsJapanese:{
                    retVal.append("FONTS_JAPANESE_");
                } break;
                case premium:{
                    retVal.append("PREMIUM_");
                } break;
                default: {
                    retVal.append("UNKNOWN");
                } break;
            }
            switch (_duration) {
                case monthly:{
                    retVal.append("MONTHLY");
                } break;
                case oneoff:{
                    retVal.append("ONE_TIME");
                } break;
                case yearly:{
                    retVal.append("YEARLY");
                } break;
                default: {
                    retVal.append("UNKNOWN");
                } break;
            }

            retVal.append(" format=");
            retVal.append(_format);

            retVal.append(" price=");
            // Formats with Locale.ENGLISH, so the log always shows a dot as the decimal point,
            // unlike the public formatting getters.
            retVal.append(String.format(Locale.ENGLISH, _format, new Double((double)_priceMicros / MICROS)));

            retVal.append(" priceIntroductory=");
            if (_priceIntroductoryMicros != null) {
                retVal.append(String.format(Locale.ENGLISH, _format, new Double((double) _priceIntroductoryMicros / MICROS)));
            } else {
                retVal.append("null");
            }

            retVal.append(" id=");
            retVal.append(_id);

            retVal.append(" freeTrialPeriod=");
            retVal.append(_freeTrialPeriod);

            retVal.append(" id=");
            retVal.append(_id);

            if (_periodIntroductoryPrice != null) {
                retVal.append(" periodIntroductoryPrice=");
                retVal.append(_periodIntroductoryPrice);
            }

            if (_cyclesIntroductoryPrice != null) {
                retVal.append(" cyclesIntroductoryPrice=");
                retVal.append(_cyclesIntroductoryPrice);
            }

            if (_originalJson != null) {
                retVal.append(" originalJson=");
                retVal.append(_originalJson);
            }

            retVal.append(")");

            return retVal.toString();
        }

        // Each createMonthly and createYearly overload without a type parameter fixes the type to
        // premium.
        public static Price createMonthly(Long mp, String cc, String ID) {
            return new Price(mp, cc, ID, IapType.premium, IapDuration.monthly);
        }

        public static Price createMonthly(Long mp, String cc, String ID, @Nullable String freeTrialPeriod) {
            return new Price(mp, cc, ID, IapType.premium, IapDuration.monthly, freeTrialPeriod);
        }

        // Takes the type from the caller and the fields from the JSON. Missing required keys are
        // reported and left null rather than thrown. Because parseIntroductoryPriceCycles returns
        // an int, a subscription without that key stores -1 cycles, not null.
        public static Price createMonthly(JSONObject jsonObject, @NonNull String json, IapType type) {
            return new Price(
                parsePriceMicros(jsonObject),
                getPriceCurrencyCode(jsonObject),
                parseProductId(jsonObject),
                type,
                IapDuration.monthly,
                jsonObject.optString("freeTrialPeriod", null),
                parseIntroductoryPriceMicros(jsonObject),
                parseIntroductoryPricePeriod(jsonObject),
                parseIntroductoryPriceCycles(jsonObject),
                json
            );
        }

        public static Price createMonthly(Long mp, String cc, String ID,
                                         @Nullable String freeTrialPeriod,
                                         @Nullable Long introductoryMicro,
                                         @Nullable String introductoryPeriod,
                                         @Nullable Integer introductoryCycles,
                                         @NonNull String originalJson) {
            return new Price(mp, cc, ID, IapType.premium, IapDuration.monthly, freeTrialPeriod, introductoryMicro, introductoryPeriod, introductoryCycles, originalJson);
        }

        public static Price createYearly(Long mp, String cc, String ID) {
            return new Price(mp, cc, ID, IapType.premium, IapDuration.yearly);
        }

        public static Price createYearly(Long mp, String cc, String ID, @Nullable String freeTrialPeriod) {
            return new Price(mp, cc, ID, IapType.premium, IapDuration.yearly, freeTrialPeriod);
        }

        public static Price createYearly(JSONObject jsonObject, @NonNull String json, IapType type) {
            return new Price(
                parsePriceMicros(jsonObject),
                getPriceCurrencyCode(jsonObject),
                parseProductId(jsonObject),
                type,
                IapDuration.yearly,
                jsonObject.optString("freeTrialPeriod", null),
                parseIntroductoryPriceMicros(jsonObject),
                parseIntroductoryPricePeriod(jsonObject),
                parseIntroductoryPriceCycles(jsonObject),
                json
            );
        }

        public static Price createYearly(Long mp, String cc, String ID,
                                        @Nullable String freeTrialPeriod,
                                        @Nullable Long introductoryMicro,
                                        @Nullable String introductoryPeriod,
                                        @Nullable Integer introductoryCycles,
                                        @NonNull String originalJson) {
            return new Price(mp, cc, ID, IapType.premium, IapDuration.yearly, freeTrialPeriod, introductoryMicro, introductoryPeriod, introductoryCycles, originalJson);
        }

        // Ignores any trial or introductory keys in the JSON, so one-time prices always show their
        // regular amount.
        public static Price createOneTime(JSONObject jsonObject, String json, IapType type) {
            return new Price(
                parsePriceMicros(jsonObject),
                getPriceCurrencyCode(jsonObject),
                parseProductId(jsonObject),
                type,
                IapDuration.oneoff,
                null, // No Free Trial Period.
                null, // introductoryMicro,
                null, // introductoryPeriod,
                null, // introductoryCycles,
                json
            );
        }

        public static Price createOneTime(Long mp, String cc, String ID, String json) {
            return new Price(mp, cc, ID, IapType.premium, IapDuration.oneoff, null, null, null, null, json);
        }

        public static Price createOneTime(Long mp, String cc, String ID, IapType type, String json) {
            return new Price(mp, cc, ID, type, IapDuration.oneoff, null, null, null, null, json);
        }

        // Reads a required key with getString, which throws JSONException when the key is absent;
        // the exception goes to Debug.reportException and null is returned. parsePriceMicros and
        // parseProductId follow the same pattern.
        public static String getPriceCurrencyCode(JSONObject jsonObject) {
            String priceCurrencyCode = null;
            try {
                priceCurrencyCode = jsonObject.getString("price_currency_code");
            } catch (JSONException e) {
                Debug.reportException(e);
            }
            return priceCurrencyCode;
        }

        public static Long parsePriceMicros(JSONObject jsonObject) {
            Long priceMicros = null;
            try {
                priceMicros = jsonObject.getLong("price_amount_micros");
            } catch (JSONException e) {
                Debug.reportException(e);
            }
            return priceMicros;
        }

        // Unlike the required keys, the has() check means an absent optional key is not reported.
        // -1 is returned when the key is absent or unreadable.
        public static int parseIntroductoryPriceCycles(JSONObject jsonObject) {
            int cycles = -1;
            if (jsonObject.has("introductoryPriceCycles")) {
                try {
                    cycles = jsonObject.getInt("introductoryPriceCycles");
                } catch (JSONException e) {
                    Debug.reportException(e);
                }
            }
            return cycles;
        }

        public static Long parseIntroductoryPriceMicros(JSONObject jsonObject) {
            Long priceMicros = null;
            if (jsonObject.has("introductoryPriceAmountMicros")) {
                try {
                    priceMicros = jsonObject.getLong("introductoryPriceAmountMicros");
                } catch (JSONException e) {
                    Debug.reportException(e);
                }
            }
            return priceMicros;
        }

        public static String parseIntroductoryPricePeriod(JSONObject jsonObject) {
            String periodIso = null;
            if (jsonObject.has("introductoryPricePeriod")) {
                try {
                    periodIso = jsonObject.getString("introductoryPricePeriod");
                } catch (JSONException e) {
                    Debug.reportException(e);
                }
            }
            return periodIso;
        }

        // Returns the percentage by which periodPrice undercuts yearPrice, rounded to the nearest
        // multiple of 5. For example, yearPrice 59.88 and periodPrice 39.99 give 19.89 × 100 /
        // 59.88 = 33.2, divided by 5 is 6.64, rounded to 7, giving 35. Returns 0 when the
        // Debug.checkSilently call on periodPrice >= yearPrice returns true.
        public static long roundIapSaving(double periodPrice, double yearPrice) {
            if (Debug.checkSilently(periodPrice >= yearPrice))
                return 0;

            long percentage = Math.round((yearPrice - periodPrice) * 100 / yearPrice / 5) * 5;
            return percentage;
        }

        public static String parseProductId(JSONObject jsonObject) {
            String productId = null;
            try {
                productId = jsonObject.getString("productId");
            } catch (JSONException e) {
                Debug.reportException(e);
            }
            return productId;
        }

    };

    /**
     * Only holds fields; filling the slots and the map is left to callers. Map keys are
     * android.util.Pair values, which compare by their two components, so a freshly built pair of
     * the same type and duration finds an existing entry.
     */
    public class PricesByType {
        public PricesByType() {
            pricesByKey = new HashMap<>();
        }
        public Price monthly = null;
        public Price yearly = null;
        public Price oneTime = null;
        public Price fontsExtended = null;
        public Price fontsJapanese = null;
        public Price fontsExtendedJapanese = null;
        public HashMap<Pair<IapType, IapDuration>, Price> pricesByKey;

        public boolean allowTrial = false;

        /**
         * The output covers the six named slots only; pricesByKey and allowTrial are not included.
         */
        @Override
        public String toString() {
            StringBuilder retVal = new StringBuilder();

            retVal.append("monthly:");
            retVal.append(monthly);
            retVal.append("; ");

            retVal.append("yearly:");
            retVal.append(yearly);
            retVal.append("; ");

            retVal.append("onetime:");
            retVal.append(oneTime);
            retVal.append("; ");

            retVal.append("fonts_extended:");
            retVal.append(fontsExtended);
            retVal.append("; ");

            retVal.append("fonts_japanese:");
            retVal.append(fontsJapanese);
            retVal.append("; ");

            retVal.append("fonts_extended_japanese:");
            retVal.append(fontsExtendedJapanese);
            retVal.append("; ");

            return retVal.toString();
        }
    }

    /**
     * A mutable options holder whose fields all start as false or null and are set directly by
     * callers.
     */
    public class SubscriptionPriceRequestExtra {
        public boolean isTrial = false;

        public IapConfig forcedProductDef = null;

        public GoPremiumTracking.Source source = null;
        public String channel = null;
        public String promoName = null;
        public String useIAP = null;
        public String licenseLevel = null;


        public SubscriptionPriceRequestExtra() {
        }

        @NonNull
        @Override
        public String toString() {
            // Object.toString is appended after the closing parenthesis so log lines can tell
            // separate instances apart.
            return new StringBuilder("SubscriptionPriceRequestExtra( promoname = ")
                .append(promoName)
                .append(", useIAP = ")
                .append(useIAP)
                .append(", licenseLevel = ")
                .append(licenseLevel)
                .append(", isTrial = ")
                .append(isTrial)
                .append(", forcedProductDef = ")
                .append(forcedProductDef)
                .append(", source = ")
                .append(source)
                .append(", channel = ")
                .append(channel)
                .append(" )")
                .append(super.toString())
                .toString();
        }
    }

    /**
     * Only onError and onPricesLoaded must be implemented; the other two methods are no-op
     * defaults.
     */
    public interface PurchaseCallback {
        void onError(int serverResponse);

        /**
         * Timing hook: how long the price config took to load. Callers that do not time the fetch
         * need not listen.
         */
        default void onPriceUpdated(long microPrice) {
        }

        void onPricesLoaded(PricesByType priceByTypes);

        /**
         * Timing hook: how long the whole price fetch took. Callers that do not time the fetch
         * need not listen.
         */
        default void onSubscriptionExpired(long expiration) {
        }
    }

    public interface RequestFinishedListener {
        void requestFinished(int price);
    }

    /**
     * Inherits requestFinished, so implementers must supply both methods.
     */
    public interface PaymentRequestListener extends RequestFinishedListener {
        boolean isPaymentAccepted(Payments.PaymentIn payment);
    }

    public interface PromotionRequestListener extends RequestFinishedListener {
        String getPromotionName();
    }

    /**
     * ORs the bits of the given durations, e.g. monthly and yearly give 2 | 4 = 6. Repeated
     * durations leave the mask unchanged, and no durations give 0, which supports nothing.
     */
    public static class DurationMask {
        public DurationMask(String name, IapDuration... durations) {
            int mask = 0;
            for (IapDuration value : durations) {
                mask |= value.bitMask;
            }
            this.bitMask = mask;
            this.name= name;
        }

        /**
         * True only when every bit of the given duration is set, e.g. mask 6 with yearly gives 4
         * == (6 & 4), which is true, while oneoff gives 1 versus 0, which is false.
         */
        public boolean supportsDuration(IapDuration value) {
            int val = value.bitMask;
            return val == (bitMask & val);
        }

        public final int bitMask;
        public final String name;

        @Override
        public boolean equals(Object o) {
            // Compares only the mask, so two instances with different names but the same durations
            // are equal.
            return o instanceof DurationMask && bitMask == ((DurationMask) o).bitMask;
        }

        @NonNull
        @Override
        public String toString() {
            // Appends Object.toString so instances with equal masks can still be told apart in
            // logs.
            return new StringBuilder("bitMask=")
                .append(bitMask)
                .append(" hash=")
                .append(super.toString())
                .toString();
        }
    }
}
