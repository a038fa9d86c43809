/*
 * Exposes the app's C2D_MESSAGE permission name as a compile-time constant.
 */
package com.dalvoto;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dalvoto.permission.C2D_MESSAGE";
    }
}
