// Stand-in for AMap's search SDK, which needs AMap's servers.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/** Android's Geocoder takes no radius or coordinate type, so only the point is kept. */
public class RegeocodeQuery {
    private final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
