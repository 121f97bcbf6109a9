/*
 * Turns a raw reply string into calls on a ResponseCallback. Each routine reads the top-level code
 * (-1 when it is absent) and msg. It may convert the data field with Gson into the requested
 * class, then reports through one callback method. Any exception while parsing, including a null
 * or non-JSON reply, is printed and replaced by code -100 with the app's network-exception text.
 */
package com.talbeto.tank.net;

import com.google.gson.Gson;
import com.talbeto.tank.MainApp;
import com.talbeto.tank.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class JsonDispatcher {

    /**
     * 返回json格式 为 code msg 格式的
     */
    static void dispatchStatus(String result, ResponseCallback responseCallback) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("code", -1);
            String msg = jsonObject.optString("msg");
            responseCallback.onStatus(code, msg);
        } catch (Exception e) {
            e.printStackTrace();

            responseCallback.onStatus(-100, MainApp.getResourceString(R.string.network_exception));
        }
    }

    /**
     * 直接获取 data 对象
     */
    public static void dispatchObject(String result, ResponseCallback responseCallback, Class<?> classz) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("code", -1);
            String msg = jsonObject.optString("msg");
            String data = jsonObject.optString("data");
            Gson gson = new Gson();
            // Data is converted whatever the code is, and the result goes to onError even when the
            // request succeeded.
            Object objData = gson.fromJson(data, classz);

            responseCallback.onError(code, msg, objData);
        } catch (Exception e) {
            e.printStackTrace();

            responseCallback.onError(-100, MainApp.getResourceString(R.string.network_exception), null);
        }
    }

    /**
     * code 0 表示请求成功
     */
    static void dispatchObjectIfOk(String result, Class<?> classz, ResponseCallback responseCallback) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("code", -1);
            String msg = jsonObject.optString("msg");
            Object objData = null;
            // Data is converted only for code 0; any other code delivers a null object along with
            // the server's msg.
            if (code == 0) {
                String data = jsonObject.optString("data");
                Gson gson = new Gson();
                objData = gson.fromJson(data, classz);
            }

            responseCallback.onData(code, msg, objData);
        } catch (Exception e) {
            e.printStackTrace();

            responseCallback.onData(-100, MainApp.getResourceString(R.string.network_exception), null);
        }
    }


    /**
     * 将data中的json数组解析为列表
     */
    static void dispatchList(String result, Class<?> classz, ResponseCallback responseCallback) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("code", -1);
            String msg = jsonObject.optString("msg");
            // Starts empty, so a non-zero code delivers an empty list, while a parse failure
            // delivers null instead.
            List listData = new ArrayList();
            if (code == 0) {
                String data = jsonObject.optString("data");

                Gson gson = new Gson();
                // The data field must hold a JSON array of objects. Each element is serialised
                // again and converted one at a time with Gson into the requested class.
                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String objStr = jsonArray.getJSONObject(i).toString();
                    Object object = gson.fromJson(objStr, classz);
                    listData.add(object);
                }
            }

            responseCallback.onListData(code, msg, listData);
        } catch (Exception e) {
            e.printStackTrace();

            responseCallback.onListData(-100, MainApp.getResourceString(R.string.network_exception), null);
        }
    }
}
