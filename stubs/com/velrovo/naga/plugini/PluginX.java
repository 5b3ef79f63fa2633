// Stand-in for the host SDK (not part of the plug-in): loads the plug-in's factory and gives it the host's
// context, resources and proxy-activity intents.
package com.velrovo.naga.plugini;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velrovo.naga.plugini.res.Resource;

public class PluginX {

    /** Extra of the proxy activity's intent that names the delegate class. */
    public static final String EXTRA_DELEGATE = "delegate";

    private static Context context;
    private static PluginFactory factory;
    private static Resource resource;

    /**
     * Keeps the application context, then creates the plug-in's factory by class name, as a host
     * loads a plug-in. A factory that cannot be created throws IllegalStateException.
     */
    public static void init(Context context, String factoryClassName) {
        Context appContext = context.getApplicationContext();
        PluginX.context = appContext != null ? appContext : context;
        resource = new Resource(PluginX.context);
        try {
            factory = (PluginFactory) Class.forName(factoryClassName).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load plug-in factory " + factoryClassName, e);
        }
    }

    public static Context getContext() {
        return context;
    }

    public static PluginFactory getFactory() {
        return factory;
    }

    public static Resource getResource() {
        return resource;
    }

    public static Intent getBrowserActivityIntent(Context context, String activityClassName, String version) {
        Intent intent = proxyIntent(context, activityClassName);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static Intent getModalActivityIntent(Activity activity, String activityClassName, String version) {
        return proxyIntent(activity, activityClassName);
    }

    private static Intent proxyIntent(Context context, String activityClassName) {
        Intent intent = new Intent(context, ProxyActivity.class);
        intent.putExtra(EXTRA_DELEGATE, activityClassName);
        return intent;
    }
}
