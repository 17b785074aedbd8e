/*
 * Supplies display text plus the string key ContactItemComparator sorts by.
 */
package com.syvevex.yuediao.city_widget;

public interface ContactItemInterface {
    public String getDisplayInfo();

    public String getItemForIndex();
}
