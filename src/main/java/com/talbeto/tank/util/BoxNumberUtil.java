/*
 * Device and package helpers. The MAC methods build an identifier by stripping the colons from a
 * network MAC address and adding the fixed prefix "138". getWlanMacSerial reads wlan0's sysfs
 * file, and getMacAddress uses the first non-loopback interface that is up and has a hardware
 * address. installApk opens the system installer for an APK file. uninstallApp asks the system to
 * delete a package by name.
 * getDeviceId gives the box number: the wlan serial, else the MAC serial.
 * getInstalledApps lists non-system apps as AppInfo objects.
 */
package com.talbeto.tank.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.talbeto.tank.data.AppInfo;

import java.io.File;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class BoxNumberUtil {
    public static String getWlanMacSerial() {
        String str = "";
        String macSerial = null;
        Process process = null;
        try {
            // Reads the MAC as text by running cat on wlan0's address file; only the first output
            // line is used.
            process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    // Example: "aa:bb:cc:dd:ee:ff" becomes "138aabbccddeeff".
                    macSerial = "138" + str.trim().replace(":", "");// 去空格和冒号
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception gives "0"; if cat prints no line at all, macSerial stays null.
            macSerial = "0";
        } finally {
            // destroy also closes the process's streams
            if (process != null) {
                process.destroy();
            }
        }
        Logger.logErrorWithTag("tag", "macSerial = " + macSerial);
        return macSerial;
    }

    @SuppressLint("HardwareIds")
    public static  String getDeviceId(Context context) {
        String boxNumber = getWlanMacSerial();
        if (boxNumber == null || boxNumber.equals("0")) {
            boxNumber = getMacAddress();
        }
        return boxNumber;
    }

    /**
     * 安装Apk
     */
    public static void installApk(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Uri.fromFile yields a file URI, and the APK MIME type routes the intent to the package
        // installer.
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // NEW_TASK lets the activity start from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * @param context
     *            上下文
     * @param packageName
     *            包名
     */
    public static void uninstallApp(Context context, String packageName) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DELETE);
        // The data is "package:" plus the given name, e.g. "package:com.example.app".
        intent.setData(Uri.parse("package:"+packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    /**
     * 获取MAC地址
     */
    public static String getMacAddress() {
        String macSerial = "";
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                // Loopback and down interfaces, and those without a hardware address (tunnels),
                // are skipped. The first remaining interface in enumeration order is used, and the
                // method returns right after it.
                if (ni.isLoopback() || !ni.isUp()) {
                    continue;
                }
                // 只取第一个可用的非回环网卡
                byte[] macBytes = ni.getHardwareAddress();
                if (macBytes == null) {
                    continue;
                }
                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two lowercase hex digits plus ':', and the colons are then
                    // removed, so bytes 0a 1b become "0a1b" before the prefix is added.
                    mac.append(String.format("%02x:", b));
                }
                return "138" + mac.toString().replace(":", "");
            }
            // null when no interface qualifies; the SocketException path returns "error" instead.
            return null;
        } catch (SocketException e) {
            e.printStackTrace();
            macSerial = "error";
        }
        return macSerial;
    }
    /**
     * 获取当前程序的包名
     */
    public static String getPackageName(Context context) {
        return context.getPackageName() == null ? "" : context.getPackageName();
    }
    /**
     * 获取手机应用软件
     */
    public static List<AppInfo> getInstalledApps(Context context) {
        List<AppInfo> list = new ArrayList<>();
        List<PackageInfo> packageInfo = context.getPackageManager().getInstalledPackages(0);

        for (int i = 0; i < packageInfo.size(); i++) {
            PackageInfo packageInfo1 = packageInfo.get(i);
            AppInfo appInfo = new AppInfo();
            // Label and icon are loaded for every package, including system packages that the flag
            // test below then drops.
            appInfo.setAppName(packageInfo1.applicationInfo.loadLabel(context.getPackageManager()).toString());
            appInfo.setPackageName(packageInfo1.packageName);
            appInfo.setVersionName(packageInfo1.versionName);
            appInfo.setVersionCode(packageInfo1.versionCode);
            appInfo.setAppIcon(packageInfo1.applicationInfo.loadIcon(context
                    .getPackageManager()));
            // 排除系统应用
            if ((packageInfo1.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                list.add(appInfo);
            }
        }
        return list;
    }

}
