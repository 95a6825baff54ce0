// Stand-in for AMap's location SDK, which needs AMap's servers.
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

/** A fix from Android's location services, extras included. */
public class AMapLocation extends Location {
    public AMapLocation(Location location) {
        super(location);
    }

    /** The fix's address: its extras' "desc", or null. */
    public String getAddress() {
        Bundle extras = getExtras();
        return extras == null ? null : extras.getString("desc");
    }
}
