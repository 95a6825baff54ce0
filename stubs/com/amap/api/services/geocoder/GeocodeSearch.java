// Stand-in for AMap's search SDK, which needs AMap's servers.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

/** Looks points up with Android's Geocoder; rCode 0 means success. */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** The lookup blocks, so it runs on its own thread; the answer comes on the main thread. */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(
                        query.getPoint().getLatitude(), query.getPoint().getLongitude(), 1);
                RegeocodeAddress address = found == null || found.isEmpty()
                        ? null : new RegeocodeAddress(found.get(0).getAddressLine(0));
                main.post(() -> listener.onRegeocodeSearched(new RegeocodeResult(address), 0));
            } catch (IOException e) {
                main.post(() -> listener.onRegeocodeSearched(null, 1));
            }
        }).start();
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
