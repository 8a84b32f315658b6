/*
 * Describes an image overlay placed on the map. It offers both a position with width and height
 * and a LatLngBounds setter, plus bearing, transparency, anchor and image. Unlike the circle,
 * polygon and polyline contracts, it does not extend OverlayBaseDelegate, so visibility, z-index
 * and removal are not part of it.
 */
package maps.delegate;

import android.os.RemoteException;

import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;

public interface GroundOverlayDelegate {
    /**
     * The one-argument overload takes only a width; the overload after it sets width and height
     * together.
     */
    void setDimensions(float width) throws RemoteException;

    void setDimensions(float width, float height) throws RemoteException;

    float getWidth() throws RemoteException;

    float getHeight() throws RemoteException;

    void setPosition(LatLng position) throws RemoteException;

    LatLng getPosition() throws RemoteException;

    LatLngBounds getBounds() throws RemoteException;

    float getBearing() throws RemoteException;

    void setBearing(float bearing) throws RemoteException;

    void setTransparency(float transparency) throws RemoteException;

    float getTransparency() throws RemoteException;

    void setAnchor(float anchorU, float anchorV) throws RemoteException;

    void setImage(BitmapDescriptor image) throws RemoteException;

    void setBounds(LatLngBounds bounds) throws RemoteException;

}
