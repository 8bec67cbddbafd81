/*
 * Relays every broadcast it receives as a new broadcast with a fixed action string, carrying none
 * of the incoming intent's extras.
 */
package com.zenvozo.wylx.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //发送一个广播
        Intent mIntent = new Intent("com.weier.wylx.alarm.alarm");
        context.sendBroadcast(mIntent);
    }
}
