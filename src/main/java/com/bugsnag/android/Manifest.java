/*
 * Holds the C2D_MESSAGE permission name as a nested constant.
 */
package com.bugsnag.android;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE= "in.loop.fish.permission.C2D_MESSAGE";
    }
}
