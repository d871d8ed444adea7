/*
 * Holds the app's custom JPush message permission name as a constant.
 */
package com.talretec.uplus;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.talretec.uplus.permission.JPUSH_MESSAGE";
    }
}
