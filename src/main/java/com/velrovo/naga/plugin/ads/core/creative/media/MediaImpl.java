package com.velrovo.naga.plugin.ads.core.creative.media;

import com.velrovo.naga.ads.Media;

/** The plug-in's own media, the only kind its controllers drive. */
public class MediaImpl implements Media {
}
