/*
 * Holds URL helpers shared by the display code: a small MIME type table, default request headers,
 * a query-string builder, a network URL check, and a WebView loader chosen once at class load by
 * API level. LoadUrlRunnable goes through the static loader. On KitKat and later, javascript: URLs
 * are run with evaluateJavascript, while all other URLs use loadUrl.
 */
package com.velrovo.naga.plugin.ads.display;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UrlUtil {

    public static final Map<String, String> mimeTypes = new HashMap<>();
    static {
        mimeTypes.put("js", "application/x-javascript");
        mimeTypes.put("css", "text/css");
    }

    /**
     * Request headers for tracking and media urls.
     */
    public static final Map<String, String> headers = new HashMap<>();
    static {
        // The User-Agent comes from the http.agent system property, or is the literal Android when
        // that property is unset.
        headers.put("User-Agent", System.getProperty("http.agent", "Android"));
    }

    public static WebViewLoader loader;

    static {
        // evaluateJavascript exists only from KitKat, so older devices get the base loader, which
        // always calls loadUrl.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            loader = new KitKatWebViewLoader();
        } else {
            loader = new WebViewLoader();
        }
    }

    public static String appendParams(String baseUrl, Map<String, String> params) {
        // Anything isHttpUrl rejects is returned untouched, with no trimming, unescaping or
        // params.
        if(!isHttpUrl(baseUrl))
            return baseUrl;
        baseUrl = baseUrl.trim();
        if (!TextUtils.isEmpty(baseUrl)) {
            // HTML entities are turned back into characters, so a URL copied from markup as
            // a=1&amp;b=2 becomes a=1&b=2.
            baseUrl = baseUrl.replaceAll("&amp;", "&")
                    .replaceAll("&lt;", "<")
                    .replaceAll("&gt;", ">")
                    .replaceAll("&quot;", "\"")
                    .replaceAll("&nbsp;", " ");
        }
        if (params == null || params.isEmpty()) {
            return baseUrl;
        }
        StringBuilder builder = new StringBuilder(baseUrl);
        if (!baseUrl.contains("?")) {
            builder.append("?");
        }
        // This guarantees the first new pair follows a ? or &. Each pair then ends with &, and the
        // final character is deleted, so a base ending in /x with k mapped to "a b" ends as
        // /x?k=a+b. Keys are not encoded and empty values are skipped. If every value is skipped,
        // the deleted character is the separator just added.
        if (!builder.toString().endsWith("?") && !builder.toString().endsWith("&")) {
            builder.append("&");
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (!TextUtils.isEmpty(value)) {
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException ignore) {
                }
                builder.append(String.format("%s=%s&", key, value));
            }
        }
        builder.deleteCharAt(builder.length() - 1);
        baseUrl = builder.toString();
        return baseUrl;
    }

    /**
     * 判断地址是否为网络url
     *
     * @param url 地址
     * @return 如果是网络url返回true, 否则返回false
     */
    public static boolean isHttpUrl(String url) {
        return URLUtil.isNetworkUrl(url);
    }

    public static class WebViewLoader {
        public void load(WebView webView, String url) {
            if (webView != null) {
                try {
                    webView.loadUrl(url);
                } catch (Throwable ignore) {
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static class KitKatWebViewLoader extends WebViewLoader {
        @Override
        public void load(WebView webView, String url) {
            if (webView != null) {
                boolean done = false;
                if (url != null && url.startsWith("javascript:")) {
                    try {
                        webView.evaluateJavascript(url, null);
                        done = true;
                    } catch (Throwable ignore) {
                    }
                }
                // If evaluation threw, the URL still goes to loadUrl.
                if (!done) {
                    try {
                        webView.loadUrl(url);
                    } catch (Throwable ignore) {
                    }
                }
            }
        }
    }
}
