/* Stand-in for Google Maps' MapsInitializer (Play services are not served): nothing to load here. */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
