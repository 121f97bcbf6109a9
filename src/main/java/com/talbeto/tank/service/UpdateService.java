/*
 * Downloads an update package into the TWGame directory, shows its progress in a custom
 * notification, then hands the finished file to the installer. onStartCommand builds the
 * notification and a ProgressHandler on the calling thread's looper, then starts the download. The
 * download listener reports back only by posting messages: 0 for a toast, 2 for completion, 3 for
 * a progress redraw and 4 for failure. The handler redraws from the shared lastProgress field and
 * from the notification fields that showNotification sets, so showNotification must run before any
 * message 3.
 */
package com.talbeto.tank.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.talbeto.tank.R;
import com.talbeto.tank.net.HttpRequest;
import com.talbeto.tank.util.BoxNumberUtil;
import com.talbeto.tank.util.CommonUtil;
import com.talbeto.tank.util.Stats;
import com.talbeto.tank.util.DownloadUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UpdateService extends Service {
    private NotificationManager notificationManager;
    private Notification notification;
    private RemoteViews notificationView;
    private Context context;
    private ProgressHandler progressHandler;
    private Map<Integer,Notification> notifications = null;
    private boolean cancelled = false;
    private int lastProgress = 0;
    private int notificationId = 1234;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("UseSparseArrays")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            //进程被杀后系统重启服务时没有 intent，也就没有下载地址
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // showNotification and the notification builder read context, so it is set before either
        // runs.
        context = this;

        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = new HashMap<>();
        progressHandler = new ProgressHandler(Looper.myLooper(), this);

        //添加progress 通知
        showNotification(notificationId);
        // Draws the notification at the current lastProgress, which is 0 on a first start.
        progressHandler.sendEmptyMessage(3);

        //启动下载
        String url = intent.getStringExtra("EXTRA_DOWNLOAD_URL");
        this.startDownload(url);

        return super.onStartCommand(intent, flags, startId);
    }

    private void startDownload(String url)
    {
        String dir = Stats.getOrCreateDir("TWGame").getPath();
        HttpRequest.downloadFile(url,dir,new DownloadUtils.DownloadListener() {
            @Override
            public void onStart() {
                // The 0 passed here is never read; message 3 always draws from lastProgress.
                progressHandler.sendMessage(progressHandler.obtainMessage(3, 0));
            }

            @Override
            public void onProgress(int progress) {
                // progress is an int, so any rise of one point or more is posted, while a repeated
                // value, such as 37 after 37, sends nothing and so saves a redraw.
                if (progress - lastProgress >= 1 ) {
                    lastProgress = progress;
                    progressHandler.sendMessage(progressHandler.obtainMessage(3, progress));
                }
            }

            @Override
            public void onFinish(File file) {
                if(file != null && file.exists()){
                    if(!cancelled){
                        progressHandler.sendMessage(progressHandler.obtainMessage(2, file));
                    }else{
                        file.delete();
                    }
                }else{
                    // A null or missing file is treated as a failure, so it goes down the same
                    // toast-and-cleanup path as a download error.
                    onError("file is null");
                }
            }

            @Override
            public void onError(String msg) {
                progressHandler.sendMessage(progressHandler.obtainMessage(0, getString(R.string.download_fail)));
                // Posted after the toast message, so the text is queued before the notification is
                // removed and the service stops.
                progressHandler.sendEmptyMessage(4);
            }
        });
    }

    public void showNotification(int id){
        // Builds a notification only once per id; the notification and notificationView fields
        // keep the last one built, and message 3 updates those.
        if (! notifications.containsKey(id)) {
            notificationView = new RemoteViews(context.getPackageName(), R.layout.layout_update_notify);
            notification = new NotificationCompat.Builder(context).setContent(notificationView).getNotification();
            notification.tickerText = "";
            notification.icon = R.mipmap.ic_launcher;
            notification.when = System.currentTimeMillis();
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            notificationManager.notify(id, notification);//发出通知
            notifications.put(id, notification);
        }
    }

    private class ProgressHandler extends Handler{
        private Context context;
        ProgressHandler(Looper looper, Context context){
            super(looper);
            this.context = context;
        }

        @SuppressLint("StringFormatInvalid")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg != null){
                switch (msg.what){
                    case 0: //show message text
                        CommonUtil.showToast(context, msg.obj.toString());
                        break;
                    case 2: //download completed
                        // Reset so that a later download in this instance starts its bar from
                        // zero.
                        lastProgress = 0;
                        notificationManager.cancel(notificationId);
                        notifications.remove(notificationId);
                        BoxNumberUtil.installApk(context, ((File)msg.obj));

                        stopSelf();
                        break;
                    case 3: //progress update
                        // With lastProgress 42, the text is the download_percent string formatted
                        // with 42%, and the bar is set to 42 out of 100.
                        String processText = String.format(UpdateService.this.getString(R.string.download_percent),
                                lastProgress + "%");
                        notificationView.setTextViewText(R.id.tvProcess, processText);
                        notificationView.setProgressBar(R.id.pBar, 100, lastProgress, false);
                        notification.contentView = notificationView;
                        notificationManager.notify(notificationId,notification);
                        break;
                    case 4: //failed
                        notificationManager.cancel(notificationId);
                        notifications.remove(notificationId);
                        stopSelf();
                        break;
                }
            }
        }
    }
}
