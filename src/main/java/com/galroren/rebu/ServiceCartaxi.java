/*
 * Runs a foreground service that, while switched on, gathers GPS fixes into a shared JSON array
 * and posts them to a server at a fixed period. onStartCommand builds the persistent notification,
 * reads the driver e-mail from shared preferences, resets trace, registers a GPS listener through
 * startLocationUpdates and schedules UploadTask on a fresh Timer. The listener appends points to
 * trace. UploadTask sends trace from an AsyncTask, and the uploading flag makes the listener drop
 * fixes while a post is in flight. A reply of exactly "1" empties trace; the notification's stop
 * action, a mock fix or onDestroy tears the work down.
 */
package com.galroren.rebu;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCartaxi extends Service {
    /**
     * Used three ways: as the channel name, as the notification subtext and as the notification
     * group key.
     */
    final String label = "CARTAXI";
    NotificationManager notificationManager = null;
    NotificationCompat.Builder notificationBuilder;
    final String channelId = "CartaxiServiceChannel";
    /**
     * Read from preferences on every start command and sent as driver_email in every upload body.
     */
    String driverEmail = null;

    static String groupId = "com.galroren.rebu.CARTAXIG";
    /**
     * Decoded once in onCreate and used unchanged as the POST target for every upload.
     */
    String serverUrl;
    /**
     * A cancelled Timer cannot be rescheduled, so each start command replaces it and onDestroy
     * cancels it and sets it to null.
     */
    Timer timer = new Timer();
    /**
     * Shared between the listener, which appends, and the upload task, which serializes and later
     * replaces it; it stays null until a start command finds an e-mail, so UploadTask skips while
     * it is null.
     */
    JSONArray trace = null;
    /**
     * Set in onPreExecute and cleared in handleResponse; while it is true, incoming fixes are
     * discarded instead of appended.
     */
    boolean uploading = false;
    private LocationManager locationManager;
    private LocationListener locationListener;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        // onStartCommand reads the driver e-mail from these preferences, so they must exist before
        // any start command runs.
        if (MasterApplication.prefs == null) {
            MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
        }
        super.onCreate();
        // The decoded bytes become the upload URL using the platform default charset.
        serverUrl = new String(Base64.decode(MainActivity.sReceiveMovingData(), Base64.URL_SAFE));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any intent other than the stop action starts or restarts monitoring, including the null
        // intent that START_STICKY delivers after the system restarts the service.
        if (intent == null || intent.getAction() == null || !intent.getAction().equals("com.galroren.rebu.action.closecartaxi")) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup(groupId, "Funções");
                notificationManager.createNotificationChannelGroup(notificationChannelGroup);

                NotificationChannel channel = new NotificationChannel(channelId, label, NotificationManager.IMPORTANCE_LOW);
                channel.setShowBadge(false);
                channel.setGroup(groupId);
                notificationManager.createNotificationChannel(channel);
            }

            // The stop button targets this same service; tapping it delivers the stop action and
            // takes the else branch below.
            Intent intent2 = new Intent(this, ServiceCartaxi.class);
            intent2.setAction("com.galroren.rebu.action.closecartaxi");
            PendingIntent pendingIntent2 = PendingIntent.getService(this, 0, intent2, 0);

            notificationBuilder = new NotificationCompat.Builder(this, channelId);
            notificationBuilder.setSmallIcon(R.drawable.ic_road_online)
                    .addAction(R.drawable.ic_location_off_black_24dp, "DESLIGAR CARTAXI", pendingIntent2)
                    .setContentTitle("Monitorando deslocamento...").setSubText("Monitor Cartaxi ONLINE")
                    .setAutoCancel(true).setOngoing(true).setSubText(label).setShowWhen(false)
                    .setCategory("service").setContentIntent(pendingIntent).setPriority(NotificationCompat.PRIORITY_LOW)
                    .setChannelId(channelId).setColor(Color.argb(255, 10, 163, 158));

            // The service must call startForeground promptly after being started as a foreground
            // service, so this happens before the preference read and listener setup.
            startForeground(NotificationIds.cartaxiNotificationId, notificationBuilder.build());

            // Posting again with the same id replaces the foreground notification with one that
            // carries the group settings.
            notificationBuilder.setGroupAlertBehavior(1).setGroup(label).setGroupSummary(false);
            notificationManager.notify(NotificationIds.cartaxiNotificationId, notificationBuilder.build());

            try {
                // A missing preference falls back to "", so it counts as empty: a toast appears,
                // nothing is tracked, and the service still stays in the foreground.
                driverEmail = MasterApplication.prefs.getString("com.galroren.rebu.UserProfileEmail", "");
                if (driverEmail == null || driverEmail.equals("")) {
                    Toast.makeText(getApplicationContext(), "Falha ao ler E-mail do Perfil.", Toast.LENGTH_LONG).show();
                } else {
                    // Every start command discards any points not yet uploaded.
                    trace = new JSONArray("[]");
                    // Removing the previous listener stops repeated start commands from stacking
                    // several listeners onto one trace.
                    if (locationManager != null && locationListener != null) {
                        locationManager.removeUpdates(locationListener);
                    }
                    startLocationUpdates();
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    // The period is 90000 - 15000 = 75000 ms. The first run fires at once with
                    // delay 0, but it returns immediately because trace was just emptied.
                    timer.scheduleAtFixedRate(new UploadTask(), 0, 90000 - 15000); // enviar a cada 75 segundos
                    Toast.makeText(getApplicationContext(), MainActivity.styleText(MainActivity.textStyle, "Monitor Cartaxi ativado"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // The activity's switch is unchecked only if that activity has set it, so the UI
            // matches the stopped service.
            if (MainActivity.cartaxiSwitch != null) {
                MainActivity.cartaxiSwitch.setChecked(false);
            }
            stopForeground(true);
            stopSelf();
        }

        return START_STICKY;
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        // Only the GPS provider is used; if it is disabled no listener is registered and no points
        // are ever collected.
        locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (uploading) {
                        return;
                    }
                    // A mock fix stops the whole service unless one of the two MainActivity flags
                    // allows or ignores mock locations.
                    if (location.isFromMockProvider()) {

                        if (!MainActivity.mockLocationAllowed && !MainActivity.mockLocationIgnored) {
                            Toast.makeText(getApplicationContext(), "Aplicativo de SIMULAÇÃO de localização detectado.", Toast.LENGTH_LONG).show();
                            if (MainActivity.cartaxiSwitch != null) {
                                MainActivity.cartaxiSwitch.setChecked(false);
                            }
                            stopForeground(true);
                            stopSelf();
                            return;
                        }
                    }

                    try {
                        // Each point holds latitude, longitude, speed in m/s and a timestamp in
                        // whole seconds, for example 12345678 ms becomes 12345.
                        JSONObject point = new JSONObject("{}");
                        point.put("lat", location.getLatitude());
                        point.put("lon", location.getLongitude());
                        point.put("last_speed", location.getSpeed());
                        point.put("timestamp", System.currentTimeMillis() / 1000L);
                        trace.put(point);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            // Fixes arrive at least 15000 ms and 50 m apart. With a null looper, callbacks go to
            // the calling thread's looper, which is the main thread during onStartCommand.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15000, 50, locationListener, null);
        }
    }

    /**
     * Runs on the Timer's thread every 75 s and hands the network work to an AsyncTask.
     */
    private class UploadTask extends TimerTask {
        @Override
        public void run() {
            // With fixes at least 15 s apart, four points need roughly a minute of movement before
            // the first post.
            if (trace == null || trace.length() < 4) //4 pontos minimo para enviar
            {
                return;
            }
            // onPreExecute runs synchronously inside execute, so uploading is already true when
            // run returns.
            AsyncTask asyncTask = new AsyncTask() {
                String response = "";

                @Override
                protected void onPreExecute() {
                    uploading = true;
                    super.onPreExecute();
                }

                protected String sendTrace(Void... voids) {
                    // Only TLS 1.2 with these three GCM suites is offered; a server that supports
                    // none of them makes the call fail with an IOException, which is caught below.
                    ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                            .tlsVersions(TlsVersion.TLS_1_2)
                            .cipherSuites(
                                    CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                    CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                            .build();

                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectionSpecs(Collections.singletonList(spec))
                            .connectTimeout(60, TimeUnit.SECONDS)
                            .readTimeout((60), TimeUnit.SECONDS)
                            .build();

                    // The body is form-encoded, and its single json field carries the serialized
                    // object.
                    MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8;");

                    try {
                        JSONObject jsonObject = new JSONObject("{}");
                        jsonObject.put("driver_email", driverEmail);
                        jsonObject.put("trace", trace);

                        // The JSON text is appended after "json=" without URL-encoding, for
                        // example json={"driver_email":"...","trace":[...]}.
                        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_MARKDOWN,"json=" + jsonObject.toString());

                        Request request = new Request.Builder()
                                .url(serverUrl)
                                .header("Authorization", "Token " + MainActivity.sAuth())
                                .post(requestBody)
                                .build();
                        try {
                            // A blocking call that is allowed here because doInBackground runs off
                            // the main thread; on an IOException the field response stays "", so
                            // the trace is kept.
                            Response response1 = client.newCall(request).execute();
                            String rp = response1.body().string();
                            if (rp != null) {
                                response = rp;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The result travels through the field response, not through this return
                    // value.
                    return null;
                }

                @Override
                protected Object doInBackground(Object[] objects) {
                    return sendTrace((Void[]) objects);
                }

                // Decides from the field response: only an exact "1" empties trace. Any other
                // reply, or none, keeps the points so they are sent again with later fixes on the
                // next run.
                protected void handleResponse(String reply) {
                    if (response != null && !response.equals("")) {
                        if (response.equals("1")) {
                            try {
                                trace = null;
                                trace = new JSONArray("[]");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Cleared on every outcome so the listener resumes appending after each
                    // attempt.
                    uploading = false;
                }

                protected void onPostExecute(Object o) {
                    String reply = (String) o;
                    handleResponse(reply);
                    super.onPostExecute(o);
                }
            };
            asyncTask.execute(new Void[0]);
        }
    }

    @Override
    public void onDestroy() {
        // Stops further uploads; an AsyncTask already running can still finish.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Unregisters the GPS listener so no fixes reach a destroyed service.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
