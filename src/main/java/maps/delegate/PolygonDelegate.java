/*
 * Adds outline and fill styling, a replaceable vertex list and a point-containment test to the
 * shared overlay contract. Every method here declares RemoteException.
 */
package maps.delegate;

import android.os.RemoteException;

import com.amap.api.maps2d.model.LatLng;

import java.util.List;

public interface PolygonDelegate extends OverlayBaseDelegate {

    int getStrokeColor() throws RemoteException;

    int getFillColor() throws RemoteException;

    void setStrokeColor(int color) throws RemoteException;

    List<LatLng> getPoints() throws RemoteException;

    /**
     * Replaces the vertices with the given List of LatLng; getPoints returns them as a List as
     * well.
     */
    void setPoints(List<LatLng> list) throws RemoteException;

    boolean contains(LatLng latLng) throws RemoteException;

    void setFillColor(int color) throws RemoteException;

    void setStrokeWidth(float width) throws RemoteException;

    float getStrokeWidth() throws RemoteException;


}
