/*
 * Empty subclass shown with the add layout as view type 5.
 */
package com.fenlerel.files.home;

public final class HeaderItem extends HomeItem
{
}
