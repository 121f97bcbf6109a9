package com.talbeto.tank.util;

import android.content.Context;
import android.os.SystemClock;

/**
 * 把盒子的系统时间校准为服务器时间（需要系统权限 SET_TIME）
 */
public class TimeSyncUtil {

    public static void syncTime(long time, Context context) {
        boolean done = SystemClock.setCurrentTimeMillis(time);
        Logger.log("time", "校准时间 " + time + (done ? " 成功" : " 失败"));
    }
}
