/*
 * The host's part of a run under Robolectric: does for the app what Android would. It starts the
 * stand-ins of the game and pay services once and points the JVM's proxy settings at them; launches
 * activities and services the app starts, binds the bound ones, hands results back to the caller,
 * stops what stops itself; keeps the main looper going with the clock; and prints what the app shows
 * (screens, toasts, dialogs) and what it asks Android to open outside itself.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.koushikdutta.async.AsyncServer;
import com.talbeto.tank.ActivityUrlBuilder;
import com.talbeto.tank.R;
import com.tencent.stat.StatService;
import com.unity3d.player.UnityPlayer;

import org.java_websocket.WebSocket;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

public class Host {
    static final long STEP = 10;
    public static GameService game;
    public static PayService pay;

    public final Application app = RuntimeEnvironment.getApplication();
    /** the running screens, the top one last */
    public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    public final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /** what the app asked Android to open outside itself (installer, uninstaller, pay page) */
    public final List<Intent> opened = new ArrayList<>();
    private final Map<Activity, Activity> callers = new HashMap<>();
    private final Map<Activity, Intent> intents = new HashMap<>();
    private final Map<Class<?>, Integer> lastStartIds = new HashMap<>();
    private int startIds;
    private int toasts;
    private AlertDialog dialog;

    /** store: where the game service keeps the bound boxes between runs, or null for none */
    public Host(File store) throws Exception {
        synchronized (Host.class) {
            if (game == null) {
                game = new GameService(store);
                pay = new PayService(app.getString(R.string.shafa_AppKey), app.getString(R.string.shafa_AppSecret));
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(game.port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(pay.proxyPort));
        HttpsURLConnection.setDefaultSSLSocketFactory(pay.clientContext.getSocketFactory());
        toasts = ShadowToast.shownToastCount();
    }

    /** Creates a bound service and hands its binder to whoever binds it, as Android would. */
    public void bindable(Class<? extends Service> cls) {
        ServiceController<? extends Service> controller = Robolectric.buildService(cls).create();
        services.put(cls, controller);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls),
                controller.get().onBind(new Intent(app, cls)));
    }

    public <T extends Activity> T launch(Class<T> cls) {
        return cls.cast(show(new Intent(app, cls), null));
    }

    private Activity show(Intent intent, Activity caller) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            screens.add(controller);
            callers.put(controller.get(), caller);
            intents.put(controller.get(), intent);
            System.out.println("screen: " + cls.getSimpleName());
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One step: the clock and the main looper move on by STEP ms, then what the app asked for is done. */
    public void step() {
        GameService.sleep(STEP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
        dispatch();
    }

    /** Steps until the condition holds; false if it does not within timeoutMs. */
    public boolean until(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step();
        }
        return true;
    }

    public void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        until(() -> System.currentTimeMillis() > end, ms + 1000);
    }

    public void dispatch() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            startService(intent);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            stopService(classOf(intent));
        }
        for (Class<?> cls : new ArrayList<>(services.keySet())) {
            ShadowService shadow = shadowOf(services.get(cls).get());
            if (shadow.isStoppedBySelf() && (shadow.getStopSelfId() == 0 || shadow.getStopSelfId() == lastStartIds.get(cls))) {
                stopService(cls);
            }
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                show(intent, screens.isEmpty() ? null : screens.get(screens.size() - 1).get());
            } else {
                opened.add(intent);
                System.out.println("opens: " + intent);
            }
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(screens)) {
            Activity activity = controller.get();
            if (activity.isFinishing()) {
                screens.remove(controller);
                controller.pause().stop().destroy();
                System.out.println("screen closed: " + activity.getClass().getSimpleName());
                Activity caller = callers.remove(activity);
                if (caller != null && !caller.isFinishing()) {
                    shadowOf(caller).receiveResult(intents.get(activity), shadowOf(activity).getResultCode(),
                            shadowOf(activity).getResultIntent());
                }
            }
        }
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        AlertDialog latest = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (latest != null && latest != dialog && latest.isShowing()) {
            dialog = latest;
            TextView message = latest.findViewById(android.R.id.message);
            System.out.println("dialog: " + shadowOf(latest).getTitle() + " / " + (message == null ? "" : message.getText()));
        }
    }

    /**
     * The process ends: every screen and service is destroyed, its sockets close, and the app's
     * static state is gone, so the next run starts as a new process.
     */
    public void close() throws Exception {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        screens.clear();
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
        for (WebSocket socket : game.socket.open()) {
            socket.close();
        }
        AsyncServer.getDefault().stop();
        // what the closing sockets post to the main looper lands there before it is cleared
        GameService.sleep(300);
        for (String field : new String[]{"com.talbeto.tank.util.PrefsUtil.instance",
                "com.talbeto.tank.util.SocketManager.instance", "com.talbeto.tank.db.DownloadDbHelper.instance",
                "com.ixvevio.pay.db.OrderDao.instance", "com.talbeto.tank.util.CommonUtil.toast"}) {
            int dot = field.lastIndexOf('.');
            ReflectionHelpers.setStaticField(Class.forName(field.substring(0, dot)), field.substring(dot + 1), null);
        }
        ActivityUrlBuilder.sessionId = "";
        UnityPlayer.messages.clear();
        StatService.reports.clear();
    }

    private Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void startService(Intent intent) {
        Class<?> cls = classOf(intent);
        ServiceController<? extends Service> controller = services.get(cls);
        if (controller == null) {
            controller = Robolectric.buildService(cls.asSubclass(Service.class), intent).create();
            services.put(cls, controller);
            System.out.println("service: " + cls.getSimpleName());
        }
        lastStartIds.put(cls, ++startIds);
        controller.withIntent(intent).startCommand(0, startIds);
    }

    private void stopService(Class<?> cls) {
        ServiceController<? extends Service> controller = services.remove(cls);
        if (controller != null) {
            controller.destroy();
            System.out.println("service stopped: " + cls.getSimpleName());
        }
    }
}
