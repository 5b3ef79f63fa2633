/*
 * Robolectric tests for the toast helpers. Each toast is read back through ShadowToast, and its
 * text comes from the toastMsgTv view inside the toast's own layout. The first test checks text,
 * duration, gravity and the running count of shown toasts. The second checks that an AdToast built
 * around an AdView shows nothing when its flag is false, and shows that same view when the flag is
 * true.
 */
package com.velrovo.naga.plugin.ads.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import com.velrovo.naga.plugin.R;
import com.velrovo.naga.plugin.ads.html.AdView;
import com.velrovo.naga.plugini.res.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastHelperTest {

    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads the message from the custom view, not from a toast text property, so this fails if the
     * toast's view holds no TextView with id toastMsgTv.
     */
    static String text(Toast toast) {
        return ((TextView) toast.getView().findViewById(R.id.toastMsgTv)).getText().toString();
    }

    @Test
    public void theThreeToastsShowTheirText() {
        // ToastHelper keeps its Resource in a static field, which is assigned here before any of
        // the three calls.
        ToastHelper.resource = new Resource(context);
        ToastHelper.showToast(context, "plain");
        assertEquals("plain", text(ShadowToast.getLatestToast()));
        ToastHelper.showStyledToast(context, "styled", Toast.LENGTH_LONG);
        assertEquals("styled", text(ShadowToast.getLatestToast()));
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        ToastHelper.showPositionedToast(context, "placed", Gravity.TOP, Toast.LENGTH_SHORT);
        assertEquals("placed", text(ShadowToast.getLatestToast()));
        assertEquals(Gravity.TOP, ShadowToast.getLatestToast().getGravity());
        // Robolectric starts each test with no recorded toasts, so 3 holds only if each call
        // showed exactly one toast.
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void adToastShowsTheViewOnlyWhenRight() {
        AdView view = new AdView(context);
        AdToast adToast = new AdToast(context, view);
        adToast.showToast(false, "ignored");
        // A count of zero means a false flag showed no toast at all, not an empty one; the string
        // argument is checked in neither call.
        assertEquals(0, ShadowToast.shownToastCount());
        adToast.showToast(true, "ignored");
        assertSame(view, ShadowToast.getLatestToast().getView());
    }
}
