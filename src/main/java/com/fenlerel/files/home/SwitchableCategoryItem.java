/*
 * Empty subclass shown as view type 4 with a CategoryViewHolder.
 */
package com.fenlerel.files.home;

public final class SwitchableCategoryItem extends HomeItem
{

}
