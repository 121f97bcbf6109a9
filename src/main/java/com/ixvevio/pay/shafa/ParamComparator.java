/*
 * Orders parameter strings for signing while ignoring case; a non-String argument throws
 * ClassCastException.
 */
package com.ixvevio.pay.shafa;

import java.util.Comparator;

final class ParamComparator implements Comparator {

    // 大小写不敏感的比较
    public int compareStrings(String s1, String s2) {
        return s1.compareToIgnoreCase(s2);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareStrings((String)o1, (String)o2);
    }
}
