/*
 * Checks the plug-in factory that PluginX loads by class name. Starting it registers the download
 * and package broadcast receivers, reports its version, declines an unknown activity delegate and
 * refuses banner ads. The factory also gives a media view controller only to its own media type.
 */
package com.velrovo.naga.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.velrovo.naga.ads.Media;
import com.velrovo.naga.ads.NagaAdSlot;
import com.velrovo.naga.plugin.ads.AdGlobals;
import com.velrovo.naga.plugin.ads.core.creative.media.MediaImpl;
import com.velrovo.naga.plugin.ads.core.creative.media.MediaViewControllerImpl;
import com.velrovo.naga.plugini.PluginX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginFactoryImplTest {

    @Test
    public void hostStartRegistersReceiversAndRefusesBanners() {
        // An earlier test may have started the plug-in.
        AdGlobals.initialized.set(false);
        Application app = RuntimeEnvironment.getApplication();
        // Loading the factory by name registers the receivers read below, in the order they were
        // registered.
        PluginX.init(app, "com.velrovo.naga.plugin.PluginFactoryImpl");
        List<String> receivers = new ArrayList<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            receivers.add(wrapper.broadcastReceiver.getClass().getSimpleName());
        }
        assertEquals("[DownloadCompleteReceiver, DownloadNotificationReceiver, PackageAddedReceiver]",
                receivers.toString());
        assertEquals("1.10.2", PluginX.getFactory().getVersion());
        // A null activity and an unknown delegate name give no delegate.
        assertNull(PluginX.getFactory().getActivityDelegate(null, Object.class.getName()));
        List<String> errors = new ArrayList<>();
        // The errors are read with no looper idling in between, so the refusal is reported inside
        // the loadBannerAd call, as code 0.
        PluginX.getFactory().getAdLoader(app).loadBannerAd(new NagaAdSlot("b"),
                (code, message) -> errors.add(code + " " + message));
        assertEquals("[0 Not supported!]", errors.toString());
    }

    @Test
    public void onlyThePluginsOwnMediaGetsAController() {
        PluginFactoryImpl factory = new PluginFactoryImpl();
        MediaImpl media = new MediaImpl();
        // The controller keeps the very MediaImpl it was made for; any other Media implementation
        // gets null.
        assertSame(media, ((MediaViewControllerImpl) factory.getMediaViewController(media)).media);
        assertNull(factory.getMediaViewController(new Media() {
        }));
    }
}
