/*
 * Empty marker type with no members, used as a bridge role type.
 */
package com.velrovo.naga.plugin.ads.web;

public interface BridgeMarker {
}
