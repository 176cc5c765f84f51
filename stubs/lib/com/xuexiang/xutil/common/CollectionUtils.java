/*
 * Stand-in for the XUtil library (com.xuexiang.xutil), which no package registry serves:
 * only the members the app calls, written from its callers.
 */
package com.xuexiang.xutil.common;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    /** Index of the first element whose text equals value's, -1 if none. */
    public static int arrayIndexOf(Object[] array, Object value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value || array[i] != null && value != null && array[i].toString().equals(value.toString())) {
                return i;
            }
        }
        return -1;
    }
}
