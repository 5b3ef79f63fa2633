package com.velrovo.naga.plugin.ads.core.creative.media;

import com.velrovo.naga.ads.MediaViewController;

/** Drives the view of one of the plug-in's own media. */
public class MediaViewControllerImpl implements MediaViewController {
    /**
     * Set only by the constructor; nothing here checks it for null.
     */
    public MediaImpl media;

    public MediaViewControllerImpl(MediaImpl media) {
        this.media = media;
    }
}
