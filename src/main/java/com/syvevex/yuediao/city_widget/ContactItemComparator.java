package com.syvevex.yuediao.city_widget;

import java.util.Comparator;

public class ContactItemComparator implements Comparator<ContactItemInterface> {
    public int compare(ContactItemInterface item1, ContactItemInterface item2){
        if(item1.getItemForIndex() != null && item2.getItemForIndex() != null){
            // String.compareTo is case-sensitive, so uppercase sorts first: "Z" comes before "a".
            return item1.getItemForIndex().compareTo(item2.getItemForIndex());
        } else {
            // items require getItemForIndex implemented; one without it sorts first, two are equal
            return item1.getItemForIndex() == null ? (item2.getItemForIndex() == null ? 0 : -1) : 1;
        }
    }
}
