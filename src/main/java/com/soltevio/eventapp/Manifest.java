/*
 * Declares the cloud-to-device message permission name, nested like Android's generated Manifest.
 */
package com.soltevio.eventapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.gcm.permission.C2D_MESSAGE";
    }
}
