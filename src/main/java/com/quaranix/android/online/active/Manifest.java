package com.quaranix.android.online.active;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /** Permission required to access Getui service. */
    public static final class permission {
        /**
         * Permission name is the Getui prefix followed by this package name.
         */
        public static final java.lang.String active = "getui.permission.GetuiService" + "."
            + "com.quaranix.android.online.active"; // getui.permission.GetuiService.com.mmm.android.online.active
    }
}
