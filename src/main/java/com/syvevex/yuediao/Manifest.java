/*
 * Holds the fully qualified permission name strings for this package in a nested class.
 */
package com.syvevex.yuediao;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.syvevex.yuediao.permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.syvevex.yuediao.permission.MIPUSH_RECEIVE";
    }
}
