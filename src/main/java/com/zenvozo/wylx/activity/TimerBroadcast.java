/*
 * Broadcast receiver whose onReceive takes no action on any broadcast.
 */
package com.zenvozo.wylx.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimerBroadcast extends BroadcastReceiver {

    @Override

    public void onReceive(Context context, Intent intent) {

    }
}
