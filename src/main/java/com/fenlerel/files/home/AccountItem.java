/*
 * Account entry for the home list, with a second icon and a name.
 */
package com.fenlerel.files.home;

public final class AccountItem extends HomeItem
{
    public int iconResId2;
    public String accountName;
}
