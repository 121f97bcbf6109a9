package com.talbeto.tank;

import android.os.Environment;

public class ActivityUrlBuilder {
    public static final String storageDir = Environment.getExternalStorageDirectory() + "/TWGame/";
    public static String serverHost = "";
    public static String sessionId = "";

    public static String websocketUrl(String host) {
        return "ws://" + host + "/websocket.do";
    }

    public static StringBuilder h5PageUrl(int type) {
        StringBuilder sb = new StringBuilder();
        sb.append("http://h5.game.example/tank/index.html?");
        return sb;
    }
}
