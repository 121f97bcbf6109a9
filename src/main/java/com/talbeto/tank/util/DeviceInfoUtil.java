/*
 * Reports device properties as display strings. The simple getters return Build fields, and the
 * memory getters format ActivityManager byte counts into readable sizes. getCpuName reads the CPU
 * name from /proc/cpuinfo. The frequency getters run cat on cpu0's sysfs files, which give kHz.
 * The methods share no state, and read failures are printed and turned into null or "N/A".
 */
package com.talbeto.tank.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

/**
 * 手机信息的工具类
 */
public class DeviceInfoUtil {

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getTotalMemory(Activity context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // totalMem is a byte count; formatFileSize converts it into a short, locale-formatted size
        // string.
        String totalMemory = Formatter.formatFileSize(context.getBaseContext(), mi.totalMem);
        return totalMemory;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getAvailableMemory(Activity context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem reflects the memory free at the moment of the call, so repeated calls can
        // return different values.
        String availableMemory = Formatter.formatFileSize(context.getBaseContext(), mi.availMem);
        return availableMemory;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getCpuName() {
        String path = "/proc/cpuinfo";
        String line = "";
        String[] parts = null;
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            // The name is on the first line named "Processor", "model name" or "Hardware" (the
            // first line is often "processor\t: 0", the index). A line is split at the first
            // colon followed by whitespace, into at most two parts, and the part after it is
            // returned: "Processor\t: AArch64 Processor rev 4" yields "AArch64 Processor rev 4".
            while ((line = reader.readLine()) != null) {
                parts = line.split(":\\s+", 2);
                String key = parts[0].trim();
                if (parts.length == 2 && (key.equals("Processor") || key.equals("model name") || key.equals("Hardware"))) {
                    return parts[1];
                }
            }
            return "N/A";
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when the file can't be opened or read.
        return null;
    }

    /**
     * CPU最大频率
     */
    public static String getMaxCpuFreq() {
        String result = "";
        ProcessBuilder cmd;
        Process process = null;
        try {
            String[] args = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
            cmd = new ProcessBuilder(args);
            process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[24];
            // The command's output is collected in 24-byte reads and appended as strings until the
            // stream ends.
            while (in.read(buffer) != -1) {
                result = result + new String(buffer);
            }
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            // On IOException the text becomes "N/A", so the caller receives "N/AkHz".
            result = "N/A";
        } finally {
            // destroy also closes the process's streams, on success and on a read error
            if (process != null) {
                process.destroy();
            }
        }
        // trim strips the newline printed by cat before the suffix is appended.
        return result.trim() + "kHz";
    }

    /**
     * CPU最小频率
     */
    public static String getMinCpuFreq() {
        // Same procedure as getMaxCpuFreq, reading cpuinfo_min_freq instead.
        String result = "";
        ProcessBuilder cmd;
        Process process = null;
        try {
            String[] args = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"};
            cmd = new ProcessBuilder(args);
            process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[24];
            while (in.read(buffer) != -1) {
                result = result + new String(buffer);
            }
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            result = "N/A";
        } finally {
            // destroy also closes the process's streams, on success and on a read error
            if (process != null) {
                process.destroy();
            }
        }
        return result.trim() + "kHz";
    }

}
