/*
 * Handles broadcasts about the network: Wi-Fi network-state changes and Wi-Fi on/off changes each
 * have their own branch, and any other action delivered here makes the application singleton
 * re-initialize its stored network type.
 */
package com.zenvozo.wylx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.zenvozo.wylx.BootApp;

import unnamed.DownloadTaskManager;

public class NetWorkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The constants are compared with equals(action), so an intent with a null action matches
        // neither Wi-Fi branch and falls through to the re-initialization branch.
        String action = intent.getAction();
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {  //当有wifi网络状态变化的时候
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (DownloadTaskManager.getInstance(context).getSize() > 0) {
                networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED);
            }
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {//开启和关闭wifi时候的变化
            intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
            DownloadTaskManager.getInstance(context).getSize();
        }
        else {
            // 网络有变化后重新初始化网络类型
            BootApp.getInstance().initNetworkType();
        }

    }
}
