/*
 * Stand-in for the analytics SDK (not served to these machines): the members the app calls. It
 * prints what it is given and keeps it, so a run and a test can see what was reported.
 */
package com.tencent.stat;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class StatService {
    public static final List<String> reports = new CopyOnWriteArrayList<>();

    static void record(String report) {
        reports.add(report);
        System.out.println("analytics <- " + report);
    }

    public static void startStatService(Context context, String appKey, String sdkVersion) throws MtaSDkException {
        if (appKey == null || appKey.isEmpty()) {
            throw new MtaSDkException("no app key");
        }
        record("start " + appKey + " " + sdkVersion);
    }

    public static void trackCustomKVEvent(Context context, String event, Properties properties) {
        record("event " + event + " " + properties);
    }

    public static void reportCustomProperty(Context context, JSONObject properties) {
        record("property " + properties);
    }
}
