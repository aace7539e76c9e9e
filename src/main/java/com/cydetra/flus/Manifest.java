package com.cydetra.flus;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Custom permission name used to restrict who may deliver C2D messages to this package.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.cydetra.flus.permission.C2D_MESSAGE";
    }
}
