// Stand-in for the host SDK (not part of the plug-in): what the host asks of a loaded plug-in's factory.
package com.velrovo.naga.plugini;

import android.app.Activity;
import android.content.Context;

import com.velrovo.naga.ads.Media;
import com.velrovo.naga.ads.MediaViewController;
import com.velrovo.naga.ads.NagaAdLoader;

public interface PluginFactory {

    ActivityDelegate getActivityDelegate(Activity activity, String activityClassName);

    NagaAdLoader getAdLoader(Context context);

    MediaViewController getMediaViewController(Media media);

    String getVersion();
}
