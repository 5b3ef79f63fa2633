package com.velrovo.naga.plugin.ads.data.model;

/** The "property" object of an ad. */
public class AdProperty {
    /**
     * Every field stays 0 until the parser sets it.
     */
    public int etime;
    public int width;
    public int height;
    public int autoplay;
    public int style;
}
