package com.velrovo.naga.plugin.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

import com.velrovo.naga.NagaSdkConfig;
import com.velrovo.naga.plugin.ads.base.cache.DiskCache;
import com.velrovo.naga.plugin.ads.common.executor.ExecutorHolder;
import com.velrovo.naga.plugin.ads.config.ConfigManager;
import com.velrovo.naga.plugin.ads.core.storage.FrameStore;
import com.velrovo.naga.plugin.ads.display.UrlUtil;
import com.velrovo.naga.plugin.ads.download.AbstractDownloader;
import com.velrovo.naga.plugin.ads.download.DownloadManager2;
import com.velrovo.naga.plugin.ads.model.DownloadInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers shared by the plug-in's parts.
 */
public final class AdHelper {

    /**
     * Creates the named class through its no-argument constructor and checks that it is a type.
     */
    public static <T> T instantiate(String className, Class<T> type) throws ClassNotFoundException,
            NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        // Class.forName uses this class's loader, so the name must be visible to the plug-in's
        // classes.
        Class<?> c = Class.forName(className);
        // Checked before constructing, so a class of the wrong type is never instantiated.
        if (!type.isAssignableFrom(c)) {
            throw new InstantiationException(className + " is not a " + type.getName());
        }
        // Needs a public no-argument constructor; anything the constructor throws arrives wrapped
        // in InvocationTargetException.
        return type.cast(c.getConstructor().newInstance());
    }

    public static void checkNotNull(Object o) {
        if (o == null) {
            throw new NullPointerException();
        }
    }

    public static int dpToPx(float dp, Context context) {
        // The cast truncates: 1.5 dp at density 2.625 is 3.94 px and becomes 3.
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
        // Only adds flags; flags already set on the window stay.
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
                // Stays -1 when no status could be read; a status followed by a failed body read
                // gives that code with a null body.
                int code = -1;
                String body = null;
                try {
                    HttpURLConnection connection = open(url);
                    code = connection.getResponseCode();
                    body = new String(read(connection), "UTF-8");
                } catch (IOException ignore) {
                }
                // The callback runs on the io thread, not the main thread.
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
        return new String(fetchBytes(url), "UTF-8");
    }

    /**
     * Requests the url on the calling thread and returns the body's bytes; any status but 2xx throws.
     */
    public static byte[] fetchBytes(String url) throws IOException {
        HttpURLConnection connection = open(url);
        int code = connection.getResponseCode();
        // Any status outside 200 to 299, an unfollowed 3xx included, is an error; the connection
        // is released before throwing.
        if (code < 200 || code > 299) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        return read(connection);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Ten seconds for connecting and for each read, so a stalled server fails the request
        // instead of holding a thread.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // Every request carries the shared headers, the same ones captureFrame gives the media
        // retriever.
        for (Map.Entry<String, String> header : UrlUtil.headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        return connection;
    }

    private static byte[] read(HttpURLConnection connection) throws IOException {
        // Below 400 the body comes from the input stream, otherwise from the error stream; a null
        // error stream gives an empty body.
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
        return out.toByteArray();
    }

    /** The plug-in's disk cache, created once by AdGlobals; null when it could not be created. */
    public static DiskCache diskCache;

    /** The host's recorder behind the cipher, set by initialize. */
    public static CipheredEventRecorder eventRecorder;

    public static final Map<String, FrameStore> stores = new ConcurrentHashMap<>();

    /** Sets up the frame store, over the disk cache when there is one. */
    public static void finishCacheSetup(Context context) {
        // Replaces any earlier "frame" store; diskCache may be null here and is passed on as it
        // is.
        stores.put("frame", new FrameStore(diskCache));
    }

    /** Wraps the host config's recorder so it only receives ciphertext. */
    public static void initialize() {
        // Reads NagaSdkConfig.recorder once; a recorder set later is used only after initialize
        // runs again.
        eventRecorder = new CipheredEventRecorder(NagaSdkConfig.recorder);
    }

    /**
     * AES/CBC with a key derived from the cipher key by SHA-256 and a random IV; returns Base64 of
     * the IV followed by the ciphertext.
     */
    public static String encrypt(String key, String message) throws GeneralSecurityException {
        // SHA-256 turns a key of any length into 32 bytes, so the cipher is always AES-256.
        byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        byte[] iv = new byte[16];
        // A fresh IV on each call makes equal messages encrypt differently; the first 16 decoded
        // bytes hold it. A 5-byte message gives 16 + 16 bytes, which is 44 Base64 characters.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(message.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static void sendEvent(String name, String params) {
        // Events sent before initialize are dropped.
        if (eventRecorder != null) {
            eventRecorder.onEvent("event", name, params);
        }
    }

    /** Records a status report of the given type for the reporter's id. */
    public static void report(String reportId, int type, Object a, Object b) {
        JSONObject message = new JSONObject();
        try {
            message.put("report_id", reportId);
            message.put("type", type);
            // JSONObject.wrap turns null into JSONObject.NULL, so args always holds two entries.
            message.put("args", new JSONArray().put(JSONObject.wrap(a)).put(JSONObject.wrap(b)));
        } catch (JSONException ignore) {
        }
        if (eventRecorder != null) {
            eventRecorder.onEvent("report", eventName(type), message.toString());
        }
    }

    public static String eventName(int code) {
        return "event_" + code;
    }

    public static FrameStore getStore(String name) {
        return stores.get(name);
    }

    /** Fetches the url's bytes into the named store; a failed request stores nothing. */
    public static void preload(String url, String storeName) {
        try {
            // The store must already exist (finishCacheSetup creates "frame"); only a failed
            // request is passed over.
            getStore(storeName).put(url, fetchBytes(url));
        } catch (IOException ignore) {
        }
    }

    /** The video frame nearest to timeMs, or null when none can be read. */
    public static Bitmap captureFrame(String url, int timeMs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url, UrlUtil.headers);
            // The retriever takes microseconds, and the long multiply avoids the int overflow past
            // about 35 minutes; CLOSEST_SYNC may return a sync frame away from timeMs.
            return retriever.getFrameAtTime(timeMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                // Errors from release are ignored, so a frame that was read is still returned.
                retriever.release();
            } catch (Exception ignore) {
            }
        }
    }

    /** A box blur: each pixel becomes the mean of the pixels within radius, across then down. */
    public static Bitmap blur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Two int arrays of one entry per pixel: 8 MB together for a 1000 by 1000 bitmap.
        int[] pixels = new int[w * h];
        int[] across = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // The first pass runs along rows (step 1, next row w further on), the second down columns
        // (step w, next column 1 further on) over the first pass's result.
        boxBlur(pixels, across, w, h, radius, 1, w);
        boxBlur(across, pixels, h, w, radius, w, 1);
        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);
        return blurred;
    }

    /**
     * Each channel, alpha included, is averaged over a window clipped at the edges: with radius 2,
     * pixel 0 averages pixels 0 to 2, so n is 3. The radius must be 0 or more, or n stays 0.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStride) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStride;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++, n++) {
                    int c = in[base + k * step];
                    // The unsigned shift keeps alpha within 0 to 255 instead of going negative for
                    // opaque pixels.
                    a += c >>> 24;
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                }
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    /**
     * The downloader of the app id (the config's app id when none is given): one for each app,
     * however it is asked for.
     */
    public static synchronized DownloadManager2 getDownloadManager(String appId, Context context) {
        // A null or empty app id maps to the config's, so both forms reach the same downloader;
        // the method is synchronized so one key never gets two.
        String key = toAppInfo(appId);
        DownloadManager2 manager = AbstractDownloader.downloaders.get(key);
        if (manager == null) {
            // The application context, so a kept downloader holds no activity.
            manager = new DownloadManager2(context.getApplicationContext());
            AbstractDownloader.downloaders.put(key, manager);
        }
        return manager;
    }

    public static DownloadManager2 createDownloader(String appId, Context context) {
        return getDownloadManager(appId, context);
    }

    /** The app id that a session's downloads belong to: its own, else the config's. */
    public static String toAppInfo(String appInfo) {
        // Null and "" both count as missing.
        if (!TextUtils.isEmpty(appInfo)) {
            return appInfo;
        }
        // Empty when the config has no app_id, including when the config could not be had at all.
        return ConfigManager.getInstance().getConfig().optString("app_id");
    }

    /** The base params of a download report: what is downloaded, for which ad. */
    public static HashMap<String, String> createReportParams(DownloadInfo.Target target) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ad_id", target.adId);
        params.put("dsp", target.dsp);
        params.put("app_name", target.appName);
        params.put("package_name", target.packageName);
        return params;
    }
}
