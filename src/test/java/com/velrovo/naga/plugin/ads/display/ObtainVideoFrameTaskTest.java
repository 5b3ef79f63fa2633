/*
 * Checks the two sources ObtainVideoFrameTask uses for a frame. A frame already in the frame store
 * under the first-frame URL is decoded and returned. Otherwise a frame captured from the video is
 * stored under the video URL, and the copy returned is blurred. Test bitmaps are built in memory,
 * and the video frame is registered with the metadata retriever shadow.
 */
package com.velrovo.naga.plugin.ads.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import com.velrovo.naga.plugin.ads.AdHelper;
import com.velrovo.naga.plugin.ads.core.storage.FrameStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ObtainVideoFrameTaskTest {

    static final String VIDEO = "http://localhost:1/v.mp4";
    static final String FIRST_FRAME = "http://localhost:1/f.png";

    FrameStore store;

    @Before
    public void setUp() {
        // Clears the disk cache and runs cache setup again before the frame store is fetched.
        AdHelper.diskCache = null;
        AdHelper.finishCacheSetup(RuntimeEnvironment.getApplication());
        store = AdHelper.getStore("frame");
    }

    /** Left half black, right half white. */
    static Bitmap halves() {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 40; y++) {
                // Columns below 20 are black, so column 19 is black right beside white column 20.
                bitmap.setPixel(x, y, x < 20 ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void aStoredFrameIsServedAsItIs() {
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        store.put(FIRST_FRAME, png(red));
        Bitmap frame = new ObtainVideoFrameTask(1, false, null).doInBackground(VIDEO, FIRST_FRAME);
        // decoded at half size
        assertEquals(20, frame.getWidth());
        assertEquals(Color.RED, frame.getPixel(10, 10));
    }

    @Test
    public void aCapturedFrameIsStoredThenBlurred() {
        // The frame is registered for the video URL with UrlUtil.headers at a time of 2,970,000
        // microseconds.
        ShadowMediaMetadataRetriever.addFrame(VIDEO, UrlUtil.headers, 3 * 990 * 1000L, halves());
        // nothing at the first frame's url (the request fails), so the video is captured
        Bitmap frame = new ObtainVideoFrameTask(3, true, null).doInBackground(VIDEO, FIRST_FRAME);
        // Column 19 sits on the black and white edge, so a blur mixes it to a value between the
        // two, while column 0, far from the edge, stays black.
        int edge = frame.getPixel(19, 5);
        assertNotEquals(Color.BLACK, edge);
        assertNotEquals(Color.WHITE, edge);
        assertEquals(Color.BLACK, frame.getPixel(0, 5));
        byte[] stored = store.getBytes(VIDEO);
        // The stored copy still has a black column 19, so the frame was stored before the blur.
        assertEquals(Color.BLACK, BitmapFactory.decodeByteArray(stored, 0, stored.length).getPixel(19, 5));
        // A captured frame is not stored under the first-frame URL.
        assertNull(store.getBytes(FIRST_FRAME));
    }
}
