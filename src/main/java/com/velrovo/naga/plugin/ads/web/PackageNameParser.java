package com.velrovo.naga.plugin.ads.web;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageNameParser {
    public BridgeSink sink;

    public BridgeMarker marker;

    /**
     * @return package name or null
     */
    public final String extractPackageName(String responseJson) {

        String pkg = null;
        if (responseJson == null) {
            return null;
        }

        try {
            // A null or malformed responseJson yields null. A missing package_name key yields an
            // empty string instead, so callers must check for both.
            JSONObject response = new JSONObject(responseJson);
            pkg = response.optString("package_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pkg;
    }

    public PackageNameParser(BridgeSink sink, BridgeMarker marker) {
        this.sink = sink;
        this.marker = marker;
    }
}
