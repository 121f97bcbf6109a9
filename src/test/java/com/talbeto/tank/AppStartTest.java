package com.talbeto.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.talbeto.tank.service.NetService;
import com.talbeto.tank.util.PrefsUtil;
import com.talbeto.tank.util.Stats;

import org.junit.Test;

import java.io.File;

public class AppStartTest extends AppTestBase {

    private File leftoverApk() throws Exception {
        File apk = new File(Stats.getOrCreateDir("TWGame"), "old.APK");
        apk.createNewFile();
        return apk;
    }

    @Test
    public void startLogsAsksToRemoveOtherAppsWatchesTheNetworkAndClearsLeftoverApks() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.game";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app.getPackageManager()).installPackage(other);
        File apk = leftoverApk();
        shadowOf(app).clearStartedServices();

        ((MainApp) app).onCreate();

        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.other.game", uninstall.getDataString());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(NetService.class.getName(), nextStartedService().getComponent().getClassName());
        assertFalse(apk.exists());
        assertTrue(log().matches("(?s).*\\d\\d:\\d\\d:\\d\\d e/LogUtils: --fileName--old.APK\n.*"));
    }

    @Test
    public void leftoverApksStayWhileADownloadIsUnderWay() throws Exception {
        PrefsUtil.getInstance(app).put("downloading", true);
        File apk = leftoverApk();
        ((MainApp) app).onCreate();
        assertTrue(apk.exists());
    }
}
