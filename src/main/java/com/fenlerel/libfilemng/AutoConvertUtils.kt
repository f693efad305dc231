/*
 * Builds, once and on first use, a read-only map from a source file extension to the extension it
 * should be auto-converted to. If the AutoConvert premium feature is off at that moment the map
 * stays empty. Otherwise it is parsed from the "autoConversionExt" tag, or from the built-in list
 * when the tag has no value. The property and the getter return the same cached map.
 */
package com.fenlerel.libfilemng

import app.tags.TagManager
import com.fenlerel.registration2.types.PremiumFeatures
import java.util.Collections

class AutoConvertUtils {
    companion object {
        @JvmStatic
        val AutoConvertExt: Map<String, String> by lazy {
            val autoConvMap: Map<String, String>

            // The feature check runs only once, inside the lazy block, so later changes to the
            // feature state do not alter the map.
            autoConvMap = if (!PremiumFeatures.AutoConvert.isEnabled()) {
                emptyMap()
            } else {
                val autoConvData = TagManager.getStringWithFallback("autoConversionExt", "7z:zip jar:zip tar:zip tar.bz2:zip tar.gz:zip tgz:zip tbz2:zip rar:zip ac3:mp3 ico:png psd:pdf flv:mp4")
                val autoConvMap = HashMap<String, String>()
                // entries look like "source:target", separated by spaces
                for (item in autoConvData.split(" ")) {
                    // Consecutive spaces produce empty items, and these are skipped.
                    if (item.isNotEmpty()) {
                        // The split is at the first colon, so "tar.gz:zip" gives the key "tar.gz"
                        // and the value "zip".
                        val sourceExt = item.substring(0, item.indexOf(":")).trim()
                        val targetExt = item.substring(item.indexOf(":") + 1).trim()
                        // If a source extension appears twice, the later entry overwrites the
                        // earlier one.
                        autoConvMap.put(sourceExt, targetExt)
                    }
                }
                autoConvMap
            }
            Collections.unmodifiableMap(autoConvMap)
        }

        /**
         * The same map under the name the folder screens use.
         */
        @JvmStatic
        fun getAutoConvertExtensions(): Map<String, String> = AutoConvertExt
    }
}
