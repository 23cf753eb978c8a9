/*
 * Receives the list position and the shop item the user picked.
 */
package com.tormelin.reader.credit;

import com.tormelin.beandata.credit.JiFenShopItem;

public interface ItemSelectListener {
    void onItemSelected(int position, JiFenShopItem item);
}
