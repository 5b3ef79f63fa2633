/*
 * Produces a still bitmap in the background from two URLs and hands it to a FrameListener on the
 * main thread. doInBackground expects the params in the order image URL, then video URL. It first
 * decodes bytes preloaded into the shared "frame" store under the video URL. Otherwise it falls
 * back to the image URL, reading cached bytes or capturing a frame and caching it. The result is
 * optionally blurred, and onPostExecute forwards it, possibly null, unless the task was cancelled.
 */
package com.velrovo.naga.plugin.ads.display;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.velrovo.naga.plugin.ads.AdHelper;

import java.io.ByteArrayOutputStream;

/**
 * 视频帧抓取类,抓取后将结果通过接口回调的方式回调
 *
 */
public class ObtainVideoFrameTask extends AsyncTask<String, Integer, Bitmap> {

    public FrameListener listener;
    public int frameTime;//截取第几秒的视频帧
    public boolean blur;//是否对截取的帧做模糊处理

    public ObtainVideoFrameTask(int frameTime, boolean blur, FrameListener listener) {
        this.listener = listener;
        this.frameTime = frameTime;
        this.blur = blur;
    }

    @Override
    public Bitmap doInBackground(String... params) {
        // Fewer than two params gives no URL pair to work from, so the listener receives null.
        if (params == null || params.length < 2) {
            return null;
        }
        String imageUrl = params[0];
        String videoUrl = params[1];

        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            // An inSampleSize of 2 decodes at half width and half height, so a 1280x720 source
            // yields 640x360.
            options.inSampleSize = 2;

            if (UrlUtil.isHttpUrl(videoUrl)) {
                if (!AdHelper.getStore("frame").contains(videoUrl)) {
                    AdHelper.preload(videoUrl, "frame");
                }
                byte[] bytes = AdHelper.getStore("frame").getBytes(videoUrl);
                if (bytes != null) {
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                }
            }
            if (bitmap == null && UrlUtil.isHttpUrl(imageUrl)) {
                if (AdHelper.getStore("frame").contains(imageUrl)) {
                    byte[] bytes = AdHelper.getStore("frame").getBytes(imageUrl);
                    if (bytes != null) {
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                    }
                } else {
                    // frameTime is multiplied by 990 before capture, so frameTime 3 passes 2970.
                    // The frame is stored as PNG, so the next run for this URL takes the cached
                    // branch.
                    bitmap = AdHelper.captureFrame(imageUrl, 990 * frameTime);
                    if (bitmap != null) {
                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                        AdHelper.getStore("frame").put(imageUrl, os.toByteArray());//缓存到媒体存储
                    }
                }
            }
            // If blurring throws, the catch keeps the unblurred bitmap already assigned.
            if (bitmap != null && blur) {
                bitmap = AdHelper.blur(bitmap, 10);
            }
        } catch (Throwable ignore) {

        }
        return bitmap;
    }


    @Override
    public void onPostExecute(Bitmap bitmap) {
        if (isCancelled()) {
            return;
        }
        if (listener != null) {
            listener.onFrame(bitmap);
        }
    }

    public interface FrameListener {
        void onFrame(Bitmap bitmap);
    }
}
