// Stand-in for the host SDK (not part of the plug-in): looks up the plug-in's resources by name.
package com.velrovo.naga.plugini.res;

import android.content.Context;

public class Resource {

    public final Context context;

    public Resource(Context context) {
        this.context = context;
    }

    public Lookup id() {
        return new Lookup("id");
    }

    public Lookup layout() {
        return new Lookup("layout");
    }

    /** Resource ids of one type, by name; 0 when there is none. */
    public class Lookup {
        public final String type;

        public Lookup(String type) {
            this.type = type;
        }

        public int idOf(String name) {
            return context.getResources().getIdentifier(name, type, context.getPackageName());
        }
    }
}
