package com.velrovo.naga.plugin.ads.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.velrovo.naga.plugini.ActivityDelegate;

/**
 * Base of the plug-in's activity delegates. The host's proxy activity attaches itself and then
 * forwards its lifecycle and back key; subclasses override what they need.
 */
public class BaseDownloadActivity implements ActivityDelegate {

    public Activity activity;

    @Override
    public void onAttach(Activity activity) {
        // The proxy attaches before forwarding onCreate; findViewById depends on this field.
        this.activity = activity;
    }

    public View findViewById(int id) {
        return activity.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * @return true when the back key was handled; false lets the host activity handle it.
     */
    @Override
    public boolean onBackPressed() {
        // By default every back press is left to the host activity.
        return false;
    }
}
