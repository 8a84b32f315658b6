/*
 * Declares what a circle overlay adds to the overlay contract it extends: center, radius, stroke
 * and fill styling, and a point-containment test. Every method here declares RemoteException, so
 * each call needs a handler.
 */
package maps.delegate;

import android.os.RemoteException;

import com.amap.api.maps2d.model.LatLng;

public interface CircleDelegate extends OverlayBaseDelegate {

    void setCenter(LatLng center) throws RemoteException;

    void setRadius(double radius) throws RemoteException;

    int getStrokeColor() throws RemoteException;

    int getFillColor() throws RemoteException;

    void setStrokeColor(int color) throws RemoteException;

    /**
     * Answers whether the given LatLng lies within the circle; how points on the edge count is up
     * to the implementation.
     */
    boolean contains(LatLng latLng) throws RemoteException;

    double getRadius() throws RemoteException;

    void setFillColor(int color) throws RemoteException;

    void setStrokeWidth(float strokeWidth) throws RemoteException;

    float getStrokeWidth() throws RemoteException;

    LatLng getCenter() throws RemoteException;


}
