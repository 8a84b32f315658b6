/*
 * Adds line color, width, a point list, a dotted style and a geodesic flag to the shared overlay
 * contract.
 */
package maps.delegate;

import android.os.RemoteException;

import com.amap.api.maps2d.model.LatLng;

import java.util.List;

public interface PolylineDelegate extends OverlayBaseDelegate {
    void setDottedLine(boolean isDottedLine) throws RemoteException;

    void setColor(int color) throws RemoteException;

    int getColor() throws RemoteException;

    void setWidth(float width) throws RemoteException;

    float getWidth() throws RemoteException;

    void setPoints(List<LatLng> points) throws RemoteException;

    List<LatLng> getPoints() throws RemoteException;

    /**
     * isDottedLine, setGeodesic and isGeodesic declare no RemoteException, unlike the setters and
     * getters above them.
     */
    boolean isDottedLine();

    void setGeodesic(boolean isGeodesic);

    boolean isGeodesic();

}
