package com.velrovo.naga.plugin.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

import com.velrovo.naga.plugin.ads.common.executor.ExecutorHolder;
import com.velrovo.naga.plugin.ads.display.UrlUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Static helpers shared by the plug-in's parts.
 */
public final class AdHelper {

    /**
     * Creates the named class through its no-argument constructor and checks that it is a type.
     */
    public static <T> T instantiate(String className, Class<T> type) throws ClassNotFoundException,
            NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        return type.cast(Class.forName(className).getConstructor().newInstance());
    }

    public static void checkNotNull(Object o) {
        if (o == null) {
            throw new NullPointerException();
        }
    }

    public static int dpToPx(float dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * A full-screen window that stays on while the ad plays.
     */
    public static void setupWindow(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public interface RequestCallback {
        void onResponse(int code, String body);
    }

    /**
     * Requests the url on the io executor; the callback, when given, gets the status and body, or
     * -1 and null when the request failed.
     */
    public static void requestUrl(final String url, final RequestCallback callback) {
        ExecutorHolder.instance.ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String body = null;
                try {
                    HttpURLConnection connection = open(url);
                    code = connection.getResponseCode();
                    body = read(connection);
                } catch (IOException ignore) {
                }
                if (callback != null) {
                    callback.onResponse(code, body);
                }
            }
        });
    }

    /**
     * Requests the url on the calling thread and returns the body; any status but 2xx throws.
     */
    public static String fetch(String url) throws IOException {
        HttpURLConnection connection = open(url);
        int code = connection.getResponseCode();
        if (code < 200 || code > 299) {
            throw new IOException("HTTP " + code + " for " + url);
        }
        return read(connection);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (UrlUtil.headers != null) {
            for (Map.Entry<String, String> header : UrlUtil.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return connection;
    }

    private static String read(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
        }
        connection.disconnect();
        return out.toString("UTF-8");
    }
}
