/*
 * Empty subclass shown as the full-width premium banner, view type 1.
 */
package com.fenlerel.files.home;

public final class GoPremiumItem extends HomeItem
{

}
