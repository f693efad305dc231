/*
 * Describes one promoted app; items sort by ourAppsOrderIndex and are equal only when every
 * constructor field matches, while the mutable visible flag stays out of equality, hashing and
 * ordering.
 */
package com.fenlerel.monetization

import android.text.TextUtils

class OurAppsItem(
    val title: String?,
    val description: String?,
    val imageSrc: String?,
    val imageSrcFailback: String?,
    val marketUrl: String?,
    val packageName: String?,
    val appId: String?,
    val ourAppsOrderIndex: Int,
) : Comparable<OurAppsItem> {

    /**
     * Evaluated once on first read; a null or empty title, marketUrl or packageName makes the item
     * invalid, while description, images and appId may be missing.
     */
    val isValid: Boolean by lazy { !TextUtils.isEmpty(title) && !TextUtils.isEmpty(marketUrl) && !TextUtils.isEmpty(packageName) }
    var visible: Boolean = false

    /**
     * Only the index counts here, so index 2 against 5 gives a negative result, and two items
     * sharing an index compare as 0 even if equals is false.
     */
    override fun compareTo(other: OurAppsItem) = ourAppsOrderIndex.compareTo(other.ourAppsOrderIndex)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is OurAppsItem) return false

        if (title != other.title) return false
        if (description != other.description) return false
        if (imageSrc != other.imageSrc) return false
        if (imageSrcFailback != other.imageSrcFailback) return false
        if (marketUrl != other.marketUrl) return false
        if (packageName != other.packageName) return false
        if (appId != other.appId) return false
        if (ourAppsOrderIndex != other.ourAppsOrderIndex) return false

        return true
    }

    /**
     * Folds the same fields that equals checks with multiplier 31, counting null as 0, so equal
     * items hash alike.
     */
    override fun hashCode(): Int {
        var result = title?.hashCode() ?: 0
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (imageSrc?.hashCode() ?: 0)
        result = 31 * result + (imageSrcFailback?.hashCode() ?: 0)
        result = 31 * result + (marketUrl?.hashCode() ?: 0)
        result = 31 * result + (packageName?.hashCode() ?: 0)
        result = 31 * result + (appId?.hashCode() ?: 0)
        result = 31 * result + ourAppsOrderIndex
        return result
    }

    override fun toString(): String = StringBuilder()
        .append("OurAppsItem(")
        .append("title=").append(title)
        .append(", description=").append(description)
        .append(", imageSrc=").append(imageSrc)
        .append(", imageSrcFailback=").append(imageSrcFailback)
        .append(", marketURL=").append(marketUrl)
        .append(", packageName=").append(packageName)
        .append(", appID=").append(appId)
        .append(", ourAppsOrderIndex=").append(ourAppsOrderIndex)
        .append(')')
        .toString()
}
