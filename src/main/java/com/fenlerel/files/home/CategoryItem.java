/*
 * Empty subclass that the home adapter shows as view type 0.
 */
package com.fenlerel.files.home;

public final class CategoryItem extends HomeItem
{
}
