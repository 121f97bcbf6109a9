/*
 * Downloads files on background threads, one thread per start request, and announces when every
 * requested download has succeeded. onStartCommand records the start id and launches a
 * DownloadThread built from the name, url and path extras. Each thread fetches its URL and writes
 * the body into the save directory. Then, under the service lock, it checks whether all recorded
 * ids have finished. When they have, it posts message 1 to the main-thread handler, which shows a
 * toast and sends the MainActivity.ACTION_START_PLAY ordered broadcast.
 */
package com.talbeto.tank.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.talbeto.tank.activity.MainActivity;
import com.talbeto.tank.util.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadService extends Service {
    private List<Integer> startIds = new ArrayList<>();
    private List<Integer> finishedIds = new ArrayList<>();

    @SuppressLint("HandlerLeak")
    private Handler downloadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String str = (String) msg.obj;
                Toast.makeText(DownloadService.this, str, Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.setAction(MainActivity.ACTION_START_PLAY);
                sendOrderedBroadcast(intent, null);
            }
        }
    };

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first, and the
     * appended separator stops a sibling such as /sd/game2/a from matching /sd/game. Example:
     * savePath /sd/game with fileName ../x gives /sd/x, which lacks the /sd/game/ prefix and is
     * rejected.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("DemoLog", "DownloadService -> onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 下载线程在另一线程读写这两个列表，读写都在同一把锁下
        synchronized (this) {
            startIds.add(startId);
        }

        String name = intent.getStringExtra("name");
        String url = intent.getStringExtra("url");
        String path = intent.getStringExtra("path");
        Log.i("DemoLog", "DownloadService -> onStartCommand, startId: " + startId + ", name: " + name);

        DownloadThread downloadThread = new DownloadThread(startId, name, url, path);
        downloadThread.start();
        // If the process is killed, the system recreates the service and redelivers this intent,
        // so onStartCommand runs again and the download restarts.
        return START_REDELIVER_INTENT;
    }

    class DownloadThread extends Thread {
        private int startId = 0;
        private String fileName = null;
        private String url = null;
        private String savePath = null;

        public DownloadThread(int startId, String fileName, String url, String savePath) {
            this.startId = startId;
            this.fileName = fileName;
            this.url = url;
            this.savePath = savePath;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            BufferedInputStream bis = null;
            OutputStream os = null;
            boolean downloaded = false;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Charset", "UTF-8");
                conn.connect();
                // 这是获取整个文件的大小
                int fileLen = conn.getContentLength();
                System.out.println("file length---->" + fileLen);
                bis = new BufferedInputStream(
                        conn.getInputStream());
                String fpath = savePath + "/" + fileName;
                File file = new File(fpath);
                // Checked before any file or directory is created, so a name that escapes savePath
                // ends the run without writing anything.
                if (!isInsideDir(new File(savePath + "/"), file)) {
                    throw new IOException("Invalid file name: " + fileName);
                }
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                os = new FileOutputStream(file);
                int len = 0;
                int byteCount = 0;
                byte[] buf = new byte[1024];
                Logger.log("---正在下载----");
                while ((len = bis.read(buf)) != -1) {
                    byteCount += len;
                    os.write(buf, 0, len);
                }
                Logger.log("---下载完成----");
                bis.close();
                os.close();
                // Set only after the whole body is written and both streams are closed, so any
                // exception leaves it false.
                downloaded = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bis != null) bis.close();
                    if (os != null) os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (conn != null) conn.disconnect();
            }

            // 失败的下载不算完成，这一批也就不会报告全部下载完成
            synchronized (DownloadService.this) {
                if (downloaded) {
                    finishedIds.add(startId);
                }
                // Example: after starts 1, 2 and 3, the check fails while only 1 and 2 have
                // finished, and it passes when 3 finishes, with a count of three. finishedIds is
                // never cleared, so later batches report a running total.
                if (finishedIds.containsAll(startIds)) {
                    String msgStr = "全部下载完成, 数量" + finishedIds.size();
                    Message downloadMsg = downloadHandler.obtainMessage(1);
                    downloadMsg.obj = msgStr;
                    downloadHandler.sendMessage(downloadMsg);
                }
            }
            Log.i("DemoLog", "stopSelf(" + startId + ")");
            // stopSelf with an id stops the service only when that id is the latest one delivered,
            // so a thread from an older request leaves a service with newer work running.
            stopSelf(startId);
        }
    }
}
