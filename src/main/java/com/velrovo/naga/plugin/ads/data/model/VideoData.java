package com.velrovo.naga.plugin.ads.data.model;

import java.util.List;

/** The "video" object of an ad and its tracking urls. */
public class VideoData {
    public int skipOffset;
    public String src;
    public String firstFrame;
    public int cacheType;
    /**
     * Each tracking list stays null until set; nothing here creates an empty one.
     */
    public List<String> start;
    public List<String> firstQuartile;
    public List<String> midpoint;
    public List<String> thirdQuartile;
    public List<String> complete;
    public List<String> resume;
    public List<String> pause;
}
