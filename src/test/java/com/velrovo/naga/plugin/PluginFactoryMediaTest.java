package com.velrovo.naga.plugin;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.velrovo.naga.ads.Media;
import com.velrovo.naga.plugin.ads.core.creative.media.MediaImpl;
import com.velrovo.naga.plugin.ads.core.creative.media.MediaViewControllerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginFactoryMediaTest {

    @Test
    public void onlyThePluginsOwnMediaGetsAController() {
        PluginFactoryImpl factory = new PluginFactoryImpl();
        MediaImpl media = new MediaImpl();
        assertSame(media, ((MediaViewControllerImpl) factory.getMediaViewController(media)).media);
        assertNull(factory.getMediaViewController(new Media() {
        }));
    }
}
