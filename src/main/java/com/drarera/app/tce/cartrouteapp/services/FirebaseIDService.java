/*
 * Logs the device's new Firebase instance ID token at error level whenever it is refreshed, and
 * ignores any exception thrown while fetching it.
 */
package com.drarera.app.tce.cartrouteapp.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseIDService extends FirebaseInstanceIdService {
    private static final String TAG = "FirebaseIDService";

    @Override
    public void onTokenRefresh() {
        try {
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            Log.e(TAG, "Refreshed token : " + refreshedToken);
        } catch (Exception e) {
        }
    }
}
