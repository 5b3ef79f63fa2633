package com.velrovo.naga.plugin.ads.data.model;

/** The rules a parser copies onto every ad it builds. */
public class ConfigRules {
}
