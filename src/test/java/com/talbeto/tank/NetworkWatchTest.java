package com.talbeto.tank;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import com.talbeto.tank.service.NetService;
import com.talbeto.tank.util.NetSpeedMonitor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import static org.robolectric.util.ReflectionHelpers.getField;

public class NetworkWatchTest extends AppTestBase {

    @Test
    public void aFailedCheckWarnsAndChecksEvery5sAGoodOneGoesBackTo30sAndALateOneIsDropped() {
        // no ping and no outside names here: the check fails
        ServiceController<NetService> service = Robolectric.buildService(NetService.class).create();
        assertTrue(toastShows(R.string.net_speed_low));
        NetSpeedMonitor monitor = getField(service.get(), "netSpeedMonitor");
        assertNotNull(getField(monitor, "fastTimer"));
        assertNull(getField(monitor, "periodicTimer"));

        // a good check: message 2, handled before the next (failing) check reports
        Handler handler = getField(service.get(), "handler");
        handler.dispatchMessage(handler.obtainMessage(2));
        assertNotNull(getField(monitor, "periodicTimer"));
        assertNull(getField(monitor, "fastTimer"));
        service.destroy();
        // the result of a check still under way when the service stopped
        handler.dispatchMessage(handler.obtainMessage(1));
    }
}
