/*
 * Receives Google Cloud Messaging downstream messages and drops each one without reading the
 * sender or the data.
 */
package com.dravitia.pet;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

public class MyGcmListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Incoming GCM messages are ignored.
    }
}
