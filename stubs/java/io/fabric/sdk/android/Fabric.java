// Stand-in for the analytics kit loader, which no registry here serves: it only logs the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.d("Fabric", "kit " + kit.getClass().getSimpleName());
        }
    }
}
