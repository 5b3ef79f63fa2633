// Stand-in for the host SDK (not part of the plug-in): the host's one proxy activity, which runs the
// plug-in delegate named in its intent and forwards its lifecycle and back key to it.
package com.velrovo.naga.plugini;

import android.app.Activity;
import android.os.Bundle;

public class ProxyActivity extends Activity {

    public ActivityDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra(PluginX.EXTRA_DELEGATE);
        PluginFactory factory = PluginX.getFactory();
        delegate = factory == null ? null : factory.getActivityDelegate(this, name);
        if (delegate == null) {
            finish();
            return;
        }
        delegate.onAttach(this);
        delegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (delegate != null) {
            delegate.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (delegate != null) {
            delegate.onRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (delegate != null) {
            delegate.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (delegate != null) {
            delegate.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (delegate != null) {
            delegate.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (delegate != null) {
            delegate.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        if (delegate == null || !delegate.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
