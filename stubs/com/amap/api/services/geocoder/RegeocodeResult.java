// Stand-in for AMap's search SDK, which needs AMap's servers.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
    private final RegeocodeAddress regeocodeAddress;

    public RegeocodeResult(RegeocodeAddress regeocodeAddress) {
        this.regeocodeAddress = regeocodeAddress;
    }

    /** Null when nothing was found at the point. */
    public RegeocodeAddress getRegeocodeAddress() {
        return regeocodeAddress;
    }
}
