package com.talbeto.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talbeto.tank.activity.MainActivity;
import com.talbeto.tank.service.AutoStartBroadcastReceiver;
import com.talbeto.tank.service.AutoStartService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

public class BootTest extends AppTestBase {

    @Test
    public void bootStartsTheWatchService() {
        new AutoStartBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(AutoStartService.class.getName(), nextStartedService().getComponent().getClassName());
    }

    @Test
    public void anUpdateOfThisAppStartsItAndOfAnotherDoesNot() {
        AutoStartBroadcastReceiver receiver = new AutoStartBroadcastReceiver();
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.other.game")));
        assertNull(shadowOf(app).getNextStartedActivity());
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theWatchRelaunchesTheAppOnlyWhenItsProcessIsGone() {
        ShadowActivityManager processes = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        processes.setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null)));
        ServiceController<AutoStartService> service = Robolectric.buildService(AutoStartService.class).create();
        host.run(2600);
        assertNull(shadowOf(app).getNextStartedActivity());

        processes.setProcesses(Collections.emptyList());
        assertTrue(host.until(() -> !host.screens.isEmpty(), 5000));
        assertTrue(host.screens.get(0).get() instanceof MainActivity);
        // once the watch is destroyed it relaunches nothing more
        service.destroy();
        host.run(3500);
        assertEquals(1, host.screens.stream().filter(s -> s.get() instanceof MainActivity).count());
    }
}
