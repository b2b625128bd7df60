package com.google.android.gms.gcm;

/**
 * Stand-in for Google Play services push (GCM / InstanceID), not served by any registry here; the
 * service is discontinued and not reachable from this machine.
 */
public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
