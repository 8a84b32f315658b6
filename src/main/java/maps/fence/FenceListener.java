/*
 * Callback receiving a list of GeoFence objects, an int status and a caller string.
 */
package maps.fence;

import com.amap.api.fence.GeoFence;

import java.util.List;

public interface FenceListener {
   void onFenceStatusChanged(List<GeoFence> geoFences, int statusChanged,
         String caller);
}
