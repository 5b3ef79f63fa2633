package com.velrovo.naga.plugin.ads.internal.widget.base;

/**
 * An ad that can be put on the screen.
 */
public interface Displayable {
}
