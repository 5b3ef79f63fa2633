/*
 * Gives the host the plugin's ad components. Constructing it runs the global ad setup. Its getters
 * then return an ad loader bound to a context, a media view controller for the plugin's own media
 * type, an activity delegate built by class name through reflection, and a fixed version string.
 */
package com.velrovo.naga.plugin;

import android.app.Activity;
import android.content.Context;

import com.velrovo.naga.ads.Media;
import com.velrovo.naga.ads.MediaViewController;
import com.velrovo.naga.ads.NagaAdLoader;
import com.velrovo.naga.plugin.ads.AdGlobals;
import com.velrovo.naga.plugin.ads.AdHelper;
import com.velrovo.naga.plugin.ads.AdLoaderImpl;
import com.velrovo.naga.plugin.ads.core.creative.media.MediaImpl;
import com.velrovo.naga.plugin.ads.core.creative.media.MediaViewControllerImpl;
import com.velrovo.naga.plugini.ActivityDelegate;
import com.velrovo.naga.plugini.PluginFactory;

import java.lang.reflect.InvocationTargetException;

public class PluginFactoryImpl implements PluginFactory {

    /**
     * Returns null when the name is null or empty, or when reflective creation fails for any of
     * the five caught reasons; the stack trace is printed and the caller must handle the null.
     */
    public ActivityDelegate getActivityDelegate(Activity activity, String activityClassName) {
        ActivityDelegate delegate = null;
        if (activityClassName != null && !activityClassName.isEmpty()) {
            try {
                delegate = AdHelper.instantiate(activityClassName, ActivityDelegate.class);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        return delegate;
    }

    public NagaAdLoader getAdLoader(Context context) {
        return new AdLoaderImpl(context);
    }

    public MediaViewController getMediaViewController(Media media) {
        // Only a MediaImpl can be driven; any other Media, or null, yields null.
        return media instanceof MediaImpl ? new MediaViewControllerImpl((MediaImpl) media) : null;
    }

    public String getVersion() {
        // The same literal is passed by BrowserActivity.getStartIntent when it asks PluginX for
        // the browser intent.
        return "1.10.2";
    }

    /**
     * AdGlobals.init runs first, and it does nothing except add the task listener once while PluginX
     * has no context.
     */
    public PluginFactoryImpl() {
        AdGlobals.init();
        AdHelper.initialize();
    }
}
