/*
 * Builds a map from purchase type to SubscriptionProduct. The input is either a store id, such as
 * a premium or fonts id whose last dot-separated part names its duration, or a
 * "productId|maskName" string taken from a JSON config. All three constructors lead into
 * parseItems, which fills itemsByType. The lookups, getSkus, equals and toString all read that map
 * afterwards. The optional config extra counts only in equality and in toString, and so in
 * hashCode. getSkus turns each stored product back into store ids by appending the suffix for
 * every duration it reports.
 */
package app.billing.purchase

import android.text.TextUtils
import com.fenlerel.android.ui.Debug
import com.fenlerel.registration2.InAppPurchaseApi.DurationMask
import com.fenlerel.registration2.InAppPurchaseApi.IapDuration
import com.fenlerel.registration2.InAppPurchaseApi.IapType
import com.fenlerel.registration2.InAppPurchaseApi.SubscriptionPriceRequestExtra
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.util.TreeMap

/**
 * There is no primary constructor, so itemsByType and config are initialized before any secondary
 * constructor body runs, which is what lets the constructors call parseItems.
 */
class IapConfig {
    /**
     * Creates a [IapConfig] from a premium skuId string
     */
    constructor(skuId: String) : this(skuId, true)

    /**
     * Creates a [IapConfig] from a premium skuId string.
     *
     * @param appendDuration - whether the duration is parsed from the id
     */
    constructor(skuId: String, appendDuration: Boolean) {
        // The skuId must contain a '.', or substring throws; logicalName is the text before the
        // last dot (the id without its duration suffix).
        val logicalName = skuId.substring(0, skuId.lastIndexOf("."))

        // fonts ids
        if (skuId.startsWith("com.fenlerel.office.fonts")) {
            // Each test accepts the kind either at the very end of the id or just before its last
            // dotted part; for example, an id ending ".japanese.yearly" has a logicalName ending
            // ".japanese".
            if (skuId.endsWith(".extended_japanese") || logicalName.endsWith(".extended_japanese")) {
                parseItems(skuId, IapType.fontsExtendedJapanese, appendDuration)
            } else if (skuId.endsWith(".extended") || logicalName.endsWith(".extended")) {
                parseItems(skuId, IapType.fontsExtended, appendDuration)
            } else if (skuId.endsWith(".japanese") || logicalName.endsWith(".japanese")) {
                parseItems(skuId, IapType.fontsJapanese, appendDuration)
            } else {
                // An unrecognised fonts id stores no item, so hasItem and getItem find nothing for
                // it.
                Debug.assertFailed("definition=$skuId")
            }
            return
        }

        parseItems(skuId, IapType.premium, appendDuration)
    }

    /**
     * Holds at most one product per type, and parsing the same type again replaces the entry;
     * iteration follows key order, which getSkus and equals rely on.
     */
    @JvmField
    val itemsByType = TreeMap<IapType, SubscriptionProduct>()

    // optional
    @JvmField
    var config: SubscriptionPriceRequestExtra? = null

    /**
     * Creates a [IapConfig] from a config json
     */
    @Throws(IOException::class, JSONException::class)
    constructor(reader: BufferedReader, appendDuration: Boolean) {
        // Reads the whole stream into one string, putting back the newline that readLine strips,
        // before parsing it as a JSON object; getString throws JSONException when "in-app-config"
        // is absent.
        val output = StringBuilder()
        var line: String? = null
        while (reader.readLine().also { line = it } != null) {
            output.append(line).append("\n")
        }
        val configAsString = JSONObject(output.toString()).getString("in-app-config")

        // The config value is always stored as the premium item.
        parseItems(configAsString, IapType.premium, appendDuration)
    }

    /**
     * Parse the config from asString
     */
    fun parseItems(asString: String, type: IapType, appendDuration: Boolean) {
        // Splits on a literal "|"; text without one gives a single token, and tokens past the
        // second are ignored.
        val tokens = asString.split("|")

        // skip duration parsing from id
        if (!appendDuration || TextUtils.isEmpty(asString)) {
            // With appendDuration false, the whole text before any "|" becomes the product id,
            // dots included, and the duration stays typeUnknown; an empty string is stored as is.
            itemsByType[type] = SubscriptionProduct(tokens[0], typeUnknown)
            return
        }

        // there are two types of strings
        // 1) <skuid>.duration
        // 2) <productid>|<mask name>
        val productId: String
        val skuIdWithSubscripionType: String
        // Splits at the last '.', e.g. "office.premium.yearly" gives "office.premium" and
        // ".yearly". With no dot, the last char is cut off: "abc" gives "ab" and "c".
        if (tokens.size == 1) {
            var sep = asString.lastIndexOf(".")
            if (sep < 0) sep = asString.length - 1
            productId = asString.substring(0, sep)
            skuIdWithSubscripionType = asString.substring(sep)
        } else {
            productId = tokens[0]
            skuIdWithSubscripionType = tokens[1]
        }

        // detect the duration from the suffix, else from a mask name
        var durationMask = typeUnknown
        // The suffix tests look at the whole input, so "a.b|x.yearly" also counts as yearly. Only
        // when no known suffix matches is the separated part compared with each mask's name,
        // ignoring case. In the dot form that part keeps its leading dot. allTypes lacks
        // typeUnknown, so no match leaves the mask unknown.
        if (asString.endsWith(".oneoff")) {
            durationMask = typeOneOff
        } else if (asString.endsWith(".yearly")) {
            durationMask = typeYearlyOnly
        } else if (asString.endsWith(".monthly")) {
            durationMask = typeMonthlyOnly
        } else {
            for (durationItem in allTypes) {
                if (durationItem.name.equals(skuIdWithSubscripionType, ignoreCase = true)) {
                    durationMask = durationItem
                    break
                }
            }
        }

        itemsByType[type] = SubscriptionProduct(productId, durationMask)
    }

    fun getItem(skuType: IapType): SubscriptionProduct? {
        return itemsByType[skuType]
    }

    // getItem under the name the promo popup uses
    fun getProduct(skuType: IapType): SubscriptionProduct? = getItem(skuType)

    fun hasItem(skuType: IapType): Boolean {
        return itemsByType.containsKey(skuType)
    }

    override fun equals(other: Any?): Boolean {
        if (other !is IapConfig) {
            return false
        }
        val o = other
        // Both maps are sorted by key, so equal key sets put the values in matching order and the
        // two lists compare item by item with SubscriptionProduct.equals.
        var ret = (itemsByType.keys == o.itemsByType.keys
                && ArrayList(itemsByType.values) == ArrayList(o.itemsByType.values))
        // When neither side has a config, only the items decide.
        if (config == null && o.config == null) {
            return ret
        }
        if (o.config != null) {
            if (config?.channel != null || o.config?.channel != null) {
                val myChannel: Any? = config?.channel
                val itsChannel: Any = o.config?.channel ?: false
                ret = ret && myChannel == itsChannel
            }

            if (config?.promoName != null || o.config?.promoName != null) {
                val myPromo: Any? = config?.promoName
                val itsPromo: Any = o.config?.promoName ?: false
                ret = ret && myPromo == itsPromo
            }

            if (config?.licenseLevel != null || o.config?.licenseLevel != null) {
                val myLicense: Any? = config?.licenseLevel
                val itsLicense: Any = o.config?.licenseLevel ?: false
                ret = ret && myLicense == itsLicense
            }

            val meisTrial = config?.isTrial == o.config?.isTrial
            ret = ret && meisTrial
        }
        return ret
    }

    /**
     * A null argument returns every id, true keeps only monthly and yearly ids, and false keeps
     * only one-off ids. Each item adds up to three ids in monthly, yearly, one-off order; for
     * example, a product "p" whose isYearly and isOneOff are true gives "p.yearly" then "p.oneoff"
     * for null.
     */
    fun getSkus(subscriptions: Boolean?): List<String> {
        val itemsList = ArrayList<String>()
        for (e in itemsByType.entries) {
            val item: SubscriptionProduct = e.value
            if (subscriptions != false && item.isMonthly()) {
                itemsList.add(item.productId + ".monthly")
            }
            if (subscriptions != false && item.isYearly()) {
                itemsList.add(item.productId + ".yearly")
            }
            if (subscriptions != true && item.isOneOff()) {
                itemsList.add(item.productId + ".oneoff")
            }
        }
        return itemsList
    }

    /**
     * Derived from toString, so it depends only on the config fields and the premium item; items
     * stored under other types don't change it.
     */
    override fun hashCode(): Int {
        return toString().hashCode()
    }

    /**
     * Missing config fields print as empty text or false, and a missing premium item prints as an
     * empty id with typeUnknown.
     */
    override fun toString(): String {
        val chan = config?.channel ?: ""
        val lic = config?.licenseLevel ?: ""
        val promo = config?.promoName ?: ""
        val isTrial = config?.isTrial ?: false

        val premium = getItem(IapType.premium)
        val productId = premium?.productId ?: ""
        val duration = premium?.duration ?: typeUnknown
        return "channel = $chan " +
                "\npromo = $promo " +
                "\nlicense = $lic " +
                "\nisTrial = $isTrial " +
                "\nproductId = $productId " +
                "\nduration = $duration"
    }

    companion object {
        /*
         * Masks and config tags
         */
        @JvmField
        val typeOneOff = DurationMask(
            "TYPE_ONEOFF",
            IapDuration.oneoff
        )
        @JvmField
        val typeMonthlyOnly = DurationMask(
            "TYPE_MONTHLY_ONLY",
            IapDuration.monthly
        )
        @JvmField
        val typeYearlyOnly = DurationMask(
            "TYPE_YEARLY_ONLY",
            IapDuration.yearly
        )
        @JvmField
        val typeYearlyMonthly = DurationMask(
            "TYPE_YEARLY_MONTHLY",
            IapDuration.yearly,
            IapDuration.monthly
        )
        @JvmField
        val typeOneOffYearly = DurationMask(
            "TYPE_ONEOFF_YEARLY",
            IapDuration.oneoff,
            IapDuration.yearly
        )
        @JvmField
        val typeOneOffMonthly = DurationMask(
            "TYPE_ONEOFF_MONTHLY",
            IapDuration.oneoff,
            IapDuration.monthly
        )
        @JvmField
        val typeOneOffYearlyMonthly = DurationMask(
            "TYPE_ONEOFF_YEARLY_MONTHLY",
            IapDuration.oneoff,
            IapDuration.yearly,
            IapDuration.monthly
        )
        @JvmField
        val typeUnknown = DurationMask(
            "TYPE_UNKNOWN",
            IapDuration.unknown
        )

        @JvmStatic
        fun hasJapaneseSuffix(asString: String): Boolean {
            // ".extended_japanese" contains "_japanese", not ".japanese", so it does not match
            // here.
            return asString.contains(".japanese")
        }

        @JvmStatic
        fun hasExtendedJapaneseSuffix(asString: String): Boolean {
            return asString.contains(".extended_japanese")
        }

        @JvmStatic
        fun hasExtendedSuffix(asString: String): Boolean {
            // Needs a dot after "extended", so an id ending ".extended_japanese", or ending
            // ".extended" with nothing after it, does not match.
            return asString.contains(".extended.")
        }

        /**
         * The masks parseItems compares by name; typeUnknown is left out, so it is only ever the
         * fallback.
         */
        @JvmField
        val allTypes = arrayOf(
            typeOneOff, typeMonthlyOnly, typeYearlyOnly, typeYearlyMonthly,
            typeOneOffYearly, typeOneOffMonthly, typeOneOffYearlyMonthly
        )
    }
}
