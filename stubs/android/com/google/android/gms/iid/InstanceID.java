// Stand-in for Play services' instance id (no GCM here): the id is a UUID made once per install and
// kept in SharedPreferences; a token is that id joined with the sender it was asked for.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private final SharedPreferences mPrefs;

    private InstanceID(Context context) {
        mPrefs = context.getSharedPreferences("gms-stand-in", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    public String getId() {
        synchronized (InstanceID.class) {
            String id = mPrefs.getString("iid", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                mPrefs.edit().putString("iid", id).commit();
            }
            return id;
        }
    }

    public String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
        return getId() + ":" + authorizedEntity;
    }
}
