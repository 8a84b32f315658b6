// Stand-in for AMap's search SDK (its servers are not reachable from here): a forward geocoding
// answer, which nothing here asks for.
package com.amap.api.services.geocoder;

/**
 * Empty in this stub; the SDK's class carries the query and the addresses found.
 */
public class GeocodeResult {
}
