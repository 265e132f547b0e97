// Stand-in for the analytics library, which no registry here serves: it only logs the events it is given.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.d("Answers", event.toString());
    }

    public void logPurchase(PurchaseEvent event) {
        Log.d("Answers", event.toString());
    }
}
