/*
 * The start command (see the README): runs the app under Robolectric, its host. It starts the
 * stand-ins, creates MainApp, launches MainActivity (LocalMainActivity with -Dapp.activity=local),
 * and keeps the app going until it is stopped or -Dapp.seconds is up. Each line typed on standard
 * input is handed to the screen as a message from the Unity game (UnityCallStringInfo).
 */
package host;

import android.app.Activity;

import com.talbeto.tank.activity.LocalMainActivity;
import com.talbeto.tank.activity.MainActivity;
import com.talbeto.tank.service.WebSocketService;

import org.junit.Test;
import org.junit.runner.Description;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.junit.runner.notification.RunNotifier;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AppHost {
    public static void main(String[] args) throws Exception {
        RunNotifier notifier = new RunNotifier();
        boolean[] failed = {false};
        notifier.addListener(new RunListener() {
            @Override
            public void testFailure(Failure failure) {
                failed[0] = true;
                System.err.println(failure.getTrace());
            }
        });
        new RobolectricTestRunner(Run.class).run(notifier);
        System.exit(failed[0] ? 1 : 0);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            boolean local = "local".equals(System.getProperty("app.activity"));
            long seconds = Long.getLong("app.seconds", 0);
            Host host = new Host(new File("target/bound-boxes.txt"));
            BlockingQueue<String> unity = new LinkedBlockingQueue<>();
            Thread reader = new Thread(() -> {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
                try {
                    for (String line; (line = in.readLine()) != null; ) {
                        unity.add(line);
                    }
                } catch (IOException ignored) {
                }
            });
            reader.setDaemon(true);
            reader.start();
            if (local) {
                host.bindable(WebSocketService.class);
                host.launch(LocalMainActivity.class);
            } else {
                host.launch(MainActivity.class);
            }
            long end = seconds > 0 ? System.currentTimeMillis() + seconds * 1000 : Long.MAX_VALUE;
            while (System.currentTimeMillis() < end && !host.screens.isEmpty()) {
                host.step();
                String line = unity.poll();
                if (line != null) {
                    // the game's screen is the first one
                    Activity game = host.screens.get(0).get();
                    System.out.println("Unity -> " + line);
                    if (game instanceof MainActivity) {
                        ((MainActivity) game).UnityCallStringInfo(line.getBytes(StandardCharsets.UTF_8));
                    } else if (game instanceof LocalMainActivity) {
                        ((LocalMainActivity) game).UnityCallStringInfo(line);
                    }
                }
            }
        }
    }
}
