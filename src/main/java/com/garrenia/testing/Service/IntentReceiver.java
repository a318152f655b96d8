/*
 * Only logs the chosen component, under the upper-cased class name tag that the tests look up as
 * INTENTRECEIVER.
 */
package com.garrenia.testing.Service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Told by the browser chooser which browser the tester picked.
 */
public class IntentReceiver extends BroadcastReceiver {

    private final String TAG = IntentReceiver.class.getSimpleName().toUpperCase();

    @Override
    public void onReceive(Context context, Intent intent) {
        // If the extra is absent this is null and the log reads "browser picked null".
        ComponentName browser = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        Log.e(TAG, "browser picked " + browser);
    }
}
