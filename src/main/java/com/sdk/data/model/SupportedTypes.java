/*
 * Holds the type codes for which JsonUtils.fromJson may choose TagSet or BaseContainer instead of
 * the class from its code table; the set is filled once at class load and only read afterwards.
 */
package com.sdk.data.model;

import java.util.HashSet;
import java.util.Set;

public final class SupportedTypes {

    private static final Set<Integer> SUPPORTED = new HashSet<>(1);

    static {
        init();
    }

    private static void init() {
        SUPPORTED.add(-2);
        SUPPORTED.add(-1);
        SUPPORTED.add(2);
        SUPPORTED.add(4);
        SUPPORTED.add(6);
        SUPPORTED.add(9);
        SUPPORTED.add(11);
        SUPPORTED.add(13);
        SUPPORTED.add(16);
        SUPPORTED.add(18);
        SUPPORTED.add(21);
        SUPPORTED.add(23);
        SUPPORTED.add(27);
        SUPPORTED.add(29);
        SUPPORTED.add(32);
        SUPPORTED.add(34);
        SUPPORTED.add(37);
        SUPPORTED.add(40);
        SUPPORTED.add(43);
        SUPPORTED.add(45);
        SUPPORTED.add(47);
        SUPPORTED.add(48);
        SUPPORTED.add(49);
    }

    /**
     * For example, 11 gives true and 5 gives false, because 5 is never added.
     */
    static boolean isSupported(int type) {
        return SUPPORTED.contains(type);
    }

}
