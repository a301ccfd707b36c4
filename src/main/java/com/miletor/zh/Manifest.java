/*
 * Holds the name of the app's C2D_MESSAGE permission as a constant.
 */
package com.miletor.zh;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.miletor.zh.permission.C2D_MESSAGE";
    }
}
