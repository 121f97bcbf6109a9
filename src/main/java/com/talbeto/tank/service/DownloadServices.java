package com.talbeto.tank.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talbeto.tank.ActivityUrlBuilder;
import com.talbeto.tank.callback.ThreadListener;
import com.talbeto.tank.data.EventMessage;
import com.talbeto.tank.data.FileBean;
import com.talbeto.tank.data.ThreadBean;
import com.talbeto.tank.db.dao.ThreadDao;
import com.talbeto.tank.db.dao.ThreadDaoImpl;
import com.talbeto.tank.download.LengthFetcher;
import com.talbeto.tank.download.PartDownloader;
import com.talbeto.tank.util.BoxNumberUtil;
import com.talbeto.tank.util.Logger;
import com.talbeto.tank.util.PrefsUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.List;

/**
 * 分批下载服务：ACTION_START 开始（或继续）下载一个文件，ACTION_PAUSE 停止服务
 */
public class DownloadServices extends Service implements ThreadListener {
    private ThreadDao threadDao;
    private FileBean fileBean;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        threadDao = new ThreadDaoImpl(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FileBean bean = (FileBean) intent.getSerializableExtra("FileBean");
        if ("ACTION_START".equals(intent.getAction())) {
            PrefsUtil.getInstance(this).put("downloading", true);
            if (bean.getLength() <= 0) {
                //先获取文件长度，得到后经 EventBus 回到 onEvent
                new LengthFetcher(bean).start();
            } else {
                startPart(bean);
            }
        } else if ("ACTION_PAUSE".equals(intent.getAction())) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Subscribe
    public void onEvent(EventMessage message) {
        if (message.getType() == 1) {
            startPart((FileBean) message.getData());
        }
    }

    private void startPart(FileBean bean) {
        fileBean = bean;
        List<ThreadBean> threads = threadDao.queryThreads(bean.getUrl());
        ThreadBean thread;
        if (threads.isEmpty()) {
            thread = new ThreadBean(0, bean.getUrl(), 0, bean.getLength() - 1, 0);
            threadDao.saveThread(thread);
        } else {
            thread = threads.get(0);
        }
        new PartDownloader(bean, thread, this, this).start();
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onThreadUpdated(ThreadBean thread) {
        threadDao.updateFinished(thread.getUrl(), thread.getId(), thread.getFinished());
    }

    @Override
    public void onThreadFinished(ThreadBean thread) {
        threadDao.deleteThreads(thread.getUrl());
        PrefsUtil.getInstance(this).put("downloading", false);
        Logger.log("tag", "下载完成：" + fileBean.getFileName());
        BoxNumberUtil.installApk(this, new File(ActivityUrlBuilder.storageDir, fileBean.getFileName()));
    }
}
