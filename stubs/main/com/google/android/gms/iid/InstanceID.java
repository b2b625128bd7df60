package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for Google Play services push (GCM / InstanceID), not served by any registry here; the
 * service is discontinued and not reachable from this machine.
 */
public class InstanceID {

    public static InstanceID getInstance(Context context) {
        return new InstanceID();
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        throw new IOException("no push service is reachable here");
    }
}
