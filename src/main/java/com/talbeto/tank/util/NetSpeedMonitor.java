/*
 * Watches connectivity by pinging a fixed host on a timer and reports the outcome to a Handler.
 * Each tick starts a PingTask, which runs pingHost off the main thread. The task maps the result
 * code to message 1 for a problem or 2 for reachable. Only one timer runs at a time:
 * startPeriodicCheck checks every 30 s and startFastCheck every 5 s, each cancelling the other,
 * and stopChecks cancels both.
 */
package com.talbeto.tank.util;

import android.os.AsyncTask;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

public class NetSpeedMonitor {
    /**
     * At most one of these is non-null at a time, because each start method cancels the other
     * timer before creating its own.
     */
    private Timer periodicTimer, fastTimer;
    private Handler handler;

    public NetSpeedMonitor(Handler handler) {
        this.handler = handler;
    }

    /**
     * ping某个IP
     *
     * @param ip 目标地址
     * @return 0: 异常
     * 1: 正常
     * 2: ping失败
     * 3: 平均时延>=4000ms
     */
    private int pingHost(String ip) {
        int ret = 0;
        Process p = null;
        try {
            // Sends 3 echo requests with a 6-second overall deadline. waitFor blocks the
            // background thread until ping exits, and the exit code decides success.
            p = Runtime.getRuntime().exec("ping -c 3 -w 6 " + ip);
            int status = p.waitFor();

            InputStream input = p.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            StringBuffer buffer = new StringBuffer();
            String line = "";
            while ((line = in.readLine()) != null) {
                buffer.append(line);
            }

            Logger.logError("buffer.toString() = " + buffer.toString());
            Float aveTime = 0f;
            int replies = 0;
            // Output lines are joined without separators and split on spaces; each token
            // containing "time=" adds its number. For example, "time=20.1", "time=30.2" and
            // "time=25.0" sum to 75.3.
            for (String s : buffer.toString().split(" ")) {
                if (s.contains("time=")) {
                    String time = s.substring(s.lastIndexOf("=") + 1);
                    aveTime += Float.parseFloat(time);
                    replies++;
                }
            }
            // The sum is divided by the number of time= tokens found: 75.3 over three replies
            // gives 25.1, and two replies of 30 ms give 30.
            aveTime /= replies;
            Logger.logError("aveTime = " + aveTime);
            Logger.logError("status = " + status);

            // A non-zero exit code gives 2 whatever the times are. Exit 0 gives 1, or 3 when the
            // average reaches 4000 ms.
            switch (status) {
                case 0:
                    ret = 1;
                    if (aveTime >= 4000) {
                        ret = 3;
                    }
                    break;
                default:
                    ret = 2;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as a failed exec or an unparsable time value, produces 0.
            ret = 0;
        } finally {
            // destroy also closes the process's streams, the reader's among them
            if (p != null) {
                p.destroy();
            }
        }

        return ret;
    }

    private class CheckTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's thread. A new PingTask is created on every tick because an
            // AsyncTask instance can execute only once.
            new PingTask().execute();
        }
    }

    private class PingTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... strings) {
            return pingHost("www.baidu.com");
        }

        @Override
        protected void onPostExecute(Integer result) {
            // onPostExecute runs on the main thread, so the Handler messages are sent from there.
            onPingResult(result);
        }

        protected void onPingResult(Integer result) {
            super.onPostExecute(result);

            // Codes 0, 2 and 3 fall through to the same message 1; only code 1 sends message 2.
            switch (result) {
                case 0:
                    //异常
                case 2:
                    //ping失败
                case 3:
                    //时延过高
                    handler.sendEmptyMessage(1);
                    break;
                case 1:
                    //畅通
                    handler.sendEmptyMessage(2);
                    break;
            }
        }
    }

    public void startPeriodicCheck() {
        if (fastTimer != null) {
            fastTimer.cancel();
            // cancel stops future runs and purge removes cancelled tasks from the queue. Nulling
            // the field lets a later start create a fresh Timer, since a cancelled Timer cannot
            // schedule again.
            fastTimer.purge();
            fastTimer = null;
        }

        if (periodicTimer == null) {
            periodicTimer = new Timer();
            // The null check keeps repeated calls from stacking timers. The first check runs
            // immediately because the delay is 0.
            periodicTimer.schedule(new CheckTask(), 0, 30000);
        }
    }

    public void startFastCheck() {
        if (periodicTimer != null) {
            periodicTimer.cancel();
            periodicTimer.purge();
            periodicTimer = null;
        }
        if (fastTimer == null) {
            fastTimer = new Timer();
            fastTimer.schedule(new CheckTask(), 0, 5000);
        }
    }

    public void stopChecks() {
        if (periodicTimer != null) {
            periodicTimer.cancel();
            periodicTimer.purge();
            periodicTimer = null;
        }

        if (fastTimer != null) {
            fastTimer.cancel();
            fastTimer.purge();
            fastTimer = null;
        }
    }
}
