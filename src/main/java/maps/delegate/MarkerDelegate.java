/*
 * Declares a marker's state and behaviour: position, title and snippet, one or several icons with
 * a period and frame count, anchor, rotation, visibility and dragging. It also holds an arbitrary
 * attached object and an info window that can be shown, hidden or queried. It does not extend
 * OverlayBaseDelegate and compares markers through isSameMarker instead.
 */
package maps.delegate;

import android.os.RemoteException;

import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.LatLng;

import java.util.ArrayList;

public interface MarkerDelegate {

    public void hideInfoWindow();

    public void setPeriod(int period) throws RemoteException;

    public String getId();

    public void setRotateAngle(float angle);

    public void destroy();

    public void setObject(Object obj);

    /**
     * isInfoWindowShown declares RemoteException while isInfoWindowVisible does not, though both
     * return a boolean about the info window.
     */
    public boolean isInfoWindowShown() throws RemoteException;

    /**
     * getLatLng and getPosition both return a LatLng.
     */
    public LatLng getLatLng();

    public void setPosition(LatLng position);

    public void setTitle(String title);

    public void setSnippet(String snippet);

    public String getTitle();

    public float getRotateAngle();

    public LatLng getPosition();

    public int getPeriod();

    public int getHashCode();

    public boolean isVisible();

    /**
     * setIcons and getIcons use an ArrayList of descriptors and both declare RemoteException;
     * setIcon takes a single descriptor and declares none.
     */
    public void setIcons(ArrayList<BitmapDescriptor> list) throws RemoteException;

    public void setIcon(BitmapDescriptor bitmapDescriptor);

    public void setVisible(boolean visible);

    /**
     * setAnchorU sets only the U value and declares RemoteException; setAnchor sets both as
     * floats, yet getAnchorV returns an int.
     */
    public void setAnchorU(float anchorU) throws RemoteException;

    public void setAnchor(float anchorU, float anchorV);

    public boolean remove() throws RemoteException;

    public void showInfoWindow();

    public boolean isInfoWindowVisible();

    public int getAnchorV();

    public void setIconSize(int width, int height) throws RemoteException;

    public Object getObject();

    public void setDraggable(boolean draggable);

    public boolean isDraggable();

    public int getFrameCount() throws RemoteException;

    public ArrayList<BitmapDescriptor> getIcons() throws RemoteException;

    public String getSnippet();

    public boolean isSameMarker(MarkerDelegate other);

}
