/*
 * Holds notification actions in three parallel lists of icon id, title and PendingIntent, kept
 * aligned because addItem appends to all three together. The getters look up an item by index,
 * returning 0 or null once the index reaches the item count.
 */
package com.solroren.prayers.util;

import android.app.PendingIntent;

import java.util.ArrayList;

public class NotificationActions {

    /**
     * Rises by one per addItem, so it matches the size of each list.
     */
    private int m_nItemsCount = 0;
    private final ArrayList<Integer> m_nIconIdList = new ArrayList<Integer>();
    private final ArrayList<String> m_sTitleList = new ArrayList<String>();
    private final ArrayList<PendingIntent> m_PendingintentList = new ArrayList<PendingIntent>();

    public void addItem(int iconId, String title, PendingIntent pendingintent) {
        m_nItemsCount++;
        m_nIconIdList.add(iconId);
        m_sTitleList.add(title);
        m_PendingintentList.add(pendingintent);
    }

    public int getSize() {
        return m_nItemsCount;
    }

    public int getIconId(int index) {
        // Only the upper bound is checked; a negative index goes straight to ArrayList.get, which
        // throws IndexOutOfBoundsException.
        if (index < m_nItemsCount) {
            return m_nIconIdList.get(index);
        }
        return 0;
    }

    public String getTitle(int index) {
        if (index < m_nItemsCount) {
            return m_sTitleList.get(index);
        }
        return null;
    }

    public PendingIntent getPendingIntent(int index) {
        if (index < m_nItemsCount) {
            return m_PendingintentList.get(index);
        }
        return null;
    }
}
