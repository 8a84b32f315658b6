/*
 * Converts between LatLng and screen Point coordinates in both directions, returning an integer
 * Point or a float PointF. It also reports the visible region, and every method declares
 * RemoteException.
 */
package maps.delegate;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.RemoteException;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.VisibleRegion;

public interface ProjectionDelegate {
    Point toScreenLocation(LatLng latLng) throws RemoteException;

    LatLng fromScreenLocation(Point point) throws RemoteException;

    VisibleRegion getVisibleRegion() throws RemoteException;

    PointF toScreenLocationF(LatLng latLng) throws RemoteException;


}
