package com.talbeto.tank.download;

import com.talbeto.tank.ActivityUrlBuilder;
import com.talbeto.tank.data.EventMessage;
import com.talbeto.tank.data.FileBean;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class LengthFetcher extends Thread {
    private FileBean fileBean;

    public LengthFetcher(FileBean fileBean) {
        this.fileBean = fileBean;
    }

    @Override
    public void run() {
        try {
            URL url = new URL(this.fileBean.getUrl());
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setRequestMethod("GET");
            int contentLength = httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK ? httpURLConnection.getContentLength() : -1;
            if (contentLength > 0) {
                File file = new File(ActivityUrlBuilder.storageDir);
                if (!file.exists()) {
                    file.mkdir();
                }
                File targetFile = new File(file, this.fileBean.getFileName());
                // Reserve the full size of the target file on disk
                new RandomAccessFile(targetFile, "rwd").setLength(contentLength);
                this.fileBean.setLength(contentLength);
                EventMessage eventMessage = new EventMessage(1, this.fileBean);
                EventBus.getDefault().post(eventMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
