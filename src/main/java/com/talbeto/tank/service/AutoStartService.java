/*
 * Relaunches the app's launcher activity whenever its process disappears. In onCreate, a Timer
 * fires every 3 seconds after a 2-second delay and posts message 0 to a Handler bound to the
 * thread that ran onCreate. That handler scans the running process list for a process named like
 * the package and starts the launch intent when none is found. The handler must exist before the
 * timer is scheduled, and onDestroy tears both down.
 */
package com.talbeto.tank.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AutoStartService extends Service
{
    private RestartHandler restartHandler;
    private Timer restartTimer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must be built before scheduleRestartCheck, because every timer tick reads this field.
        restartHandler = new RestartHandler(this,getPackageName());

        scheduleRestartCheck();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops new ticks, and removing queued messages drops any tick
        // already posted but not yet handled.
        restartTimer.cancel();
        restartHandler.removeCallbacksAndMessages(null);
    }

    private static class RestartHandler extends Handler
    {
        String packageName;
        /**
         * Held weakly so queued messages do not keep a destroyed service reachable; handleMessage
         * returns early once it has been collected.
         */
        WeakReference<AutoStartService> serviceRef;

        RestartHandler(AutoStartService service,String packageName)
        {
            this.packageName = packageName;
            serviceRef = new WeakReference<AutoStartService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            AutoStartService service = serviceRef.get();
            if (service == null) {
                return;
            }

            switch (msg.what) {
                case 0:
                    if (! isProcessRunning(service, packageName))
                    {
                        Toast.makeText(service,packageName + " restart",Toast.LENGTH_LONG).show();
                        Intent mIntent = service.getPackageManager().getLaunchIntentForPackage(packageName);
                        service.startActivity(mIntent);
                    }
                    break;
            }
        }
    }

    /**
     *
     * 遍历运行中的进程,判断是否有该app,
     * 如果有了,断定不需要重启,反之需要重启
     */
    static public boolean isProcessRunning(Context context, String processName)
    {
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        // A null list makes the method return false; matching is by exact process name, and an
        // app's default process name equals its package name.
        List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
        if (lists != null)
        {
            for (ActivityManager.RunningAppProcessInfo info : lists)
            {
                if (! TextUtils.isEmpty(info.processName) && info.processName.equals(processName))
                {
                    isRunning = true;
                    break;
                }
            }
        }

        return isRunning;
    }

    public void scheduleRestartCheck()
    {
        restartTimer = new Timer();
        restartTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                restartHandler.sendEmptyMessage(0);
            }
        }, 2000, 3000);
    }
}
