/*
 * Runs a NetSpeedMonitor for the life of the service: onCreate creates it and starts it in
 * periodic mode, and onDestroy stops it. The monitor reports through the handler. Message 1 shows
 * a low-speed toast and switches the monitor to fast checking, and message 2 returns it to
 * periodic checking.
 */
package com.talbeto.tank.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.talbeto.tank.R;
import com.talbeto.tank.util.CommonUtil;
import com.talbeto.tank.util.NetSpeedMonitor;

public class NetService extends Service {
    private NetSpeedMonitor netSpeedMonitor;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (netSpeedMonitor == null) {
                return; //服务已销毁：销毁前开始的检测，其结果不再处理
            }
            switch (msg.what){
                case 1:
                    CommonUtil.showToast(NetService.this, getString(R.string.net_speed_low));
                    netSpeedMonitor.startFastCheck();
                    break;
                case 2:
                    netSpeedMonitor.startPeriodicCheck();
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if(netSpeedMonitor == null)
        {
            // The monitor is given this handler, so its results are handled on the main thread,
            // where the handler was created.
            netSpeedMonitor = new NetSpeedMonitor(handler);
            netSpeedMonitor.startPeriodicCheck();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checks are stopped while the reference is still set, and only then is the field cleared.
        netSpeedMonitor.stopChecks();
        netSpeedMonitor = null;
        Log.e("tag", "NetService -- onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

}
