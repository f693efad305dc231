/*
 * Callback that receives the position of a selected item in a list.
 */
package com.fenlerel.office.chat;

public interface ItemSelectionListener {
    void onItemSelected2(int position);
}
