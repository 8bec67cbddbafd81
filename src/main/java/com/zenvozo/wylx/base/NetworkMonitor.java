/*
 * A broadcast receiver whose onReceive does nothing with the context or intent it gets.
 */
package com.zenvozo.wylx.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkMonitor extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
    }
}
