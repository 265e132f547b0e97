// Stand-in for the push service's token listener (not served in the version the app is written for):
// a plain Service that the push host, here a test, calls onTokenRefresh on.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
