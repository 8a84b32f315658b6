// Stand-in for AMap's search SDK (its servers are not reachable from here): reverse geocoding over
// the places in core.Place, answered on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Place;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GeocodeSearch {
    private OnGeocodeSearchListener listener;

    /**
     * The context is ignored: the SDK's search asks AMap's servers, while this stub only filters
     * the fixed Place list and posts its answer to the main looper.
     */
    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** The places within the radius, nearest first; the address is the nearest one's. */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        int rCode = query == null || query.point == null ? 1901 : 1000;
        RegeocodeAddress address = null;
        if (rCode == 1000) {
            List<Place> near = new ArrayList<>();
            for (Place place : Place.ALL) {
                if (place.distanceTo(query.point) <= query.radius) near.add(place);
            }
            near.sort(Comparator.comparingDouble(place -> place.distanceTo(query.point)));
            if (!near.isEmpty()) {
                Place first = near.get(0);
                List<PoiItem> pois = new ArrayList<>();
                if ("all".equals(query.extensions)) {
                    for (Place place : near) pois.add(place.toPoiItem(false));
                }
                String city = first.city.equals(first.province) ? "" : first.city;
                address = new RegeocodeAddress(first.province + city + first.district + first.township + first.street,
                        first.province, first.city, first.township, first.adCode, pois);
            }
        }
        RegeocodeResult result = new RegeocodeResult(address);
        OnGeocodeSearchListener target = listener;
        int code = rCode;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target != null) target.onRegeocodeSearched(result, code);
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
