/*
 * Holds the app's custom C2D_MESSAGE permission name, which is the application id followed by
 * ".permission.C2D_MESSAGE".
 */
package com.welrotro.cartoon;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "cn.ffcs.mh2013012406260800000069330622xxx001250.permission.C2D_MESSAGE";
    }
}
