/*
 * Runs a foreground service that repeatedly probes a host over HTTP on a randomly chosen port and
 * shows the outcome as a signal-quality notification. Each start command builds the notification
 * and launches a loop thread. Each pass times checkConnection, turns success and round-trip time
 * into a level, calls showSignalNotification, adjusts failureCount and sleepInterval, then sleeps.
 * onDestroy clears running so the loop ends after its current pass. onLowMemory stretches the
 * interval to 30 s until a later pass overwrites it, and the notification's stop action ends the
 * service.
 */
package com.galroren.rebu;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Base64;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import app.data2.AppHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ThreadLocalRandom;

public class ServiceMonitor extends Service {
    public String host;
    /**
     * The pause in milliseconds between probes while the connection is healthy.
     */
    final Integer defaultDelay = 17000;
    /**
     * Holds the probe start time, then the elapsed milliseconds once the probe finishes.
     */
    long pingLatency = 0;
    boolean lastPingOk = true;
    boolean running = true;
    /**
     * Counts consecutive failed or suspiciously fast probes; any probe under 2500 ms resets it.
     */
    Integer failureCount = 0;
    boolean searching = false;
    /**
     * Milliseconds the loop sleeps after each probe; the classification branches and onLowMemory
     * change it.
     */
    Integer sleepInterval = defaultDelay;
    /**
     * Makes the alert sound play once per outage streak; it is reset by any non-outage result.
     */
    boolean soundPlayed = false;
    public static String channelGroupId = "com.galroren.rebu.MONITOR";

    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager = null;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        // The loop checks this flag; setting it here lets a recreated service run its loops again.
        running = true;
        super.onCreate();
        // Holds the decoded host, to which checkConnection appends ":" and a port.
        host = new String(Base64.decode(MainActivity.sDdns(), Base64.URL_SAFE));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any intent except the stop action, including a sticky restart's null intent, starts
        // another loop thread, and all loops share the fields above.
        if (intent == null || intent.getAction() == null || !intent.getAction().equals("com.galroren.rebu.action.closemonitor")) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup(channelGroupId, getString(R.string.Functions));
                notificationManager.createNotificationChannelGroup(notificationChannelGroup);
                // High importance lets the signal updates alert, unlike a low-importance channel.
                NotificationChannel channel = new NotificationChannel("MonitorServiceChannel", getString(R.string.monitor), NotificationManager.IMPORTANCE_HIGH);
                channel.setGroup(channelGroupId);
                channel.setShowBadge(true);
                notificationManager.createNotificationChannel(channel);
            }

            Intent intent2 = new Intent(this, ServiceMonitor.class);
            intent2.setAction("com.galroren.rebu.action.closemonitor");
            PendingIntent pendingIntent2 = PendingIntent.getService(this, 0, intent2, 0);

            notificationBuilder = new NotificationCompat.Builder(this, "MonitorServiceChannel");
            notificationBuilder.setSmallIcon(R.drawable.ic_rss_feed_black_24dp)
                    .addAction(R.drawable.ic_location_off_black_24dp, getString(R.string.turn_off), pendingIntent2)
                    .setContentTitle(getString(R.string.monitor_activated))
                    .setContentText(getString(R.string.detecting)).setVibrate(new long[]{500})
                    .setAutoCancel(true).setOngoing(true).setCategory(Notification.CATEGORY_MESSAGE)
                    .setContentIntent(pendingIntent).setPriority(NotificationCompat.PRIORITY_MAX)
                    .setChannelId("MonitorServiceChannel").setDefaults(Notification.DEFAULT_VIBRATE).setColor(Color.argb(255, 0, 34, 150));

            startForeground(NotificationIds.monitorNotificationId, notificationBuilder.build());

            notificationBuilder.setGroupAlertBehavior(1).setGroup(getString(R.string.monitor)).setGroupSummary(false);
            notificationManager.notify(NotificationIds.monitorNotificationId, notificationBuilder.build());

            Toast.makeText(getApplicationContext(), MainActivity.styleText(MainActivity.textStyle, getString(R.string.monitor_activated_)), Toast.LENGTH_SHORT).show();
            // A new loop starts counting failures from zero.
            failureCount = 0;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (running) {
                        pingLatency = System.currentTimeMillis();
                        try {
                            lastPingOk = checkConnection();
                        } finally {
                            pingLatency = System.currentTimeMillis() - pingLatency;
                            // A probe counts as a failure when it did not return 200 or when it
                            // came back in 100 ms or less; for example, a 200 reply in 80 ms is
                            // still treated as bad.
                            if (!lastPingOk || pingLatency <= 100) {
                                // The first eight failures show level 4 with a 4000 ms retry. From
                                // the ninth on, the service reports no signal and plays the alert.
                                if (failureCount >= 8) {
                                    showSignalNotification(5, getString(R.string.Searching_signal));
                                    failureCount++;
                                    if (failureCount == 4) {
                                        sleepInterval = defaultDelay;
                                    } else if (sleepInterval >= 4 && failureCount < 15) {
                                        sleepInterval = sleepInterval + 700;
                                    }
                                    // The sound plays once per streak, and only if the preference
                                    // is on (it defaults to true).
                                    if (!soundPlayed) {
                                        if (MasterApplication.prefs == null) {
                                            MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
                                        }
                                        if (MasterApplication.prefs.getBoolean("com.galroren.rebu.MonitorPlaySound", true)) {
                                            AppHelper.getInstance().playAlertSound(getApplicationContext());
                                        }
                                        soundPlayed = true;
                                    }

                                } else {
                                    // A short outage: a fast 4000 ms retry, and soundPlayed is
                                    // reset so a later long outage alerts again.
                                    showSignalNotification(4, getString(R.string.Bad));
                                    failureCount++;
                                    sleepInterval = 4000;
                                    soundPlayed = false;
                                }
                            } else {
                                soundPlayed = false;
                                // Below 700 ms is excellent, below 1000 ms good and below 2500 ms
                                // medium. At 2500 ms or more, no notification is posted and the
                                // counters and interval stay as they were.
                                if (pingLatency < 700) {
                                    showSignalNotification(1, getString(R.string.Excellent));
                                    failureCount = 0;
                                    sleepInterval = defaultDelay;
                                } else if (pingLatency < 1000) {
                                    showSignalNotification(2, getString(R.string.Good));
                                    failureCount = 0;
                                    sleepInterval = defaultDelay;
                                } else if (pingLatency < 2500) {
                                    showSignalNotification(3, getString(R.string.Medium_));
                                    failureCount = 0;
                                    sleepInterval = defaultDelay;
                                }
                            }
                        }

                        try {
                            // An interrupt is caught and the loop simply continues with its next
                            // pass.
                            Thread.sleep(sleepInterval);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        } else {
            if (MainActivity.monitorSwitch != null) {
                MainActivity.monitorSwitch.setChecked(false);
            }
            stopForeground(true);
            stopSelf();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The loop thread sees this only after finishing its current probe and sleep.
        running = false;
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        // Lengthens the next sleep; the next classified result sets its own interval again.
        sleepInterval = 30000;
        super.onLowMemory();
    }

    /**
     * Rebuilds the whole notification on each call and posts it under the foreground id, so it
     * replaces the current one. Levels 0 to 5 choose an icon and colour; any other value keeps the
     * generic icon in white.
     */
    public void showSignalNotification(Integer signalValue, String signalString) {

        int iIcon = R.drawable.monitor;
        int iColor = Color.WHITE;

        switch (signalValue) {
            case 0:
                iIcon = R.drawable.ic_monitor_excelente;
                iColor = Color.WHITE;
                break;
            case 1:
                iIcon = R.drawable.ic_monitor_excelente;
                iColor = Color.argb(255, 0, 34, 150);
                break;
            case 2:
                iIcon = R.drawable.ic_monitor_bom;
                iColor = Color.GREEN;
                break;
            case 3:
                iIcon = R.drawable.ic_monitor_medio;
                iColor = Color.YELLOW;
                break;
            case 4:
                iIcon = R.drawable.ic_monitor_ruim;
                iColor = Color.RED;
                break;
            case 5:
                iIcon = R.drawable.ic_monitor_semsinal;
                iColor = Color.RED;

            default:
                break;
        }

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Intent intent2 = new Intent(this, ServiceMonitor.class);
        intent2.setAction("com.galroren.rebu.action.closemonitor");
        PendingIntent pendingIntent2 = PendingIntent.getService(this, 0, intent2, 0);
        // A new builder replaces the field, so the shown notification carries only these settings,
        // not those set in onStartCommand.
        notificationBuilder = new NotificationCompat.Builder(this, "MonitorServiceChannel");
        notificationBuilder.setContentIntent(pendingIntent).addAction(R.drawable.ic_location_off_black_24dp, getString(R.string.turn_off), pendingIntent2)
                .setContentTitle(getString(R.string.Signal_) + " " + signalString).setColor(iColor).setShowWhen(false).setCategory(Notification.CATEGORY_MESSAGE).setSubText(getString(R.string.monitor))
                .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY).setGroup(getString(R.string.monitor))
                .setPriority(NotificationCompat.PRIORITY_MAX).setGroupSummary(false).setChannelId("MonitorServiceChannel")
                .setSmallIcon(iIcon).build();
        notificationManager.notify(NotificationIds.monitorNotificationId, notificationBuilder.build());
    }

    /**
     * Returns true only for HTTP 200; any IOException or other status code gives false.
     */
    public boolean checkConnection() {
        int responseCode = 0;
        try {
            String strport;
            // This global property turns off connection reuse, so each timed probe includes a
            // fresh connection setup.
            System.setProperty("http.keepAlive", "false");
            int monitorPort = 2;
            // nextInt has an exclusive upper bound, so the choice is 1 to 6 when the remote flag
            // is set and 1 to 3 otherwise.
            if (MainActivity.remoteConfig != null && MainActivity.remoteConfig.getBoolean("use_6_monitors")) {
                monitorPort = ThreadLocalRandom.current().nextInt(1, 6 + 1);
            } else {
                monitorPort = ThreadLocalRandom.current().nextInt(1, 3 + 1);
            }

            // Choice n maps to port 3832n; 1 falls through to default, which is 38321.
            switch (monitorPort) {
                case 6:
                    strport = "38326";
                    break;
                case 5:
                    strport = "38325";
                    break;
                case 4:
                    strport = "38324";
                    break;
                case 3:
                    strport = "38323";
                    break;
                case 2:
                    strport = "38322";
                    break;
                default:
                    strport = "38321";
                    break;
            }

            // The URL is the host plus ":" plus the port, so host must already include the scheme
            // and no path.
            HttpURLConnection con = (HttpURLConnection) new URL(host + ":" + strport).openConnection();
            con.setUseCaches(false);
            con.setRequestProperty("User-Agent", "AndroidApplication");
            con.setRequestProperty("Connection", "close");
            con.setRequestProperty("Accept-Encoding", "identity");
            // Connect and read each wait up to 2800 ms, so one failing probe can take about 5.6 s
            // before the loop sleeps.
            con.setConnectTimeout(2800);
            con.setReadTimeout(2800);
            con.connect();
            responseCode = con.getResponseCode();
            con.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return (responseCode == 200);
    }
}
