/*
 * Plain holder for one parsed ad: its raw JSON, format, price, expiry and nested property, detail
 * and config objects, with no logic of its own.
 */
package com.velrovo.naga.plugin.ads.data.model;

import com.velrovo.naga.plugin.ads.config.ConfigParser;

/** One parsed ad, as AdResponseParser builds it. */
public class AdData {
    public ConfigRules configRules;
    public String rawJson;
    public int format;
    public double price;
    public String piid;
    public String reportInfo;
    public AdProperty property;
    public long expireTime;
    public AdDetails details;
    public ConfigParser config;
}
