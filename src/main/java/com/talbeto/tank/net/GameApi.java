/*
 * Wraps four server calls. Each one builds a JSON object from its arguments and hands the string
 * form to the inherited postAsync, which sends it off the caller's thread and later feeds the
 * reply to the given ResponseCallback. LoginData is the target class for parsing replies, except
 * in bindBox, which passes null. If building the JSON throws, the exception is only printed and no
 * request is sent, so the callback is never invoked.
 */
package com.talbeto.tank.net;

import com.talbeto.tank.data.LoginData;

import org.json.JSONException;
import org.json.JSONObject;

public class GameApi extends HttpRequest {

    /**
     * 检测渠道商的道具状态
     */
    public static void checkItemStatus(String channel, int itemUseTime, String mac, ResponseCallback responseCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The itemUseTime argument is sent under the key itemId, and mac is sent under
            // belongMark.
            jsonObject.put("itemId", itemUseTime);
            jsonObject.put("channel", channel);
            jsonObject.put("belongMark", mac);
            postAsync("http://h5.gameservice.example/userItemRecord/checkUserItemStatus", jsonObject.toString(), responseCallback, LoginData.class);//网络请求
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 游戏盒子注册
     * 如果出现异常只打印异常
     */
    public static void logonBox(String boxNumber, String ip,
                                ResponseCallback responseCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("boxNumber", boxNumber);
            jsonObject.put("ip", ip);
            postAsync("http://h5.gameservice.example/gameBox/get/logon", jsonObject.toString(),
                    responseCallback, LoginData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取渠道游戏的订单信息
     */
    public static void getOrderInfo(String channel, int itemId, String belongMark, ResponseCallback responseCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("channel", channel);
            jsonObject.put("itemId", itemId);
            // The belongMark argument is sent under the key mac.
            jsonObject.put("mac", belongMark);
            postAsync("http://h5.gameservice.example/userItemRecord/getOrderInfo", jsonObject.toString(), responseCallback, LoginData.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 绑定一个游戏盒子
     */
    public static void bindBox(String serial, String storeId, ResponseCallback responseCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("boxNumber", serial);
            jsonObject.put("storeId", storeId);
            // No target class is given for parsing this reply.
            postAsync("http://h5.gameservice.example/gameBox/get/bindBoxGiven", jsonObject.toString(), responseCallback, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
