package com.talbeto.tank.download;

import android.content.Context;

import com.talbeto.tank.ActivityUrlBuilder;
import com.talbeto.tank.data.FileBean;
import com.talbeto.tank.util.CommonUtil;
import com.talbeto.tank.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

// Copies a downloaded temp part into the target file at startPos, then deletes the temp file.
public class DownloadMerger extends Thread {
    private Context context;
    private FileBean fileBean;
    private boolean downloadFinished;
    private int length;
    private int startPos;
    private String tempFileName;

    public DownloadMerger(String tempFileName, FileBean fileBean, int startPos, int length, Context context, boolean downloadFinished) {
        this.tempFileName = tempFileName;
        this.fileBean = fileBean;
        this.startPos = startPos;
        this.length = length;
        this.context = context;
        this.downloadFinished = downloadFinished;
    }

    @Override
    public void run() {
        RandomAccessFile randomAccessFile = null;
        FileInputStream fileInputStream = null;
        super.run();
        long currentTimeMillis = System.currentTimeMillis();
        File targetFile = new File(ActivityUrlBuilder.storageDir, this.fileBean.getFileName());
        File tempFile = new File(ActivityUrlBuilder.storageDir, this.tempFileName);
        try {
            randomAccessFile = new RandomAccessFile(targetFile, "rw");
            randomAccessFile.seek(this.startPos);
            fileInputStream = new FileInputStream(tempFile);
            Logger.log("tag", "拼接文件的线程：临时文件 tempFile.length() = " + tempFile.length());
            byte[] buffer = new byte[1024];
            int copied = 0;
            while (true) {
                if (copied >= this.length) {
                    break;
                }
                int read = fileInputStream.read(buffer);
                int copiedNow = copied + read;
                randomAccessFile.write(buffer, 0, read);
                if (copiedNow + 1024 > this.length) {
                    byte[] lastBuffer = new byte[this.length - copiedNow];
                    int lastRead = fileInputStream.read(lastBuffer);
                    Logger.log("tag", "最后一次读取的长度为:" + lastRead);
                    randomAccessFile.write(lastBuffer, 0, lastRead);
                    break;
                }
                copied = copiedNow;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                randomAccessFile.close();
                fileInputStream.close();
            } catch (IOException e) {
                Logger.log("tag", "Exception --- " + e.getMessage());
            }
        }
        Logger.log("tag-time", "拼接文件的间隔时间:" + (System.currentTimeMillis() - currentTimeMillis) + "ms");
        tempFile.delete();
        if (this.downloadFinished) {
            return;
        }
        Logger.log("tag", "继续下载");
        CommonUtil.startDownload(this.context, this.fileBean);
    }
}
