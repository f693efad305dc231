/*
 * Three license levels, declared in the order free, pro, premium.
 */
package com.fenlerel.connect.common.beans;

public enum LicenseType
{
    free, pro, premium
}
