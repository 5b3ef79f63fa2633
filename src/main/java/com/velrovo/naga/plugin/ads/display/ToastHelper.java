/*
 * Shows toasts built from the plugin's custom toast layout, which is found by name through the
 * plugin Resource, with the text set into its message view. showToast uses the layout as inflated,
 * centered vertically for a short duration. The other two restyle it with a rounded dark
 * background, padding and white 15dp centered text. They also shift it vertically by the 52.5dp
 * value minus the status bar height. showStyledToast always centers vertically on an opaque
 * background, while showPositionedToast takes its gravity from the caller and uses a translucent
 * background with wider side padding.
 */
package com.velrovo.naga.plugin.ads.display;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velrovo.naga.plugini.PluginX;
import com.velrovo.naga.plugini.res.Resource;
import com.velrovo.naga.plugin.ads.AdHelper;

public class ToastHelper {

    /**
     * Resolved once when the class loads, so every toast looks up its layout and view ids from the
     * same Resource.
     */
    public static Resource resource = PluginX.getResource();


    public static void showToast(Context context, String text) {
        View rootView = LayoutInflater.from(context).inflate(resource.layout().idOf("__naga__custom_toast"), null, false);
        TextView messageView = (TextView) rootView.findViewById(resource.id().idOf("toastMsgTv"));
        messageView.setText(text);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(rootView);
        toast.show();
    }

    public static void showStyledToast(Context context, String text, int toastLength) {
        View rootView = LayoutInflater.from(context).inflate(resource.layout().idOf("__naga__custom_toast"), null, false);

        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setCornerRadius(AdHelper.dpToPx(6.5f, context));
        backgroundDrawable.setColor(0xFF3F3F3F);
        rootView.setBackground(backgroundDrawable);
        rootView.setPadding(AdHelper.dpToPx(10, context), AdHelper.dpToPx(10, context), AdHelper.dpToPx(10, context), AdHelper.dpToPx(10, context));

        TextView messageView = (TextView) rootView.findViewById(resource.id().idOf("toastMsgTv"));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        messageView.setTextColor(Color.WHITE);
        messageView.setAlpha(1.0f);
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        messageView.setText(text);

        Toast toast = new Toast(context);
        int offset = AdHelper.dpToPx(52.5f, context);
        Resources resources;
        int statusBarHeight;
        // The status bar height is read from the platform dimen status_bar_height. With no context
        // or resources it counts as 0, and the full offset applies.
        if (context != null && (resources = context.getResources()) != null) {
            statusBarHeight = resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));
        } else {
            statusBarHeight = 0;
        }
        // The y offset is the 52.5dp value minus the status bar height. If dpToPx gives 105 and
        // the bar is 48 px, the toast sits 57 px below center.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, offset - statusBarHeight);
        toast.setDuration(toastLength);
        toast.setView(rootView);
        toast.show();
    }

    public static void showPositionedToast(Context context, String text, int gravity, int toastLength) {
        View rootView = LayoutInflater.from(context).inflate(resource.layout().idOf("__naga__custom_toast"), null, false);

        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setCornerRadius(AdHelper.dpToPx(6.5f, context));
        // An alpha of 0xCC (204 of 255, about 80%) makes this background slightly see-through,
        // unlike the opaque one in showStyledToast.
        backgroundDrawable.setColor(0xCC3F3F3F);
        rootView.setBackground(backgroundDrawable);
        rootView.setPadding(AdHelper.dpToPx(50, context), AdHelper.dpToPx(10, context), AdHelper.dpToPx(50, context), AdHelper.dpToPx(10, context));

        TextView messageView = (TextView) rootView.findViewById(resource.id().idOf("toastMsgTv"));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        messageView.setTextColor(Color.WHITE);
        messageView.setAlpha(1.0f);
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        messageView.setText(text);

        Toast toast = new Toast(context);
        int offset = AdHelper.dpToPx(52.5f, context);
        Resources resources;
        int statusBarHeight;
        if (context != null && (resources = context.getResources()) != null) {
            statusBarHeight = resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));
        } else {
            statusBarHeight = 0;
        }
        // Here the caller's gravity decides the edge from which the same offset is applied;
        // Gravity.TOP, for example, places the toast that far below the top.
        toast.setGravity(gravity, 0, offset - statusBarHeight);
        toast.setDuration(toastLength);
        toast.setView(rootView);
        toast.show();
    }
}
