// Stand-in for the host SDK (not part of the plug-in): an in-app play task, as JSON with package_name and status.
package com.velrovo.naga.plugini.inapp;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppTaskInfo {

    public final String packageName;
    public final String status;

    public InAppTaskInfo(String packageName, String status) {
        this.packageName = packageName;
        this.status = status;
    }

    public String toJson() {
        try {
            return new JSONObject().put("package_name", packageName).put("status", status).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    public static class InAppTaskInfoBuilder {
        public String packageName;
        public String status = "started";

        /** Returns null when the JSON cannot be read or names no package. */
        public static InAppTaskInfoBuilder fromJson(String json) {
            try {
                JSONObject object = new JSONObject(json);
                InAppTaskInfoBuilder builder = new InAppTaskInfoBuilder();
                builder.packageName = object.optString("package_name");
                builder.status = object.optString("status", builder.status);
                return builder.packageName.isEmpty() ? null : builder;
            } catch (JSONException | NullPointerException e) {
                return null;
            }
        }

        public InAppTaskInfo build() {
            return new InAppTaskInfo(packageName, status);
        }
    }
}
