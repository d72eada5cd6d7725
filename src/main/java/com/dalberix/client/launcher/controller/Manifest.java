/*
 * Holds the permission name that senders of the call-state broadcasts must hold.
 */
package com.dalberix.client.launcher.controller;

/**
 * Permission definitions.
 */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.eexuu.client.launcher.controller.permission.JPUSH_MESSAGE";
    }
}
