package com.talbeto.tank.util;

import com.talbeto.tank.callback.MessageListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 查询盒子所在城市：在后台线程请求城市查询服务，把返回的 JSON（顶层带 "city"）交给监听器
 */
public class CityLocator {
    private static final String CITY_URL = "http://city.lookup.example/json";

    public static void locateCity(final MessageListener listener) {
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(CITY_URL).openConnection();
                    conn.setConnectTimeout(10 * 1000);
                    conn.setReadTimeout(10 * 1000);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();
                    listener.onMessage(sb.toString());
                } catch (IOException e) {
                    Logger.log("city", "城市查询失败 " + e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }
}
