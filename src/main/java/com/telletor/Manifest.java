package com.telletor;

public final class Manifest
{
    /**
     * Custom permission names, each prefixed with the com.telletor package.
     */
    public static final class permission
    {
        public static final java.lang.String C2D_MESSAGE = "com.telletor.permission.C2D_MESSAGE";
        public static final java.lang.String JPUSH_MESSAGE = "com.telletor.permission.JPUSH_MESSAGE";
    }
}
