package com.telnerex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.telnerex.ralvivex.R;
import com.telnerex.ralvivex.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part for the tests and the start: the server replacement (stubs/server) on a
 * free local port, handed to the app as ralvivex.baseurl, the device's location fix, permission
 * answers, and waiting for work on other threads while the main looper runs; plus what the tests
 * do on the screens and read off them.
 */
public final class Host {

    /** Near the seed stations (West Lake, Hangzhou). */
    public static final double LAT = 30.2590, LNG = 120.1490;

    private Host() {
    }

    /** Starts the server once per JVM; Robolectric's sandboxes share it through system properties. */
    public static synchronized void server() {
        if (System.getProperty("ralvivex.baseurl") != null) {
            return;
        }
        try {
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            File log = File.createTempFile("rental-server", ".log");
            String java = System.getProperty("java.home") + "/bin/java";
            final Process process = new ProcessBuilder(java, "stubs/server/RentalServer.java", String.valueOf(port))
                    .redirectErrorStream(true).redirectOutput(log).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            long end = System.currentTimeMillis() + 60000;
            while (true) {
                try (Socket ignored = new Socket("127.0.0.1", port)) {
                    break;
                } catch (Exception e) {
                    if (System.currentTimeMillis() > end || !process.isAlive()) {
                        throw new IllegalStateException("server did not start: " + read(log));
                    }
                    Thread.sleep(100);
                }
            }
            System.setProperty("rental.log", log.getPath());
            System.setProperty("ralvivex.baseurl", "http://127.0.0.1:" + port + "/rental-app/api/");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last code the server's SMS gateway printed for this phone. */
    public static String smsCode(String phone) {
        Matcher m = Pattern.compile("SMS to " + phone + ": code (\\d+)").matcher(log());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** Logs this phone in as the login screen would (code from the SMS gateway) and stores the session. */
    public static String login(String phone) {
        server();
        get("personalInfoGetVCode?type=1&tel=" + phone);
        String body = get("ralvivexLogin?osType=0&channelId=&tel=" + phone + "&vCode=" + smsCode(phone));
        String key = data(body).getAsJsonObject().get("sessionKey").getAsString();
        App.getInstance().getPreUtils().sessionKey.setValue(key);
        return key;
    }

    /** A GET on the server replacement, as plain text. */
    public static String get(String path) {
        try (java.io.InputStream in = new java.net.URL(System.getProperty("ralvivex.baseurl") + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends the account's open ride as the app would: returns the bike and settles the free short ride. */
    public static void settle(String sessionKey) {
        JsonElement ride = data(get("unEndOrderInfo?sessionKey=" + sessionKey));
        if (ride == null || ride.isJsonNull()) {
            return;
        }
        String orderSeq = ride.getAsJsonObject().get("orderSeq").getAsString();
        send("PUT", "returnBicycle?orderSeq=" + orderSeq, "{\"sessionKey\":\"" + sessionKey + "\"}");
        get("zeroPay?orderSeq=" + orderSeq);
    }

    /** A request with a JSON body (POST, PUT) on the server replacement. */
    public static void send(String method, String path, String json) {
        try {
            java.net.HttpURLConnection request = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("ralvivex.baseurl")
                    + path).openConnection();
            request.setRequestMethod(method);
            request.setDoOutput(true);
            request.setRequestProperty("Content-Type", "application/json");
            request.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            request.getResponseCode();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Logs the phone in and opens a new ride on this bike as the unlock screen would (a ride the
     * account still has open is settled first, so the new one is under the free 2 minutes). Gives the orderSeq.
     */
    public static String open(String phone, String lock) {
        String key = login(phone);
        settle(key);
        return data(get("scanUnlockOrder?rentType=2&sessionKey=" + key + "&lockSeq=" + lock))
                .getAsJsonObject().get("orderSeq").getAsString();
    }

    /** How many points the server's track of this ride holds. */
    public static int points(String orderSeq) {
        String page = get("track/" + orderSeq);
        String line = page.substring(page.indexOf("points=\"") + 8);
        return line.substring(0, line.indexOf('"')).split(" ").length;
    }

    /** A field of the open order as unEndOrderInfo reports it. */
    public static String unEnd(String sessionKey, String field) {
        return data(get("unEndOrderInfo?sessionKey=" + sessionKey)).getAsJsonObject().get(field).getAsString();
    }

    /** How often the server answered this endpoint with code 0 so far. */
    public static int served(String endpoint) {
        Matcher m = Pattern.compile(" /rental-app/api/" + endpoint + " 0$", Pattern.MULTILINE).matcher(log());
        int count = 0;
        while (m.find()) {
            count++;
        }
        return count;
    }

    /** From now on the app gets this body as the server's answer to the endpoint (the server still serves it). */
    public static void answer(String endpoint, String body) {
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        OkGo.getInstance().setOkHttpClient(client.newBuilder().addInterceptor(chain -> {
            okhttp3.Response response = chain.proceed(chain.request());
            if (!chain.request().url().encodedPath().endsWith("/" + endpoint)) {
                return response;
            }
            response.close();
            return response.newBuilder().body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
        }).build());
    }

    private static String log() {
        return read(new File(System.getProperty("rental.log")));
    }

    private static JsonElement data(String body) {
        return new JsonParser().parse(body).getAsJsonObject().get("data");
    }

    /**
     * Starts the home screen at this fix, without the first-use guide: its first station load (map
     * loaded, before any fix) is answered before the permission answer starts the fix.
     */
    public static ActivityController<MainActivity> home(double lat, double lng) {
        App.getInstance().getPreUtils().firstUseBike.setValue(false);
        locate(lat, lng);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        SwipeRefreshLayout busy = (SwipeRefreshLayout) controller.get().findViewById(R.id.swipeLayout);
        assertTrue(await(() -> !busy.isRefreshing()));
        grantPermissions(controller.get());
        return controller;
    }

    /** Waits for the app to start this screen (null: an implicit intent) and gives its intent; earlier ones are passed over. */
    public static Intent started(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        await(() -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (type == null ? intent.getComponent() == null
                        : intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The text of the last text toast (UIToast type 10). */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.message)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of a view in the latest dialog. */
    public static String dialogText(int id) {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
    }

    /** Waits for a dialog newer than the latest one now: call it right after a plain performClick. */
    public static void awaitDialog() {
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != before));
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        run(0);
    }

    /** Taps a view of the latest dialog. */
    public static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        run(0);
    }

    /** Taps row `which` (1-based) of the latest item sheet. */
    public static void clickSheetItem(int which) {
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.sheetItemsLL)).getChildAt(which - 1).performClick();
        run(0);
    }

    /** Plays the gallery: the screen asked for a picture (request 1008) and gets a small PNG back. */
    public static void pickPhoto(Activity activity) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals(1008, request.requestCode);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Gives the device a last known fix, read by the location stand-in. */
    public static void locate(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lng);
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).setLastKnownLocation(provider, location);
        }
    }

    /** Plays the system's permission dialog: grants what the activity last asked for and answers it. */
    public static void grantPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Runs the main looper until the condition holds (HTTP answers come from other threads). */
    public static boolean await(Callable<Boolean> condition) {
        return await(condition, 15000);
    }

    /** Like await, and lets delayed main-thread work run too: the clock moves 100 ms a round. */
    public static boolean awaitLater(Callable<Boolean> condition) {
        return await(() -> {
            later(100);
            return condition.call();
        });
    }

    /** Runs the main looper for a while, letting answers from other threads arrive. */
    public static void run(long millis) {
        await(() -> false, millis);
    }

    private static boolean await(Callable<Boolean> condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (true) {
                ShadowLooper.idleMainLooper();
                if (Boolean.TRUE.equals(condition.call())) {
                    return true;
                }
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets delayed main-thread work (postDelayed) run. */
    public static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    private static String read(File file) {
        try {
            List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            return String.join("\n", lines);
        } catch (Exception e) {
            return "";
        }
    }
}
