/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.telnovan.driver.one;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.telnovan.driver.one.permission.C2D_MESSAGE";
    }
}
