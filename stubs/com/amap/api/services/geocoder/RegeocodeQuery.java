// Stand-in for AMap's search SDK (its servers are not reachable from here): a reverse geocoding query.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    final LatLonPoint point;
    final float radius;
    String extensions = "base";

    /** radius in metres; latLonType names the coordinate system ("autonavi"). */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        // latLonType is dropped here, unlike AMap's RegeocodeQuery, which keeps it.
        this.point = point;
        this.radius = radius;
    }

    /** "all" adds the nearby POIs to the answer, "base" gives the address only. */
    public void setExtensions(String extensions) {
        this.extensions = extensions;
    }
}
