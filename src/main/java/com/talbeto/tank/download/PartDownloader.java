package com.talbeto.tank.download;

import android.content.Context;

import com.talbeto.tank.ActivityUrlBuilder;
import com.talbeto.tank.callback.ThreadListener;
import com.talbeto.tank.data.FileBean;
import com.talbeto.tank.data.ThreadBean;
import com.talbeto.tank.util.CommonUtil;
import com.talbeto.tank.util.Logger;
import com.talbeto.tank.util.PrefsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PartDownloader extends Thread {
    private final int batchSize;
    private Context context;
    private FileBean fileBean;
    private boolean finished;
    private ThreadBean threadBean;
    private ThreadListener threadListener;

    public PartDownloader(FileBean fileBean, ThreadBean threadBean, ThreadListener threadListener, Context context) {
        this.batchSize = 10485760;
        this.finished = false;
        this.fileBean = fileBean;
        this.threadBean = threadBean;
        this.threadListener = threadListener;
        this.context = context;
    }

    @Override
    public void run() {
        FileOutputStream fileOutputStream = null;
        int start = this.threadBean.getStart() + this.threadBean.getFinished();
        String lastTempFileName = (String) PrefsUtil.getInstance(this.context).get("tempFileName", "");
        Logger.log("tag", "sp_tempFileName = " + lastTempFileName);
        if (!lastTempFileName.isEmpty()) {
            File lastTempFile = new File(ActivityUrlBuilder.storageDir, lastTempFileName);
            if (lastTempFile.exists() && lastTempFile.length() <= batchSize) {
                Logger.log("tag", "上次没有下载完的文件:" + lastTempFile.getName()
                        + ",长度为： " + lastTempFile.length());
                // A part left over from the previous run is merged first instead of downloading again
                if (lastTempFile.length() != 0L) {
                    CommonUtil.pauseDownload(this.context, this.fileBean);
                    this.threadBean.setFinished((int) (this.threadBean.getFinished() + lastTempFile.length()));
                    this.threadListener.onThreadUpdated(this.threadBean);
                    new DownloadMerger(lastTempFileName, this.fileBean, start, (int) lastTempFile.length(), this.context, false).start();
                    return;
                }
                Logger.log("tag", "sp_tempFile =" + lastTempFile.getName() + "sp_tempFile length = " + lastTempFile.length());
                lastTempFile.delete();
            }
        }
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(this.threadBean.getUrl()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Range", "bytes=" + start + "-" + this.threadBean.getEnd());
            String tempFileName = System.currentTimeMillis() + "tempFile";
            PrefsUtil.getInstance(this.context).put("tempFileName", tempFileName);
            File tempFile = new File(ActivityUrlBuilder.storageDir, tempFileName);
            fileOutputStream = new FileOutputStream(tempFile);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                inputStream = connection.getInputStream();
                byte[] buffer = new byte[1024];
                Logger.log("tag", "---开始下载---");
                int countLen = 0;
                // Downloads at most one batch into the temp file per run
                while (countLen < batchSize) {
                    int read = inputStream.read(buffer);
                    if (read < 0) {
                        Logger.log("tag", "下载完毕，退出循环");
                        this.finished = true;
                        break;
                    }
                    if (countLen + read > batchSize) {
                        Logger.log("tag", "达到分批下载量，退出循环 countLen = " + countLen);
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                    countLen += read;
                    this.threadListener.onProgress(read);
                }
                int lengthCount = this.threadBean.getFinished() + countLen;
                this.threadBean.setFinished(lengthCount);
                this.threadListener.onThreadUpdated(this.threadBean);
                Logger.log("tag", "一共下载了：lengthCount = " + lengthCount);
                CommonUtil.pauseDownload(this.context, this.fileBean);
                DownloadMerger merger = new DownloadMerger(tempFileName, this.fileBean, start, countLen, this.context, this.finished);
                merger.start();
                if (this.finished) {
                    while (merger.isAlive()) {
                    }
                    this.threadListener.onThreadFinished(this.threadBean);
                }
            }
        } catch (Exception e) {
            Logger.log("tag", "调用暂停下载方法，销毁下载线程");
            CommonUtil.pauseDownload(this.context, this.fileBean);
        } finally {
            try {
                inputStream.close();
                fileOutputStream.close();
                connection.disconnect();
            } catch (Exception e) {
                Logger.log("tag", "Exception-111--" + e.getMessage());
            }
        }
    }
}
