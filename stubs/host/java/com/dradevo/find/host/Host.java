/*
 * Host-side glue for running the app under Robolectric, shared by the start (AppStart) and the
 * tests: the server replacement on this machine, the provider stand-ins, waiting for the main
 * looper, and a print and a picture of what a screen shows.
 */
package com.dradevo.find.host;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradevo.find.activity.MainActivity;
import com.dradevo.find.network.HttpRequest;
import com.dradevo.find.utils.MySharedPrefrencesUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

public class Host {

    private static StubServer server;

    /** Starts the server replacement once per sandbox and points the app at it (before Constant loads). */
    public static StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            System.setProperty("find.server.url", server.url());
        }
        // HttpRequest keeps the application it first saw in a static field. Robolectric makes a new
        // application for each test but keeps the loaded classes, so point it at the current one.
        try {
            Field context = HttpRequest.class.getDeclaredField("context");
            context.setAccessible(true);
            context.set(null, RuntimeEnvironment.getApplication());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return server;
    }

    /** Logs in as the app's login screen does: the token and the whole login data are stored. */
    public static JsonObject login(String mobile) {
        JsonObject data = server().login(mobile);
        Context context = RuntimeEnvironment.getApplication();
        MySharedPrefrencesUtil.saveString(context, "login_token", data.get("token").getAsString());
        MySharedPrefrencesUtil.saveString(context, "user_info", data.toString());
        return data;
    }

    /** Starts the main screen and waits until it has stored the config from the server. */
    public static MainActivity startMain() {
        final Context context = RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !MySharedPrefrencesUtil.getStringByKey(context, "common_info").isEmpty();
            }
        }, 5000);
        return activity;
    }

    /** Sends one form request to the server replacement as the given user, as the app would. */
    public static JsonObject call(String path, String token, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server().url() + path).openConnection();
        connection.setRequestProperty("Token", token);
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static void waitForToast(final String text) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 5000);
    }

    public static void registerProviders() {
        Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarProviderStub.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsProviderStub.AUTHORITY);
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public static void waitUntil(Callable<Boolean> condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met within " + timeoutMs + " ms");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets the main looper and the request threads run for a while. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A list row's view once the list has laid it out. */
    public static View row(final RecyclerView list, final int position) {
        list.scrollToPosition(position);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return list.findViewHolderForAdapterPosition(position) != null;
            }
        }, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The visible views under root, one a line: id name, class and text. */
    public static String dump(View root) {
        StringBuilder out = new StringBuilder();
        dump(root, "", out);
        return out.toString();
    }

    private static void dump(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                id = String.valueOf(view.getId());
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            out.append(indent).append(id.isEmpty() ? "" : id + " ").append(view.getClass().getSimpleName())
                    .append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ", out);
            }
        }
    }

    /** Draws a window's root view into a PNG (needs NATIVE graphics for real text). */
    public static void screenshot(View root, File file) throws IOException {
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        root.draw(new android.graphics.Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }
}
