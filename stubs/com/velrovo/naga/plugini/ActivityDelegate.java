// Stand-in for the host SDK (not part of the plug-in): a plug-in screen that runs inside ProxyActivity.
package com.velrovo.naga.plugini;

import android.app.Activity;
import android.os.Bundle;

public interface ActivityDelegate {

    void onAttach(Activity activity);

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    /** Returns true when the delegate handled the back key. */
    boolean onBackPressed();
}
