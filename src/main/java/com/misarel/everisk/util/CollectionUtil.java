package com.misarel.everisk.util;

import java.util.Collection;

public final class CollectionUtil {

    public static void clear(Collection<?> collection) {
        if (collection != null) {
            collection.clear();
        }
    }
}
