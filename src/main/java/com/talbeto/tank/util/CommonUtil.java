/*
 * App-wide helpers. getLocalIpAddress returns the first non-loopback IPv4 address. showToast shows
 * messages through one shared Toast, so a new message replaces the one on screen. startDownload
 * and pauseDownload send a FileBean to DownloadServices, and the two requests differ only in the
 * action string on the intent.
 */
package com.talbeto.tank.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.talbeto.tank.data.FileBean;
import com.talbeto.tank.service.DownloadServices;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class CommonUtil {
    /**
     * One Toast serves the whole process. It is created with the application Context of the first
     * call, so it keeps no Activity, and later calls only change its text.
     */
    private static Toast toast;

    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.getHostAddress().contains(":")) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            System.out.println("WifiPreference IpAddress" + ex.toString());
        }
        // null when no interface has a matching address or when enumeration throws
        // SocketException.
        return null;

    }

    public static void showToast(Context context, int resId) {
        // Resolves the string resource, then shows it through the same shared toast.
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String text) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }
    /**
     * 开始下载
     *
     * @param mfile 下载的文件
     */
    public static void startDownload(Context context, FileBean mfile) {
        Intent intent = new Intent(context, DownloadServices.class);
        intent.setAction("ACTION_START");
        // The FileBean travels under the "FileBean" extra key in both start and pause requests, so
        // it must be Serializable or Parcelable.
        intent.putExtra("FileBean", mfile);
        // startService delivers each call as a new start command to the one running service
        // instance, creating the service first if needed.
        context.startService(intent);
    }

    /**
     * 暂停下载
     *
     * @param mfile 下载的文件
     */
    public static void pauseDownload(Context context, FileBean mfile) {
        Intent intent = new Intent(context, DownloadServices.class);
        intent.setAction("ACTION_PAUSE");
        intent.putExtra("FileBean", mfile);
        context.startService(intent);
    }

}
