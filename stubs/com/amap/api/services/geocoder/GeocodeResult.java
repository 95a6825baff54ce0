// Stand-in for AMap's search SDK, which needs AMap's servers.
package com.amap.api.services.geocoder;

/** Forward geocoding is never asked for, so a result holds nothing. */
public class GeocodeResult {
}
