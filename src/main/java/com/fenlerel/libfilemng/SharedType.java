package com.fenlerel.libfilemng;

/**
 * Which shared root of the vendor drive an entry belongs to: files shared by the user, or shared
 * with the user.
 */
public enum SharedType {
    ByMe,
    WithMe
}
