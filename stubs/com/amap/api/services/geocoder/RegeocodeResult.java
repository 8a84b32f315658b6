// Stand-in for AMap's search SDK (its servers are not reachable from here): a reverse geocoding answer.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
    private final RegeocodeAddress regeocodeAddress;

    RegeocodeResult(RegeocodeAddress regeocodeAddress) {
        this.regeocodeAddress = regeocodeAddress;
    }

    /** null when no place lies within the query's radius. */
    public RegeocodeAddress getRegeocodeAddress() { return regeocodeAddress; }
}
