package com.talbeto.tank;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbeto.tank.activity.MainActivity;
import com.talbeto.tank.data.FileBean;
import com.talbeto.tank.db.dao.ThreadDaoImpl;
import com.talbeto.tank.service.DownloadService;
import com.talbeto.tank.service.UpdateService;
import com.talbeto.tank.util.CommonUtil;
import com.talbeto.tank.util.PrefsUtil;
import com.talbeto.tank.util.Stats;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

public class DownloadTest extends AppTestBase {
    private FileServer server;

    private FileServer serve(int size, long pauseMs) throws Exception {
        byte[] content = new byte[size];
        new Random(size).nextBytes(content);
        server = new FileServer(content, pauseMs);
        return server;
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** the file the installer was asked to open, once it was */
    private File installed() {
        return host.opened.stream().filter(i -> "application/vnd.android.package-archive".equals(i.getType()))
                .map(i -> new File(i.getData().getPath())).findFirst().orElse(null);
    }

    private void assertInstalledWhole(File file) throws Exception {
        assertTrue(host.until(() -> installed() != null, 60000));
        assertEquals(file.getCanonicalFile(), installed().getCanonicalFile());
        assertArrayEquals(server.content, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aFileLargerThanABatchArrivesWholeInTwoBatchesAndIsInstalled() throws Exception {
        String url = serve(10 * 1024 * 1024 + 300 * 1024, 0).url("game.apk");
        new File(ActivityUrlBuilder.storageDir).mkdirs();
        CommonUtil.startDownload(app, new FileBean("game.apk", url, 0));
        assertInstalledWhole(new File(ActivityUrlBuilder.storageDir, "game.apk"));
        assertEquals(2, server.ranges.size());
        assertTrue(new ThreadDaoImpl(app).queryThreads(url).isEmpty());
        assertFalse((Boolean) PrefsUtil.getInstance(app).get("downloading", true));
    }

    @Test
    public void aPartLeftByAnInterruptedRunIsMergedBeforeTheRestIsFetched() throws Exception {
        String url = serve(300 * 1024, 0).url("part.apk");
        File dir = new File(ActivityUrlBuilder.storageDir);
        dir.mkdirs();
        Files.write(new File(dir, "1tempFile").toPath(), Arrays.copyOf(server.content, 100000));
        PrefsUtil.getInstance(app).put("tempFileName", "1tempFile");
        CommonUtil.startDownload(app, new FileBean("part.apk", url, server.content.length));
        assertInstalledWhole(new File(dir, "part.apk"));
        assertEquals(Arrays.asList("bytes=100000-" + (server.content.length - 1)), server.ranges);
    }

    @Test
    public void anUpdateShowsItsProgressLandsInTWGameAndIsInstalled() throws Exception {
        String url = serve(400 * 1024, 50).url("tank.apk");
        app.startService(new Intent(app, UpdateService.class).putExtra("EXTRA_DOWNLOAD_URL", url));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        FrameLayout shown = new FrameLayout(app);
        assertTrue(host.until(() -> {
            shown.removeAllViews();
            if (notifications.getNotification(1234) != null) {
                shown.addView(notifications.getNotification(1234).contentView.apply(app, shown));
            }
            return shown.getChildCount() > 0 && ((ProgressBar) shown.findViewById(R.id.pBar)).getProgress() > 0;
        }, 20000));
        int progress = ((ProgressBar) shown.findViewById(R.id.pBar)).getProgress();
        assertEquals(app.getString(R.string.download_percent, progress + "%"), ((TextView) shown.findViewById(R.id.tvProcess)).getText().toString());
        assertInstalledWhole(new File(Stats.getOrCreateDir("TWGame"), "tank.apk"));
        assertEquals(0, notifications.size());
    }

    @Test
    public void anUpdateFromAFailingAddressWarnsAndRemovesItsNotification() throws Exception {
        app.startService(new Intent(app, UpdateService.class).putExtra("EXTRA_DOWNLOAD_URL", serve(1, 0).url("missing.apk")));
        assertTrue(toastShows(R.string.download_fail));
        host.run(300);
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertTrue(host.opened.isEmpty());
    }

    @Test
    public void anUpdateCutOffMidwayWarnsAndIsNotInstalled() throws Exception {
        app.startService(new Intent(app, UpdateService.class).putExtra("EXTRA_DOWNLOAD_URL", serve(64 * 1024, 0).url("cut.apk")));
        assertTrue(toastShows(R.string.download_fail));
        host.run(300);
        assertTrue(host.opened.isEmpty());
    }

    @Test
    public void anUpdateRestartedWithoutItsIntentStops() {
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 2));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private long playStarts() {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> MainActivity.ACTION_START_PLAY.equals(i.getAction())).count();
    }

    private void download(String name, String url, File dir) {
        app.startService(new Intent(app, DownloadService.class).putExtra("name", name).putExtra("url", url)
                .putExtra("path", dir.getPath()));
    }

    @Test
    public void plainDownloadsArriveAreCountedAndAnnouncedAndAFailedOneIsNot() throws Exception {
        String url = serve(50 * 1024, 0).url("clip");
        File dir = new File(app.getFilesDir(), "videos");
        download("a.mp4", url, dir);
        download("b.mp4", url, dir);
        assertTrue(host.until(() -> "全部下载完成, 数量2".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(1, playStarts());
        assertArrayEquals(server.content, Files.readAllBytes(new File(dir, "a.mp4").toPath()));
        assertArrayEquals(server.content, Files.readAllBytes(new File(dir, "b.mp4").toPath()));

        download("../evil.mp4", url, dir);
        host.step();
        assertTrue(host.until(() -> !host.services.containsKey(DownloadService.class), 5000));
        host.run(300);
        assertFalse(new File(app.getFilesDir(), "evil.mp4").exists());
        assertEquals(1, playStarts());
    }
}
