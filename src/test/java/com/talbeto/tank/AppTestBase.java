package com.talbeto.tank;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.talbeto.tank.activity.MainActivity;
import com.talbeto.tank.util.BoxNumberUtil;
import com.unity3d.player.UnityPlayer;


import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import host.Host;

/** Each test runs the app as a new process under the host, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Host host;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        host = new Host(null);
        app = host.app;
        // the network watch MainApp asks for has a test of its own
        shadowOf(app).clearStartedServices();
    }

    @After
    public void endProcess() throws Exception {
        host.close();
    }

    protected String box() {
        return BoxNumberUtil.getDeviceId(app);
    }

    /** whether the activity is connected with the token of its last logon */
    protected boolean connected(MainActivity activity) {
        String token = ReflectionHelpers.getField(activity, "token");
        return token != null && Host.game.socket.open().stream().anyMatch(c -> c.getResourceDescriptor().endsWith(token));
    }

    /** A bound box's MainActivity, logged in and connected. */
    protected MainActivity loggedIn() {
        Host.game.boundBoxes.add(box());
        MainActivity activity = host.launch(MainActivity.class);
        assertTrue(host.until(() -> connected(activity) && !unity("SetBarCodeCam").isEmpty(), 10000));
        return activity;
    }

    /** the arguments of what Unity was told by this method */
    protected static List<String> unity(String method) {
        String prefix = "PlatformObject." + method + "(";
        return UnityPlayer.messages.stream().filter(m -> m.startsWith(prefix))
                .map(m -> m.substring(prefix.length(), m.length() - 1)).collect(Collectors.toList());
    }

    protected boolean toastShows(int resId) {
        return host.until(() -> app.getString(resId).equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** today's log of the app */
    protected String log() throws Exception {
        File file = new File(app.getFilesDir(), "Logs/" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".log");
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    protected Intent nextStartedService() {
        return shadowOf(app).getNextStartedService();
    }
}
