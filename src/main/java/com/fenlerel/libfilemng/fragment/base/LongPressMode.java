/*
 * Lists the three choices for what a long press does: nothing, selection, or a context menu.
 */
package com.fenlerel.libfilemng.fragment.base;

public enum LongPressMode
{
    Nothing,
    Selection,
    ContextMenu
}
